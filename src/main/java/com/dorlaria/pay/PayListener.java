/*
 * Callback interface through which the Alipay task and the WeChat handler report a payment's
 * outcome, tagged with the platform it came from.
 */
package com.dorlaria.pay;

public interface PayListener {

    /**
     * 取消
     */
    void onCancel(PayPlatform platform);

    /**
     * 错误
     */
    void onError(PayPlatform platform, PayException throwable);

    /**
     * 成功
     */
    void onSuccess(PayPlatform platform);


}
