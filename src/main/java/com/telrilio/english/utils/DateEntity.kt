/*
 * Holds an hour and minute pair; no range is checked.
 */
package com.telrilio.english.utils

data class DateEntity(
        val hour: Int,
        val minute: Int)
