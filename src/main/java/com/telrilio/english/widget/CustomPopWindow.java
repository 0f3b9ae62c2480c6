/*
 * Wraps a PopupWindow whose content, size, animation and touch flags are collected by the nested
 * builder. create() hands the builder to the private constructor, which applies the settings once,
 * so changing the builder afterwards does not affect a window already created. showAtLocation
 * shows the popup and can dim the screen behind it. It does this by editing the popup's own window
 * parameters after the popup is shown.
 */
package com.telrilio.english.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow built with a fluent builder.
 */
public class CustomPopWindow {

  private final Context mContext;
  private final PopupWindow mPopupWindow;

  private CustomPopWindow(PopupWindowBuilder builder) {
    mContext = builder.context;
    // width and height stay WRAP_CONTENT unless size() was called on the builder.
    mPopupWindow = new PopupWindow(builder.contentView, builder.width, builder.height);
    // -1 means no animation style was set, so the PopupWindow keeps its default animation.
    if (builder.animationStyle != -1) {
      mPopupWindow.setAnimationStyle(builder.animationStyle);
    }
    mPopupWindow.setFocusable(builder.focusable);
    mPopupWindow.setOutsideTouchable(builder.outsideTouchable);
    // A background is needed for outside touches to reach the window.
    mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
  }

  /**
   * Shows the popup over parent's window. dimBehind darkens what is behind the popup.
   */
  public void showAtLocation(View parent, boolean dimBehind, int gravity, int x, int y) {
    // The dim has to come after showing, because the popup's root view only carries
    // WindowManager.LayoutParams once it has been added to a window.
    mPopupWindow.showAtLocation(parent, gravity, x, y);
    if (dimBehind) {
      // The root view of the content is the popup's top-level window view, whose layout params
      // hold the window flags.
      View container = (View) mPopupWindow.getContentView().getRootView();
      WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
      params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.4 darkens the content behind
      // the popup partway.
      params.dimAmount = 0.4f;
      ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, params);
    }
  }

  public void dismiss() {
    mPopupWindow.dismiss();
  }

  public boolean isShowing() {
    return mPopupWindow.isShowing();
  }

  public static class PopupWindowBuilder {
    private final Context context;
    private View contentView;
    /**
     * Both sizes default to WRAP_CONTENT, so the popup takes the measured size of its content
     * view.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -1 stands for unset, as the constructor checks.
     */
    private int animationStyle = -1;
    /**
     * Focusable and outside-touchable both default to true, so by default the popup takes focus
     * and reacts to touches outside its bounds.
     */
    private boolean focusable = true;
    private boolean outsideTouchable = true;

    public PopupWindowBuilder(Context context) {
      this.context = context;
    }

    public PopupWindowBuilder setView(View contentView) {
      this.contentView = contentView;
      return this;
    }

    public PopupWindowBuilder size(int width, int height) {
      this.width = width;
      this.height = height;
      return this;
    }

    public PopupWindowBuilder setAnimationStyle(int animationStyle) {
      this.animationStyle = animationStyle;
      return this;
    }

    public PopupWindowBuilder setFocusable(boolean focusable) {
      this.focusable = focusable;
      return this;
    }

    public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
      this.outsideTouchable = outsideTouchable;
      return this;
    }

    public CustomPopWindow create() {
      return new CustomPopWindow(this);
    }
  }
}
