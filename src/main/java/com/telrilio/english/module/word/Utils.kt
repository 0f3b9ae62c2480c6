/*
 * Helpers for showing words: pick a word's explanation text, find the last second of a day, style
 * a sentence tag label, and colour a word inside its example sentence. Each function works alone
 * and shares no state.
 */
package com.telrilio.english.module.word

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.telrilio.english.R
import com.telrilio.english.module.listening.bean.CourseWordsInfo
import com.telrilio.english.module.listening.bean.TagsInfo
import com.melmemex.utils.DisplayUtil
import com.melmemex.utils.switchVisible
import java.util.Calendar

/**
 *  @description : 获取用于展示的单词解释
 */
fun getDisplayExplain(wordsInfo: CourseWordsInfo?, maxLine: Int? = null): String? {
    // Uses intro when it is non-empty; otherwise explains is parsed as a JSON string array and
    // joined by newlines. For example, ["n. a","v. b","adj. c"] with maxLine 2 gives "n. a\nv. b".
    val intro = wordsInfo?.intro
    if (intro.isNullOrEmpty()) {

        var explains = wordsInfo?.explains
        if (explains.isNullOrEmpty()) return explains
        val explainList: ArrayList<String>? = try {
            Gson().fromJson(explains, object : TypeToken<ArrayList<String>>() {}.type)
        } catch (e: JsonSyntaxException) {
            null
        }
        // Text that is not a JSON array, or an empty array, is shown raw.
        if (explainList.isNullOrEmpty()) return explains
        // A null or non-positive maxLine keeps every line, and a maxLine above the count keeps
        // them all.
        explains = TextUtils.join("\n", if (maxLine != null && maxLine > 0) explainList.subList(0, if (explainList.size > maxLine) maxLine else explainList.size) else explainList)
        return explains
    }
    return intro
}

/**
 * The input is in seconds; any second of a day maps to 23:59:59 of that day in the device's
 * default time zone, with milliseconds left at 0.
 */
fun getLastSecondInTheDay(time: Long): Calendar {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time * 1000
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    calendar.set(Calendar.SECOND, 59)
    return calendar
}

/**
 * Shows the tag's text and hides the whole label when the text is null or empty. The text
 * background is a rectangle with 4dp corners, and the icon is tinted with the same colour.
 */
fun initSentenceTag(context: Context, tagsInfo: TagsInfo?, layout_label_example_sentence: View) {
    val tv_label_example_sentence: TextView = layout_label_example_sentence.findViewById(R.id.tv_label_example_sentence)
    val iv_label_example_sentence: ImageView = layout_label_example_sentence.findViewById(R.id.iv_label_example_sentence)
    val tagColor = tagsInfo?.color
    val tagText = tagsInfo?.text
    tv_label_example_sentence.text = tagText

    layout_label_example_sentence.switchVisible(tagText.isNullOrEmpty().not())
    var color = Color.parseColor("#03C7E3")
    if (!tagColor.isNullOrEmpty()) {
        // Color.parseColor throws on formats it does not know; the exception is swallowed, so the
        // default colour stays.
        try {
            color = Color.parseColor(tagColor)
        } catch (e: Exception) {

        }
    }
    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    shape.cornerRadius = DisplayUtil.dip2px(context, 4F).toFloat()
    shape.setColor(color)
    ViewCompat.setBackground(tv_label_example_sentence, shape)

    iv_label_example_sentence.setColorFilter(color)
}


/**
 * Returns the sentence unchanged when either string is empty or the word is absent; otherwise it
 * colours the first case-insensitive match, so "Run, run" with "run" colours positions 0 to 3.
 */
fun getFocusWordInSentence(context: Context, sentence: String?, word: String?): CharSequence? {
    if (sentence.isNullOrEmpty()) return sentence
    if (word.isNullOrEmpty() || sentence.contains(word, true).not()) return sentence
    val spannableString = SpannableString(sentence)
    val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_dark))
    // Uses the same ignoreCase search as the contains check above, so a match is always found
    // here.
    val startIndex = sentence.indexOf(word, 0, true)
    // INCLUSIVE_EXCLUSIVE makes text inserted at the start take the colour but not text appended
    // at the end.
    spannableString.setSpan(colorSpan, startIndex, startIndex + word.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return spannableString

}
