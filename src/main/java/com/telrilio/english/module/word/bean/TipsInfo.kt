/*
 * Holds a tip's text and icon, both nullable with no defaults.
 */
package com.telrilio.english.module.word.bean

data class TipsInfo(
    val text: String?,
    val icon: String?,
)
