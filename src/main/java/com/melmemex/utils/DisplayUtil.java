/*
 * Converts between dp and pixels using the display density and reports the display size in pixels.
 * The status bar height is forwarded to the Kotlin function.
 */
package com.melmemex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Static helpers for Java and Kotlin callers; DisplayUtil.kt holds the Context extension form of
 * getStatusBarHeight.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding applies: 28 px at density 2.75 is about 10.18, which gives 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * The display size in pixels.
     */
    public static DisplayInfo getDisplayInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new DisplayInfo(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        // DisplayUtilKt is the class Kotlin generates for the top-level functions of
        // DisplayUtil.kt; Java callers reach the extension through it.
        return DisplayUtilKt.getStatusBarHeight(context);
    }

    /**
     * An immutable pair of pixel sizes.
     */
    public static class DisplayInfo {
        private final int width;
        private final int height;

        public DisplayInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
