/*
 * Carries the user's permission flags and string-valued permissions as plain immutable data.
 */
package com.telrilio.english.module.user.bean

data class UserPermissionInfo(
    val register_code: Boolean,
    val exclusive_course: String,
    val exclusive_qrcode: Boolean,
    val repeater_permission: String
    )
