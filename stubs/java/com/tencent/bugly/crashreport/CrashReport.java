// Stand-in of the Bugly crash-report host: caught exceptions, scene tags and the user id go to the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import com.tencent.bugly.BuglyStrategy;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class UserStrategy extends BuglyStrategy {
        public UserStrategy(Context context) {
        }
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }

    public static void setUserSceneTag(Context context, int sceneTag) {
        Log.d(TAG, "scene tag " + sceneTag);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }
}
