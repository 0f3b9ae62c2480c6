/*
 * Lets activity content extend behind the status bar.
 */
package com.melmemex.utils;

import android.app.Activity;
import android.view.View;

public class SystemUIUtils {

    /**
     * Lets the content draw under the status bar.
     */
    public static void setLayoutFullScreen(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // ORs into the current flags so others are kept; LAYOUT_STABLE keeps insets fixed.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
