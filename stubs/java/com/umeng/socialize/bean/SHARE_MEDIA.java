// Stand-in of Umeng share (com.umeng.socialize), a sign-in and share host: the platforms the app shares to and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间"),
    SINA("新浪微博");

    private final String mName;

    SHARE_MEDIA(String name) {
        mName = name;
    }

    /** The platform's name as shown to the user. */
    public String getName() {
        return mName;
    }
}
