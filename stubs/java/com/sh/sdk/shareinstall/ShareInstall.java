// Stand-in of the ShareInstall SDK (com.sh.sdk.shareinstall), an install attribution host: it answers no attribution (empty data) unless a test's own call sets one (setInfoForTest).
package com.sh.sdk.shareinstall;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sh.sdk.shareinstall.listener.AppGetInfoListener;

public final class ShareInstall {

    private static final ShareInstall INSTANCE = new ShareInstall();

    private static String sInfo = "";

    private ShareInstall() {
    }

    /** For tests: the attribution JSON that getInfo reports (null or "": none, the default). */
    public static synchronized void setInfoForTest(String data) {
        sInfo = data == null ? "" : data;
    }

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    /** Reports, on the main thread, the install's attribution: empty data unless a test set one. */
    public void getInfo(Intent intent, final AppGetInfoListener listener) {
        if (listener == null) {
            return;
        }
        final String data;
        synchronized (ShareInstall.class) {
            data = sInfo;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInfoFinish(data);
            }
        });
    }
}
