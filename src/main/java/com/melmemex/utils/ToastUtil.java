/*
 * Shows short toasts from text or a string resource.
 */
package com.melmemex.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Short toasts on the application context. A null context shows nothing.
 */
public class ToastUtil {

    public static void toast(Context context, CharSequence text) {
        if (context == null) return;
        // The application context keeps the toast from holding an activity that may finish while
        // it is shown.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, @StringRes int resId) {
        if (context == null) return;
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
