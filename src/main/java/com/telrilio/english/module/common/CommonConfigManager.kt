/*
 * Caches the common config as a Gson JSON string under a single key of the commonconfig preference
 * file. saveCommonConfig serialises and commits it, and getCommonConfig reads it back into a
 * ResultCommonConfig or gives null.
 */
package com.telrilio.english.module.common

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.telrilio.english.module.common.bean.ResultCommonConfig
import com.jiongbull.jlog.JLog
import com.melmemex.utils.EasyPreference

object CommonConfigManager {
    const val COMMONCONFIGS = "commonconfig"
    const val COMMONCONFIG_KEY = "commonconfig_key"
    fun saveCommonConfig(context: Context, commonConfigs: ResultCommonConfig?) {

        // A null config is ignored, which leaves any earlier cached value in place.
        if (commonConfigs != null) {
            EasyPreference
                    .get(
                            context,
                            COMMONCONFIGS)
                    .addString(COMMONCONFIG_KEY, Gson().toJson(commonConfigs))
                    .commit()
        }
    }


    fun getCommonConfig(context: Context): ResultCommonConfig? {
        var commonConfigJsonStr = EasyPreference
                .get(
                        context,
                        COMMONCONFIGS)
                .getString(COMMONCONFIG_KEY, "")
        // This returns null when nothing is stored yet, since the default value is then returned,
        // or when the stored text cannot be parsed into the bean; the parse error is logged and
        // swallowed.
        try {

            return if (TextUtils.isEmpty(commonConfigJsonStr)) null else Gson()
                    .fromJson(commonConfigJsonStr, ResultCommonConfig::class.java)
        } catch (e: JsonSyntaxException) {
            JLog.e("getCommonConfig",e)
            e.printStackTrace()
        }

        return null
    }


}
