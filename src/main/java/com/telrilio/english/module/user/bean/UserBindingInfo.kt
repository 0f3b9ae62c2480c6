/*
 * Holds one nickname that may be null and can be reassigned.
 */
package com.telrilio.english.module.user.bean

data class UserBindingInfo(
        var nickname: String?
)
