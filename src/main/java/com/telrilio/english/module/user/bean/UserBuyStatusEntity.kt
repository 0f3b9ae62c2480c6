/*
 * Wraps a single purchase-status record, which may be null.
 */
package com.telrilio.english.module.user.bean

data class UserBuyStatusEntity(
        val userCourseBuyStatusInfo: UserBuyStatusInfo?
)
