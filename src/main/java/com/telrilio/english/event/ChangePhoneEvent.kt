package com.telrilio.english.event

/**
 * 修改电话
 */
class ChangePhoneEvent(val phone: String)
