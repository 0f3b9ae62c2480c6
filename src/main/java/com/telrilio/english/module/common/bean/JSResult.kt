/*
 * Carries payment payloads, order number, mini-app info and course, class, package and user ids,
 * all nullable.
 */
package com.telrilio.english.module.common.bean

import com.telrilio.english.module.group.bean.MiniAppInfo
import com.dorlaria.pay.wechat.WeChatPayReq

/**
 * Only course_id has a default, so a Kotlin constructor call without it gets -1.
 */
data class JSResult(
        val alipayInfo: String?,
        val wechatPayInfo: WeChatPayReq?,
        val out_trade_no: String?,
        val miniAppInfo: MiniAppInfo?,
        val course_id: Int? = -1,
        val allot_class: Int?,
        val course_package_id: Int?,
        val user_id: Int?)
