package com.telrilio.english.event

/**
 * 购买成功回调
 */
class ObtainSuccessEvent
