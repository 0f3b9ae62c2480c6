/*
 * Wraps Bugly crash reporting: init configures and starts the SDK with process, channel, version
 * and package details, and catchException posts handled exceptions, tagging them with a positive
 * CrashType scene value when one is given.
 */
package com.telrilio.english.crash;

import android.content.Context;

import com.telrilio.english.common.MyApp;
import com.telrilio.english.utils.ChannelUtils;
import com.melmemex.utils.AppUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * des: 腾讯bugly统计
 */
public class CrashReportHelper {

  public static void init(Context context, String appId) {
    String packageName = context.getApplicationContext().getPackageName();
    String processName = AppUtils.getProcessName(android.os.Process.myPid());
    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
    // Uploads only from the process named after the package, or when the process name can't be
    // read.
    strategy.setUploadProcess(processName == null || processName.equals(packageName));
    String channel = ChannelUtils.getChannel(context);
    strategy.setAppChannel(channel);
    String version = AppUtils.getVersionName(context);
    strategy.setAppVersion(version);
    String packageName1 = context.getPackageName();
    strategy.setAppPackageName(packageName1);
    Bugly.init(context.getApplicationContext(), appId, false, strategy);
  }


  public static void catchException(Throwable e) {
    // -100 is not positive, so reports made this way get no scene tag.
    catchException(e, -100);
  }

  public static void catchException(Throwable e, int sceneTag) {
    CrashReport.postCatchedException(e);
    if (sceneTag > 0) {
      CrashReport.setUserSceneTag(MyApp.getInstance(), sceneTag);
    }
  }

}
