/*
 * Holds one boolean purchase flag under the field name buy_status.
 */
package com.telrilio.english.module.user.bean

data class UserBuyStatusInfo(
        val buy_status: Boolean
)
