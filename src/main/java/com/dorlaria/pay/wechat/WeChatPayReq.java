/*
 * Holds a server-signed WeChat pay order that Gson fills through the SerializedName keys, and
 * copies its seven fields unchanged onto the SDK's PayReq.
 */
package com.dorlaria.pay.wechat;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * The WeChat pay order that the server signs, as JSON:
 * {"appid","partnerid","prepayid","package","noncestr","timestamp","sign"}.
 */
public class WeChatPayReq {
    @SerializedName("appid")
    private String appId;
    @SerializedName("partnerid")
    private String partnerId;
    @SerializedName("prepayid")
    private String prepayId;
    /**
     * The JSON key is "package", a Java keyword, so the field has another name and the annotation
     * maps the key onto it.
     */
    @SerializedName("package")
    private String packageValue;
    @SerializedName("noncestr")
    private String nonceStr;
    @SerializedName("timestamp")
    private String timeStamp;
    @SerializedName("sign")
    private String sign;

    /**
     * The request to send with IWXAPI.sendReq.
     */
    public PayReq toPayReq() {
        // Values are not checked for null or changed in any way; each field goes to the SDK as it
        // was parsed.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        return req;
    }
}
