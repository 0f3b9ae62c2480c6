/*
 * Builds and starts two system intents: the store listing for this app's package, and the app's
 * details page in system settings, whose result returns to the activity with the given request
 * code.
 */
package com.melmemex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentUtil {

    /**
     * Opens this app's page in the app market.
     */
    public static void openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed because context may be a non-activity context, from which an activity can only be
        // started in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles market links.
            ToastUtil.toast(context, "没有找到应用市场");
        }
    }

    /**
     * Opens this app's system settings page for a result.
     */
    public static void openAppDetail(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
