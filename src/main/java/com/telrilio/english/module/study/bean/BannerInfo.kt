/*
 * Banner data for Gson, where SerializedName maps JSON keys onto differently named properties;
 * groupBuyMiniAppInfo has no annotation, so it uses its own name.
 */
package com.telrilio.english.module.study.bean

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.group.bean.MiniAppInfo

data class BannerInfo(
    @SerializedName("picture")
    val image_path: String?,

    @SerializedName("url")
    val jump_url: String?,

    @SerializedName("jump_type")
    val type: Int,

    @SerializedName("mini_appid")
    val miniAppId: String?,
    //领取的微信小程序的信息
    val groupBuyMiniAppInfo: MiniAppInfo?
)
