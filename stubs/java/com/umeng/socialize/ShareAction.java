// Stand-in of Umeng share (com.umeng.socialize), a sign-in and share host: a share to an installed platform reports success to its callback; the last share is kept for tests (lastSharedForTest).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static ShareAction sLastShared;

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private Object mMedia;
    private UMShareListener mCallback;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    /** For tests: the last share asked of this host (null: none yet). */
    public static synchronized ShareAction lastSharedForTest() {
        return sLastShared;
    }

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    /** The UMWeb or UMImage shared (null: none was given). */
    public Object getMedia() {
        return mMedia;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    /** onStart now, then onResult (onError when the platform's app is not installed). */
    public void share() {
        synchronized (ShareAction.class) {
            sLastShared = this;
        }
        final UMShareListener callback = mCallback;
        final SHARE_MEDIA platform = mPlatform;
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        final boolean shared = platform != null && UMShareAPI.installed(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shared) {
                    callback.onResult(platform);
                } else {
                    callback.onError(platform, new IllegalStateException(platform + " is not installed"));
                }
            }
        });
    }
}
