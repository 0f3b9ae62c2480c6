// Stand-in of the ShareInstall SDK (com.sh.sdk.shareinstall), an install attribution host: it answers no attribution (empty data).
package com.sh.sdk.shareinstall;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sh.sdk.shareinstall.listener.AppGetInfoListener;

public final class ShareInstall {

    private static final ShareInstall INSTANCE = new ShareInstall();

    private ShareInstall() {
    }

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    /** Reports, on the main thread, that the install came from no shared link: empty data. */
    public void getInfo(Intent intent, final AppGetInfoListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInfoFinish("");
            }
        });
    }
}
