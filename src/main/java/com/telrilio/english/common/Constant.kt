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
     * H5 pages under the web base URL. They are read at each access, so a switched environment
     * applies at once. None carries a query string: callers append "?token=...".
     */
    object StaticHtml {
        val USER_AGREEMENT get() = MyApp.getInstance().mWebUrl + "agreement.html"
        val MY_ACCOUNT get() = MyApp.getInstance().mWebUrl + "account/index.html"
        val ACCOUNT_DETAIL get() = MyApp.getInstance().mWebUrl + "account/detail.html"
        val DISCOUNT get() = MyApp.getInstance().mWebUrl + "activity/discount.html"
        val SEVEN_DISCOUNT get() = MyApp.getInstance().mWebUrl + "activity/seven_discount.html"
        val INVITE get() = MyApp.getInstance().mWebUrl + "activity/invite.html"
        val SHARE_READING_QCODE get() = MyApp.getInstance().mWebUrl + "activity/reading_qrcode.html"
        val SEND_GIFY_ISHOW_ACTIVITY get() = MyApp.getInstance().mWebUrl + "activity/gift.html"
        val GIFY_ISHOW_ACTIVITY_HISTORY get() = MyApp.getInstance().mWebUrl + "activity/gift_history.html"
        val BUY_LESSON get() = MyApp.getInstance().mWebUrl + "course/buy.html"
        val BUY_HALF_YEAR get() = MyApp.getInstance().mWebUrl + "course/buy_half_year.html"
        val BUY_LESSON_DISCOUNT get() = MyApp.getInstance().mWebUrl + "course/buy_discount.html"
        val LESSON_LIST get() = MyApp.getInstance().mWebUrl + "course/list.html"
        val CET4_INTRO get() = MyApp.getInstance().mWebUrl + "cet/cet4_intro.html"
        val CET4_ADVANCED get() = MyApp.getInstance().mWebUrl + "cet/cet4_advanced.html"
        val CET4_LISTEN get() = MyApp.getInstance().mWebUrl + "cet/cet4_listen.html"
        val CET6_FIRST get() = MyApp.getInstance().mWebUrl + "cet/cet6_first.html"
        val CET6_SECOND get() = MyApp.getInstance().mWebUrl + "cet/cet6_second.html"
        val CET6_LISTEN get() = MyApp.getInstance().mWebUrl + "cet/cet6_listen.html"
        val WORD_ACTIVITY get() = MyApp.getInstance().mWebUrl + "wordbook/activity.html"
        val EXAM_START_REAL get() = MyApp.getInstance().mWebUrl + "exam/start.html"
        val EXAM_END get() = MyApp.getInstance().mWebUrl + "exam/end.html"
        val EXAM_QUESTIONNAIRE get() = MyApp.getInstance().mWebUrl + "exam/questionnaire.html"
        val CHOOSE_GOAL_LEVEL get() = MyApp.getInstance().mWebUrl + "exam/goal_level.html"
        val GROUP_CODE get() = MyApp.getInstance().mWebUrl + "group/group_code.html"
        val ADD_GROUP get() = MyApp.getInstance().mWebUrl + "group/add.html"
        val CODE_GROUP get() = MyApp.getInstance().mWebUrl + "group/code.html"
    }
}
