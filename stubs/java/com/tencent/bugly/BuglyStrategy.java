// Stand-in of the Bugly crash-report host (it would upload to its servers): the strategy the app configures.
package com.tencent.bugly;

public class BuglyStrategy {
    private boolean uploadProcess = true;
    private String appChannel;
    private String appVersion;
    private String appPackageName;

    public BuglyStrategy setUploadProcess(boolean uploadProcess) {
        this.uploadProcess = uploadProcess;
        return this;
    }

    public BuglyStrategy setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public BuglyStrategy setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public BuglyStrategy setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
        return this;
    }

    public boolean isUploadProcess() {
        return uploadProcess;
    }

    @Override
    public String toString() {
        return "channel=" + appChannel + " version=" + appVersion + " package=" + appPackageName;
    }
}
