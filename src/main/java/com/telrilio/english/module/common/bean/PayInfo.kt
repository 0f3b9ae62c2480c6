/*
 * Pairs a non-null payMethord with a nullable order number, WeChat request and Alipay string.
 */
package com.telrilio.english.module.common.bean

import com.dorlaria.pay.wechat.WeChatPayReq

data class PayInfo(
    val payMethord: Int,
    val out_trade_no: String?,
    val wechatPayInfo: WeChatPayReq?,
    val alipayInfo: String?
)
