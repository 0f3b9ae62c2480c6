/*
 * Gson fills school from the JSON key universityInfo, and it may be null.
 */
package com.telrilio.english.module.word.bean

import com.google.gson.annotations.SerializedName

data class SchoolEntity(@SerializedName("universityInfo") val school: School?)
