/*
 * Holds app-wide paths and H5 page URLs. Each one is computed by a custom getter from the running
 * MyApp instance instead of being stored. DIR_SHARE uses the external cache directory, falls back
 * to the internal cache when that is null, and appends "share" between separators. StaticHtml
 * appends a fixed page file name to MyApp.mWebUrl. Every property calls MyApp.getInstance(), whose
 * lateinit instance is set in MyApp.onCreate, so reading any of them earlier throws.
 */
package com.telrilio.english.common

import java.io.File

object Constant {

    /**
     * Directory of the share posters, ending with a separator. MainActivity empties it on start.
     */
    val DIR_SHARE: String
        get() = (MyApp.getInstance().externalCacheDir ?: MyApp.getInstance().cacheDir).absolutePath +
                File.separator + "share" + File.separator

    /**
     * H5 pages under the web base URL, one per name (BUY_LESSON is buy_lesson.html). They are read
     * at each access, so a switched environment applies at once. None carries a query string:
     * callers append "?token=...".
     */
    object StaticHtml {
        /**
         * Plain concatenation with no separator added, so a page resolves under the base only when
         * the base ends with a slash, as the built-in web URL does.
         */
        val USER_AGREEMENT get() = MyApp.getInstance().mWebUrl + "user_agreement.html"
        val MY_ACCOUNT get() = MyApp.getInstance().mWebUrl + "my_account.html"
        val ACCOUNT_DETAIL get() = MyApp.getInstance().mWebUrl + "account_detail.html"
        val DISCOUNT get() = MyApp.getInstance().mWebUrl + "discount.html"
        val SEVEN_DISCOUNT get() = MyApp.getInstance().mWebUrl + "seven_discount.html"
        val INVITE get() = MyApp.getInstance().mWebUrl + "invite.html"
        val SHARE_READING_QCODE get() = MyApp.getInstance().mWebUrl + "share_reading_qcode.html"
        val SEND_GIFY_ISHOW_ACTIVITY get() = MyApp.getInstance().mWebUrl + "send_gify_ishow_activity.html"
        val GIFY_ISHOW_ACTIVITY_HISTORY get() = MyApp.getInstance().mWebUrl + "gify_ishow_activity_history.html"
        val BUY_LESSON get() = MyApp.getInstance().mWebUrl + "buy_lesson.html"
        val BUY_HALF_YEAR get() = MyApp.getInstance().mWebUrl + "buy_half_year.html"
        val BUY_LESSON_DISCOUNT get() = MyApp.getInstance().mWebUrl + "buy_lesson_discount.html"
        val LESSON_LIST get() = MyApp.getInstance().mWebUrl + "lesson_list.html"
        val CET4_INTRO get() = MyApp.getInstance().mWebUrl + "cet4_intro.html"
        val CET4_ADVANCED get() = MyApp.getInstance().mWebUrl + "cet4_advanced.html"
        val CET4_LISTEN get() = MyApp.getInstance().mWebUrl + "cet4_listen.html"
        val CET6_FIRST get() = MyApp.getInstance().mWebUrl + "cet6_first.html"
        val CET6_SECOND get() = MyApp.getInstance().mWebUrl + "cet6_second.html"
        val CET6_LISTEN get() = MyApp.getInstance().mWebUrl + "cet6_listen.html"
        val WORD_ACTIVITY get() = MyApp.getInstance().mWebUrl + "word_activity.html"
        val EXAM_START_REAL get() = MyApp.getInstance().mWebUrl + "exam_start_real.html"
        val EXAM_END get() = MyApp.getInstance().mWebUrl + "exam_end.html"
        val EXAM_QUESTIONNAIRE get() = MyApp.getInstance().mWebUrl + "exam_questionnaire.html"
        val CHOOSE_GOAL_LEVEL get() = MyApp.getInstance().mWebUrl + "choose_goal_level.html"
        val GROUP_CODE get() = MyApp.getInstance().mWebUrl + "group_code.html"
        val ADD_GROUP get() = MyApp.getInstance().mWebUrl + "add_group.html"
        val CODE_GROUP get() = MyApp.getInstance().mWebUrl + "code_group.html"
    }
}
