package com.telrilio.english.event

/**
 * 单词支付成功回调
 */
class PayWordEvent
