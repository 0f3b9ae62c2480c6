// Stand-in of the Bugly crash-report host: no report leaves the machine; reports go to the log.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {
    static boolean initialized;

    public static void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
        initialized = strategy == null || strategy.isUploadProcess();
        Log.d("Bugly", "init " + appId + " " + strategy + " reporting=" + initialized);
    }
}
