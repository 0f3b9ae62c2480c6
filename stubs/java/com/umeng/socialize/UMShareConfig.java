// Stand-in of Umeng share (com.umeng.socialize), a sign-in and share host: sign-in settings the app passes to UMShareAPI.
package com.umeng.socialize;

public class UMShareConfig {

    private boolean mNeedAuthOnGetUserInfo;

    /** Sets whether getPlatformInfo asks the user to authorize each time. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean needAuth) {
        mNeedAuthOnGetUserInfo = needAuth;
        return this;
    }
}
