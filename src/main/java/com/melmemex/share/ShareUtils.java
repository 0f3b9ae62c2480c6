package com.melmemex.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareUtils {

    /**
     * The name of the app that shares to the platform, as shown to the user.
     */
    public static String getAppName(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "微信";
            case QQ:
            case QZONE:
                return "QQ";
            case SINA:
                return "微博";
            default:
                return media.getName();
        }
    }
}
