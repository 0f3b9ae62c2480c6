package com.telrilio.english.event

/**
 * 修改昵称
 */
class ChangeNicknameEvent(val nickname: String)
