/*
 * Nullable holder for two categories and a wordbook list; Gson reads the list from the key
 * recommendwordbook.
 */
package com.telrilio.english.module.study.bean

import com.google.gson.annotations.SerializedName
import com.telrilio.english.module.word.bean.WordbookEntity

data class IndexEntity(
        val indexcategory: CourseCategory?,
        val category: ZoneCategory?,
        @SerializedName("recommendwordbook") val wordbookList: ArrayList<WordbookEntity>?

)
