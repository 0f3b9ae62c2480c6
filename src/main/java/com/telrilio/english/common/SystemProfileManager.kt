/*
 * Keeps a list of WordActivityParam entries in the "system_profile" preferences as one JSON array.
 * Saving reads the stored list, appends the new entry if it is absent, and writes the whole array
 * back.
 */
package com.telrilio.english.common

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.telrilio.english.module.word.bean.WordActivityParam
import com.melmemex.utils.EasyPreference

const val WORD_ACTIVITY: String = "word_activity"

fun saveWordActivity(context: Context, wordActivityParam: WordActivityParam) {
    val param = getWordActivity(context)
    // Duplicates are judged by WordActivityParam's equals, so an equal entry is not appended a
    // second time.
    if (!param.contains(wordActivityParam)) {
        param.add(wordActivityParam)
    }
    EasyPreference.get(context, "system_profile").addString(WORD_ACTIVITY, Gson().toJson(param)).commit()
}

fun getWordActivity(context: Context): ArrayList<WordActivityParam> {
    val profile = EasyPreference.get(context, "system_profile").getString(WORD_ACTIVITY, "")
    if (!TextUtils.isEmpty(profile)) {
        // Unparseable JSON is ignored and falls through to an empty list, so a save after bad data
        // overwrites it.
        try {
            return Gson().fromJson(profile, object : TypeToken<ArrayList<WordActivityParam>>() {
            }.type)
        } catch (e: JsonSyntaxException) {
        }
    }
    return ArrayList()
}
