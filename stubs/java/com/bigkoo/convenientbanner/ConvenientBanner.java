// Stand-in of ConvenientBanner (com.bigkoo.convenientbanner, 2.0.x API): a banner ViewPager whose pages come from a holder creator, looping and turning by itself.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This banner never draws page indicator dots, which the library adds when setPageIndicator is
 * called.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /** With looping on, the pager holds the pages this many times and starts in the middle. */
    private static final int LOOP_COPIES = 300;

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CBViewHolderCreator mHolderCreator;
    private List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private boolean mCanLoop = true;
    private boolean mTurning;
    private long mTurningMillis;

    private final Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (!mTurning || adapter == null || mData.size() < 2) {
                return;
            }
            int next = mViewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                mViewPager.setCurrentItem(startItem(), false);
            } else {
                mViewPager.setCurrentItem(next, true);
            }
            mHandler.postDelayed(this, mTurningMillis);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /** Clips the banner to a rectangle with corners of this radius (px). */
    public void setClipViewCornerRadius(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        if (mCanLoop != canLoop) {
            mCanLoop = canLoop;
            if (mHolderCreator != null) {
                applyAdapter();
            }
        }
        return this;
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> data) {
        mHolderCreator = holderCreator;
        mData = data == null ? new ArrayList<T>() : data;
        applyAdapter();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner<T> startTurning(long turningMillis) {
        mTurningMillis = turningMillis;
        mTurning = true;
        mHandler.removeCallbacks(mTurnRunnable);
        mHandler.postDelayed(mTurnRunnable, turningMillis);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        mHandler.removeCallbacks(mTurnRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // no turning while the user holds the banner
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mTurnRunnable);
        } else if (mTurning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mHandler.removeCallbacks(mTurnRunnable);
            mHandler.postDelayed(mTurnRunnable, mTurningMillis);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean looping() {
        return mCanLoop && mData.size() > 1;
    }

    private int startItem() {
        return looping() ? mData.size() * (LOOP_COPIES / 2) : 0;
    }

    private void applyAdapter() {
        mViewPager.setAdapter(new BannerAdapter());
        mViewPager.setCurrentItem(startItem(), false);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return looping() ? mData.size() * LOOP_COPIES : mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = position % mData.size();
            @SuppressWarnings("unchecked")
            Holder<T> holder = (Holder<T>) mHolderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, mData.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
