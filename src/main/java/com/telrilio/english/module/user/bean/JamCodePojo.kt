/*
 * Holds the server's image verification code as a Base64 string.
 */
package com.telrilio.english.module.user.bean

data class JamCodePojo(val jamCode: String)
