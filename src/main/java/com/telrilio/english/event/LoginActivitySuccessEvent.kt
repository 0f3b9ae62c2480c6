package com.telrilio.english.event

/**
 * 登录界面回调
 */
class LoginActivitySuccessEvent
