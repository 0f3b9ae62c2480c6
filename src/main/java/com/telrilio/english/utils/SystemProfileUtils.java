/*
 * Persists app settings through EasyPreference: the server base URL, the last version code, the
 * notification switch and the word study plan go into the "system_profile" store, while two
 * reminder flags each use a store of their own. Every setter opens a builder with
 * EasyPreference.get(context, name), adds one value and commits it, and every getter reads with a
 * fixed default. The CET check-in reminder is keyed by TimeUtil.getTodayMillis(), so turning it
 * off lasts only for the current local day. The study plan is kept as one comma-separated string
 * and parsed back into a list of Longs.
 */
package com.telrilio.english.utils;

import android.content.Context;
import android.text.TextUtils;

import com.telrilio.english.module.common.bean.WordsStudyPlanConfigInfo;
import com.melmemex.utils.EasyPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * system's profile save tools
 */

public class SystemProfileUtils {
    private static final String KEY_SERVER_URL = "server";
    private static final String KEY_VERSIONCODE = "versionCode";
    private static final String CET_CHECKIN_REMIND = "cet_checkin_remind";
    private static final String NEWER_EXAM_REMIND = "newer_exam_remind";
    private static final String ISHOWCOURSE_SALES_REMIND = "ishowcourse_sales_remind";
    private static final String NOTIFICATION = "Notification";
    private static final String STUDYPLAN_CONFIGINFO = "StudyPlanConfigInfo";
    /**
     * Public store name, so other code can open the same preferences that the private keys below
     * write into.
     */
    public static final String SYSTEM_PROFILE = "system_profile";

    /**
     * save server address
     *
     * @param context
     * @param serverUrl
     */
    public static void saveBaseUrl(Context context, String serverUrl) {
        EasyPreference.get(context, SYSTEM_PROFILE)
                .addString(KEY_SERVER_URL, serverUrl).commit();

    }

    /**
     * get server address
     *
     * @param context
     * @return
     */
    public static String getBaseUrl(Context context) {
        // Falls back to an empty string when saveBaseUrl has never run, so callers must treat an
        // empty result as no configured server.
        return EasyPreference.get(context, SYSTEM_PROFILE)
                .getString(KEY_SERVER_URL, "");
    }

    /**
     * save the current version code
     *
     * @param context
     * @param versionCode
     */
    public static void saveCurrentVersion(Context context, int versionCode) {
        EasyPreference.get(context, SYSTEM_PROFILE).addInt(KEY_VERSIONCODE,
                versionCode).commit();
    }

    /**
     * is notification open
     *
     * @param context
     * @return
     */
    public static boolean isNotificationOpen(Context context) {
        // Defaults to true, so notifications count as on until changeNotification stores false.
        return EasyPreference.get(
                context,
                SYSTEM_PROFILE).getBoolean(
                NOTIFICATION, true);
    }

    /**
     * modify notification
     *
     * @param context
     */
    public static void changeNotification(Context context, boolean open) {
        EasyPreference.get(context, SYSTEM_PROFILE)
                .addBoolean(NOTIFICATION, open).commit();
    }

    /**
     * get last version code
     *
     * @param context
     */
    public static int getLastVersionCode(Context context) {
        // Returns 0 until saveCurrentVersion has run once, so any real version code compares as
        // newer on first launch.
        return EasyPreference.get(context, SYSTEM_PROFILE).getInt(
                KEY_VERSIONCODE, 0);
    }

    /**
     * set ishowcourse sales remind
     *
     * @param remind
     */
    public static void setIshowCourseSalesRemind(Context context, Boolean remind) {
        // Uses its own store, named by the constant, with the fixed key "enable" rather than a key
        // inside SYSTEM_PROFILE.
        EasyPreference.get(context, ISHOWCOURSE_SALES_REMIND).addBoolean(
                "enable", remind).commit();
    }

    /**
     * Defaults to true, so the reminder shows until setIshowCourseSalesRemind stores false.
     */
    public static Boolean getIshowCourseSalesRemind(Context context) {
        return EasyPreference.get(context, ISHOWCOURSE_SALES_REMIND)
                .getBoolean("enable",
                        true);
    }

    /**
     * disable cet checkin remind by today
     */
    public static void disableCetCheckinRemind(Context context) {
        // The key is the decimal string of today's local midnight in milliseconds, so each
        // calendar day gets a fresh key and the reminder comes back the next day.
        EasyPreference.get(context, CET_CHECKIN_REMIND)
                .addBoolean(String.valueOf(TimeUtil.getTodayMillis()), false)
                .commit();
    }

    /**
     * get cet checkin remind status by today
     */
    public static Boolean getCetCheckinRemind(Context context) {
        // Builds the same day key as disableCetCheckinRemind: after a disable at 10:00, a read at
        // 22:00 the same day finds false, and a read the next day finds no key and gets true.
        return EasyPreference.get(context, CET_CHECKIN_REMIND)
                .getBoolean(String.valueOf(TimeUtil.getTodayMillis()),
                        true);
    }

    /**
     * 保存单词计划期限
     *
     * @param context    主体
     * @param configInfo 配置对象
     */
    public static void saveStudyPlanConfig(Context context, WordsStudyPlanConfigInfo configInfo) {
        String word_book_plan = null;
        // A null configInfo leaves word_book_plan null, and that null is handed to addString
        // unchanged.
        if (null != configInfo) word_book_plan = configInfo.getWord_book_plan();

        EasyPreference.get(context, SYSTEM_PROFILE)
                .addString(STUDYPLAN_CONFIGINFO, word_book_plan)
                .commit();
    }

    /**
     * 计划单词期限
     *
     * @param context 主体
     * @return 期限列表
     */
    public static List<Long> getStudyPlanConfig(Context context) {
        EasyPreference.Builder st = EasyPreference.get(context, SYSTEM_PROFILE);
        String blankString = null;
        List<Long> studyPlans = null;
        // Reads with a null default, so a key that was never saved comes back as null.
        String studyPlan = st.getString(STUDYPLAN_CONFIGINFO, blankString);
        // A null or empty stored value makes the method return null rather than an empty list, so
        // callers need a null check.
        if (!TextUtils.isEmpty(studyPlan)) {
            // For example, "7,14,30" splits into three pieces and yields [7, 14, 30].
            String[] stStudyPlan = TextUtils.split(studyPlan, ",");
            studyPlans = new ArrayList<>();
            for (String plan : stStudyPlan) {
                // Any piece that does not parse is skipped and the rest are kept: "7,x,30" gives
                // [7, 30], and so do "7,,30" and "7, 14" minus the unparseable middle piece.
                try {
                    studyPlans.add(Long.parseLong(plan));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return studyPlans;
    }
}
