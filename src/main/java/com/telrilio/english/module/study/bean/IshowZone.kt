/*
 * Holds a single nullable image path as an immutable value.
 */
package com.telrilio.english.module.study.bean

data class IshowZone(
        val image_path: String?
)
