/*
 * Implemented by the Application so WeChatManager can read the WeChat app id.
 */
package com.dorlaria.pay.wechat;

public interface WeChatAppId {

    String getAppId();

}
