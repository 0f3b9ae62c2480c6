/*
 * Reads the system status bar height in pixels from the platform dimension resource.
 */
package com.melmemex.utils

import android.content.Context

fun Context.getStatusBarHeight(): Int {
    var result = -1
    val resourceId =
        applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the resource is absent, which leaves the -1 result.
    if (resourceId > 0) {
        result = applicationContext.resources.getDimensionPixelSize(resourceId)
    }
    return result
}
