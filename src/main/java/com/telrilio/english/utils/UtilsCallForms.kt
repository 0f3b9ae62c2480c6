package com.telrilio.english.utils

import android.graphics.Bitmap

/*
 * The helpers of Utils.kt and ShareUtil.kt in the other call form (plain function instead of
 * extension, or the reverse), as callers across the app use them. Each one forwards to its twin.
 * They live in this file because an extension and a plain function with the same JVM signature
 * cannot share one file facade.
 */

fun toBoolean(value: Int?): Boolean = value.toBoolean()

fun appendToken(url: String): String = url.appendToken()

fun Bitmap.getPicHeight(): Int = getPicHeight(this)
