/*
 * Handles the extra JSON of a push message. When no user is logged in, the raw string is cached in
 * preferences and nothing else happens. Otherwise push_code picks a target screen, and the cache
 * is cleared afterwards. A cached payload can therefore be handled later by passing
 * getPushBunleCache's result back to parsePush.
 */
package com.telrilio.english.push

import android.content.Context
import com.telrilio.english.common.Constant
import com.telrilio.english.common.UserManager
import com.telrilio.english.event.GoStudyEvent
import com.telrilio.english.module.MainActivity
import com.telrilio.english.module.common.WebViewActivity
import com.telrilio.english.module.group.bean.MiniAppInfo
import com.telrilio.english.module.study.gotoMiniApp
import com.telrilio.english.utils.appendToken
import com.jiongbull.jlog.JLog
import com.melmemex.utils.EasyPreference
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class PushUtil {

    fun cachePushBunle(context: Context, pushStr: String) {
        EasyPreference.get(context, PUSHBUNDLE).addString(PUSHBUNDLE_KEY, pushStr).commit()
    }

    fun getPushBunleCache(context: Context): String {
        return EasyPreference.get(context, PUSHBUNDLE).getString(PUSHBUNDLE_KEY, "")
    }

    fun parsePush(context: Context, extraJsonStr: String) {
        // Malformed input throws JSONException from here, before the login check, so it is not
        // cached either.
        val json = JSONObject(extraJsonStr)

        JLog.d("PushUtil", "isLogin = " + UserManager.isLogin(context))

        if (!UserManager.isLogin(context)) {
            JLog.d("PushUtil", "extraJsonStr = $extraJsonStr")
            cachePushBunle(context, extraJsonStr)
            return
        }

        // This matches JSON integers only. A code sent as a string such as "2" selects no branch,
        // but the cache is still cleared.
        when (json.get("push_code")) {

            1 -> WebViewActivity.start(context, appendToken(Constant.StaticHtml.INVITE))

            3, 2 -> { //小程序

                try {
                    // param is converted with toString and then reparsed, so it works both as a
                    // nested object and as a JSON-encoded string.
                    val param = JSONObject(json.get("param").toString())
                    val url = param.optString("page_url")
                    val id = param.optString("mini_app_id")
                    val miniAppInfo = if (id.isNullOrEmpty() || url.isNullOrEmpty()) null else MiniAppInfo(id, url)
                    gotoMiniApp(context, miniAppInfo)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            4 -> {
                //继续学习
                try {
                    val param = JSONObject(json.get("param").toString())
                    MainActivity.start(context)
                    EventBus.getDefault().post(GoStudyEvent(param.get("course_id").toString().toInt()))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        }

        clearPushCache(context)
    }

    fun clearPushCache(context: Context) {
        // clearAll empties the whole pushbundle preference file, not just PUSHBUNDLE_KEY.
        EasyPreference.get(context, PUSHBUNDLE).clearAll().commit()
    }

}
