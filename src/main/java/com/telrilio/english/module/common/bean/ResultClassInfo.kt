package com.telrilio.english.module.common.bean

/**
 * Result of course/invitationbuy/additivegroup; no caller reads a field of it.
 */
class ResultClassInfo
