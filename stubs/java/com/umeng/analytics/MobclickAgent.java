// Stand-in of the Umeng analytics host (the served SDK fails bytecode verification under Robolectric): it only
// remembers which profile is signed in, and reports nothing.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    private static String profileId;

    public static void onProfileSignIn(String id) {
        profileId = id;
        Log.d("MobclickAgent", "profile signed in: " + id);
    }

    public static void onProfileSignOff() {
        Log.d("MobclickAgent", "profile signed off: " + profileId);
        profileId = null;
    }
}
