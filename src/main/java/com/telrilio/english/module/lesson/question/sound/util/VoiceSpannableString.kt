/*
 * Keeps one selected range [mStart, mEnd) between calls. all, first and range move it, and
 * textColor puts a ForegroundColorSpan on it, so each color applies to the range chosen last.
 * Until a range is chosen, the whole text is selected.
 */
package com.telrilio.english.module.lesson.question.sound.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/**
 * 可链式着色的文本：先选定范围（all / first / range，默认全文），再 textColor
 */
class VoiceSpannableString(val context: Context?, text: CharSequence) : SpannableString(text) {
    private var mStart = 0
    private var mEnd = text.length

    /** 选中 text 在全文中的第一次出现，找不到则选中全文 */
    fun all(text: String): VoiceSpannableString {
        val start = toString().indexOf(text)
        if (start >= 0) select(start, start + text.length) else select(0, length)
        return this
    }

    /** 选中从 fromIndex 起 text 的第一次出现，找不到则不选 */
    fun first(text: String, fromIndex: Int = 0): VoiceSpannableString {
        val start = toString().indexOf(text, fromIndex)
        if (start >= 0) select(start, start + text.length) else select(0, 0)
        return this
    }

    /** 选中 start..endInclusive */
    fun range(start: Int, endInclusive: Int): VoiceSpannableString {
        // The inclusive end becomes an exclusive one, so range(2, 4) colors indexes 2, 3 and 4.
        select(start, endInclusive + 1)
        return this
    }

    fun textColor(@ColorInt color: Int): VoiceSpannableString {
        // An empty range, such as the one a failed first leaves, adds no span.
        if (mStart < mEnd) {
            setSpan(ForegroundColorSpan(color), mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    private fun select(start: Int, end: Int) {
        // Clamping keeps the range inside the text and never reversed. For example, select(5, 3)
        // on a 10-character text becomes 5..5, which is empty.
        mStart = start.coerceIn(0, length)
        mEnd = end.coerceIn(mStart, length)
    }
}
