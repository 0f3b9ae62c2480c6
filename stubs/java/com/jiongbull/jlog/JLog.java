// Stand-in of the jlog library (com.jiongbull.jlog): the app's logging calls, written to android.util.Log.
package com.jiongbull.jlog;

import android.util.Log;

public final class JLog {

    private static final String DEFAULT_TAG = "JLog";

    private JLog() {
    }

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tagOf(tag), tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }

    public static void w(String msg) {
        Log.w(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tagOf(tag), String.valueOf(msg));
    }

    private static String tagOf(String tag) {
        return tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
    }
}
