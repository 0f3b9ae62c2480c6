/*
 * Holds a day count that Gson reads from the JSON key ondays.
 */
package com.telrilio.english.module.word.bean

import com.google.gson.annotations.SerializedName

data class FinishPlanInfo(@SerializedName("ondays") val onDays: Long)
