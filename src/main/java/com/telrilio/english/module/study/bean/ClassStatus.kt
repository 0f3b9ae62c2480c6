/*
 * Wraps a single Int value named is_class.
 */
package com.telrilio.english.module.study.bean

data class ClassStatus(
    val is_class: Int
)
