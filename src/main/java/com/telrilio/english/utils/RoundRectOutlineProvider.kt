/*
 * Clips a view to rounded corners of the given radius; below Lollipop, for a null view or for a
 * radius of zero or less it does nothing.
 */
package com.telrilio.english.utils

import android.annotation.TargetApi
import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun View?.setClipViewCornerRadius(radius: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return
    }
    if (this == null) {
        return
    }
    if (radius <= 0) {
        return
    }

    outlineProvider = object : ViewOutlineProvider() {
        // Reads the current size on each call, so the clip follows resizes.
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat());
        }
    }

    clipToOutline = true;
}
