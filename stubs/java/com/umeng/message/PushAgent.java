// Stand-in of the Umeng push host (the served SDK fails bytecode verification under Robolectric): no push
// server is reached; enabling and disabling notifications is kept in the app's preferences and answered at once
// on the main thread; register gives this install a device token of its own (made once, kept there too). No notification arrives unless a test's own call taps one (clickForTest), which reaches the
// app's click handler as a tap on a custom-action notification does.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.umeng.message.entity.UMessage;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final SharedPreferences preferences;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_token", token).apply();
        }
        String registered = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(registered));
    }

    public void enable(IUmengCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(IUmengCallback callback) {
        setEnabled(false, callback);
    }

    private void setEnabled(boolean enabled, IUmengCallback callback) {
        preferences.edit().putBoolean("enabled", enabled).apply();
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** For tests only: the user taps a pushed notification whose custom action carries [custom]. */
    public void clickForTest(Context context, String custom) {
        if (clickHandler != null) clickHandler.dealWithCustomAction(context.getApplicationContext(), new UMessage(custom));
    }
}
