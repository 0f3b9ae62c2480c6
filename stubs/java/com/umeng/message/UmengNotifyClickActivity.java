// Stand-in of the Umeng push host's notification-click activity, the class the splash screen extends: a plain
// Activity, since no push notification arrives here.
package com.umeng.message;

import android.app.Activity;

public class UmengNotifyClickActivity extends Activity {
}
