// Stand-in of Umeng share (com.umeng.socialize), a sign-in and share host: no platform app is installed unless a test's own call says so, and sign-in hands back the user info a test set.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    /** The action reported with a sign-in's user info. */
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Set<SHARE_MEDIA> INSTALLED = EnumSet.noneOf(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Map<String, String>> USER_INFO = new EnumMap<>(SHARE_MEDIA.class);

    private UMShareConfig mShareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests: whether the platform's app counts as installed (none is, by default). */
    public static synchronized void setInstalled(SHARE_MEDIA platform, boolean installed) {
        if (installed) {
            INSTALLED.add(platform);
        } else {
            INSTALLED.remove(platform);
        }
    }

    /** For tests: the account that signing in with the platform yields (null: sign-in fails). */
    public static synchronized void setUserInfo(SHARE_MEDIA platform, String uid, String openId, String name, String iconUrl) {
        if (uid == null) {
            USER_INFO.remove(platform);
            return;
        }
        Map<String, String> info = new HashMap<>();
        info.put("uid", uid);
        info.put("openid", openId);
        info.put("name", name);
        info.put("iconurl", iconUrl);
        USER_INFO.put(platform, info);
    }

    static synchronized boolean installed(SHARE_MEDIA platform) {
        return INSTALLED.contains(platform);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return installed(platform);
    }

    /** Signs in with the platform: onStart now, then onComplete with uid, openid, name and iconurl, or onError. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> info;
        synchronized (UMShareAPI.class) {
            info = installed(platform) && USER_INFO.containsKey(platform) ? new HashMap<>(USER_INFO.get(platform)) : null;
        }
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, info);
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new IllegalStateException("no " + platform + " account on this machine"));
                }
            }
        });
    }

    public UMShareConfig getShareConfig() {
        return mShareConfig;
    }

    public void setShareConfig(UMShareConfig shareConfig) {
        mShareConfig = shareConfig;
    }

    /** No platform app ever answers here, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
