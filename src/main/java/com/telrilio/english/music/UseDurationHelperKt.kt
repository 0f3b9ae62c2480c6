@file:JvmName("UseDurationHelperKt")

package com.telrilio.english.music

import com.melmemex.utils.DataFormatUtil

//以凌晨2点作为一天的分界
fun getReal(time: Long) = DataFormatUtil.format(time - UseDurationHelper.two_hour, "yyyy-MM-dd")
