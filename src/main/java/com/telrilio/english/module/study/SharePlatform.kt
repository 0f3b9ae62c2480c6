/*
 * Pairs each share target with a numeric value and a display title.
 */
package com.telrilio.english.module.study

enum class SharePlatform(val value: Int, val title: String) {
    WECHAT(1, "微信"),
    WECHAT_CIRCLE(2, "朋友圈")
}
