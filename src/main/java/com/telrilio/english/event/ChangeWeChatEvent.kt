/*
 * Wraps a UserEntity that may be null, so every receiver must handle the null case.
 */
package com.telrilio.english.event

import com.telrilio.english.module.user.bean.UserEntity

class ChangeWeChatEvent(val userEntity: UserEntity?)
