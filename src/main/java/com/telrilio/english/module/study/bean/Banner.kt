/*
 * Pairs an optional BannerInfo with an optional ActivityInfo; only bannerInfo can be reassigned.
 */
package com.telrilio.english.module.study.bean

data class Banner(
    var bannerInfo: BannerInfo?,

    val activityInfo: ActivityInfo?
)
