/*
 * ShareDialog reports the chosen share type and platform to a host through this interface.
 */
package com.telrilio.english.module.study

interface ShareListener {
    fun onShare(shareType: Int, sharePlatform: SharePlatform)
}
