/*
 * Wraps org.json getters so that a missing key, an out-of-range index or a wrongly typed value
 * yields a fallback instead of an exception: an empty JSONObject or JSONArray, "", 0, 0.0 or
 * false. Each helper tries the direct getter. On failure it logs the exception message under TAG
 * and returns its fallback. Callers can chain lookups without try blocks, but they cannot tell a
 * missing value from a real zero, false or empty string.
 */
package com.telrilio.english.module.lesson.question.sound.util;

import com.jiongbull.jlog.JLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = "JSONUtils";

    /**
     * Only JSONException is caught here, and its stack trace is printed rather than logged through
     * JLog. The other helpers catch any Exception, so in those a null source object, for example,
     * also yields the fallback.
     */
    public static JSONObject getJsonObject(JSONArray array, int position) {
        try {
            return array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static JSONObject getJsonObject(JSONObject object, String name) {
        try {
            return object.getJSONObject(name);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
        }
        return new JSONObject();
    }

    public static JSONArray getJsonArray(JSONArray array, int position) {
        try {
            return array.getJSONArray(position);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
        }
        return new JSONArray();
    }

    public static JSONArray getJsonArray(JSONObject object, String name) {
        try {
            return object.getJSONArray(name);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
        }
        return new JSONArray();
    }

    public static String getString(JSONObject object, String name) {
        try {
            return object.getString(name);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
        }
        return "";
    }

    public static int getInt(JSONObject object, String name) {
        try {
            return object.getInt(name);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
        }
        return 0;
    }

    public static double getDouble(JSONObject object, String name) {
        try {
            return object.getDouble(name);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
        }
        return 0.0;
    }

    public static boolean getBoolean(JSONObject object, String name) {
        try {
            return object.getBoolean(name);
        } catch (Exception e) {
            JLog.e(TAG, e.getLocalizedMessage());
        }
        return false;
    }
}
