/*
 * Rotates through adapter entries using two stacked child views. The first shows the current
 * entry; on each turn the second is bound to the next entry and slides up from below while the
 * first slides out of the top. When the animation ends the two references swap, so between turns
 * the visible view is mFirstView. start posts the first turn after GAP, each finished animation
 * posts the next while started, and stop or detaching clears the flag and removes the pending
 * post.
 */
package com.telrilio.english.widget.verticalbanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one entry of its adapter at a time and, once started, scrolls the next one in from below
 * every few seconds, wrapping around at the end.
 */
public class VerticalBannerView extends FrameLayout {

  /**
   * Milliseconds from the end of one animation to the start of the next, so a full turn takes GAP
   * plus ANIM_DURATION.
   */
  private static final long GAP = 4000;
  private static final long ANIM_DURATION = 800;

  private BaseBannerAdapter mAdapter;
  private View mFirstView;
  private View mSecondView;
  /**
   * Adapter index of the entry shown in mFirstView; it only changes when an animation completes.
   */
  private int mPosition;
  private boolean mIsStarted;

  private final Runnable mScrollRunnable = new Runnable() {
    @Override
    public void run() {
      scrollToNext();
    }
  };

  public VerticalBannerView(Context context) {
    this(context, null);
  }

  public VerticalBannerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @SuppressWarnings("unchecked")
  public void setAdapter(BaseBannerAdapter adapter) {
    // Stopping first keeps a pending turn from running against the new adapter's views.
    stop();
    removeAllViews();
    mAdapter = adapter;
    mPosition = 0;
    // With a null or empty adapter the banner has no child views, and start() does nothing.
    if (adapter == null || adapter.getCount() == 0) {
      return;
    }
    mFirstView = adapter.getView(this);
    mSecondView = adapter.getView(this);
    addView(mFirstView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(mSecondView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    adapter.setItem(mFirstView, adapter.getItem(0));
    // The spare view stays hidden until a turn binds it and slides it in. Because it is INVISIBLE
    // rather than GONE, it still takes part in layout.
    mSecondView.setVisibility(View.INVISIBLE);
  }

  public void start() {
    // A single entry has nothing to scroll to. The mIsStarted check stops repeated start() calls
    // from posting parallel loops.
    if (mAdapter == null || mAdapter.getCount() < 2 || mIsStarted) {
      return;
    }
    mIsStarted = true;
    postDelayed(mScrollRunnable, GAP);
  }

  public void stop() {
    mIsStarted = false;
    removeCallbacks(mScrollRunnable);
  }

  @SuppressWarnings("unchecked")
  private void scrollToNext() {
    // Wraps around: with 3 entries, position 2 is followed by 0.
    final int next = (mPosition + 1) % mAdapter.getCount();
    // Snapshot of the adapter and both views. onAnimationEnd compares against it to detect a
    // setAdapter call made while the animation was running.
    final BaseBannerAdapter adapter = mAdapter;
    final View outgoing = mFirstView;
    final View incoming = mSecondView;
    mAdapter.setItem(mSecondView, mAdapter.getItem(next));
    mSecondView.setVisibility(View.VISIBLE);
    // Both offsets are one full view height: the old entry moves from 0 to -height, and the new
    // one from height to 0.
    int height = getHeight();
    AnimatorSet set = new AnimatorSet();
    set.playTogether(ObjectAnimator.ofFloat(mFirstView, "translationY", 0, -height),
        ObjectAnimator.ofFloat(mSecondView, "translationY", height, 0));
    set.setDuration(ANIM_DURATION);
    set.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // If the adapter or views were replaced during the animation, this turn neither swaps the
        // views nor schedules another turn.
        if (mAdapter != adapter || mFirstView != outgoing || mSecondView != incoming) {
          return;
        }
        // The shown view becomes the first one again, so the next turn scrolls the same way.
        View shown = mSecondView;
        mSecondView = mFirstView;
        mFirstView = shown;
        mSecondView.setVisibility(View.INVISIBLE);
        // The hidden view was left at -height by the animation; resetting it to 0 leaves it in a
        // neutral position.
        mSecondView.setTranslationY(0);
        mPosition = next;
        // A stop() during the animation ends the loop here, but the swap and position update above
        // still take effect.
        if (mIsStarted) {
          postDelayed(mScrollRunnable, GAP);
        }
      }
    });
    set.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stop();
  }
}
