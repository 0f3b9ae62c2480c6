/*
 * Wraps the first child declared in XML so that exactly one of four panes is visible: that content
 * child, a loading pane, an error pane or an empty pane. The constructor inflates the three state
 * panes without attaching them and wires their buttons. onFinishInflate then takes child 0 as the
 * content, appends the three panes and starts in the content state. Each show method sets one pane
 * VISIBLE and the other three GONE. The listeners are read at click time, so they can be set
 * before or after inflation.
 */
package com.melmemex.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.melmemex.OnClickEmptyListener;
import com.melmemex.OnRetryListener;
import com.melmemex.library.R;

public class EmptyView extends RelativeLayout {
    private Context context;
    /**
     * layout_content is assigned only in onFinishInflate, so every show method relies on the view
     * having been inflated with at least one child; the other three panes are created in the
     * constructor.
     */
    private View layout_content, layout_empty, layout_error, layout_loading;
    private OnRetryListener onRetryListener;
    private OnClickEmptyListener onClickEmptyListener;
    private TextView text_empty, btn_action;
    private ImageView empty_icon;
    /**
     * Cleared by the first showContent call; onFinishInflate already makes that call, so after
     * inflation it reads false.
     */
    private boolean isFirst = true;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Passing false for attachToRoot inflates with this layout's params but leaves adding to
        // onFinishInflate, which places the panes after the content child.
        layout_loading = LayoutInflater.from(context).inflate(R.layout.layout_simple_loading, this, false);
        layout_empty = LayoutInflater.from(context).inflate(R.layout.layout_simple_empty, this, false);
        text_empty = layout_empty.findViewById(R.id.empty_text);
        empty_icon = layout_empty.findViewById(R.id.empty_icon);
        btn_action = layout_empty.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickEmptyListener != null) onClickEmptyListener.onClickEmpty();
            }
        });
        layout_error = LayoutInflater.from(context).inflate(R.layout.layout_simple_error, this, false);
        layout_error.findViewById(R.id.retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a retry listener the button does nothing and the error pane stays; with
                // one, the loading pane is shown before the callback, so the reload starts from
                // the loading state.
                if (onRetryListener != null) {
                    showLoading();
                    onRetryListener.onRetry();
                }
            }
        });
    }

    /**
     * Returns isFirst, letting a caller tell whether content has been shown yet.
     */
    public boolean showLoading() {
        layout_loading.setVisibility(VISIBLE);
        layout_content.setVisibility(GONE);
        layout_empty.setVisibility(GONE);
        layout_error.setVisibility(GONE);
        return isFirst;
    }

    /**
     * Changes the empty text only; the visible pane is not switched.
     */
    public void setEmptyText(String text) {
        text_empty.setText(text);
    }

    public void showError() {
        layout_loading.setVisibility(GONE);
        layout_content.setVisibility(GONE);
        layout_empty.setVisibility(GONE);
        layout_error.setVisibility(VISIBLE);
    }

    public void showContent() {
        isFirst = false;
        layout_loading.setVisibility(GONE);
        layout_content.setVisibility(VISIBLE);
        layout_empty.setVisibility(GONE);
        layout_error.setVisibility(GONE);
    }

    /**
     * show empty
     */
    public void showNoData(String text, String actionText, @DrawableRes int icon) {
        // An empty actionText, such as the "" passed by the shorter overloads, hides the action
        // button, and icon 0 hides the image, so showNoData("x") shows only the text.
        showNoData();
        text_empty.setText(text);
        if (TextUtils.isEmpty(actionText)) {
            btn_action.setVisibility(GONE);
        } else {
            btn_action.setText(actionText);
            btn_action.setVisibility(VISIBLE);
        }
        if (icon == 0) {
            empty_icon.setVisibility(GONE);
        } else {
            empty_icon.setVisibility(VISIBLE);
            empty_icon.setImageDrawable(AppCompatResources.getDrawable(context, icon));
        }
    }

    public void showNoData(String tip, @DrawableRes int icon) {
        showNoData(tip, "", icon);
    }

    public void showNoData(String tip) {
        showNoData(tip, "", 0);
    }

    /**
     * Switches panes only, leaving text, button and icon as the last three-argument call set them.
     */
    public void showNoData() {
        layout_loading.setVisibility(GONE);
        layout_content.setVisibility(GONE);
        layout_empty.setVisibility(VISIBLE);
        layout_error.setVisibility(GONE);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public void setOnClickEmptyListener(OnClickEmptyListener onClickEmptyListener) {
        this.onClickEmptyListener = onClickEmptyListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken before the three panes are appended, so index 0 is still the first XML child.
        layout_content = getChildAt(0);
        addView(layout_loading);
        addView(layout_error);
        addView(layout_empty);
        showContent();
    }
}
