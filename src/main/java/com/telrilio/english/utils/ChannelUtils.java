/*
 * Reads the install channel name that Walle stored in the application package, falling back to
 * "default" when none is found.
 */
package com.telrilio.english.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtils {
    public static String getChannel(Context ctx) {
        String channel = WalleChannelReader.getChannel(ctx.getApplicationContext());
        if (TextUtils.isEmpty(channel)) {
            channel = "default";
        }
        return channel;
    }
}
