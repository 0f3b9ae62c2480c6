/*
 * Carries a single token string as a plain data holder.
 */
package com.telrilio.english.module.user.bean

data class TokenInfo (
        val token: String
)
