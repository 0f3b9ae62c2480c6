/*
 * Groups a payment listener, an Alipay task and a WeChat manager as private fields, with no
 * methods.
 */
package com.dorlaria.pay;

import com.dorlaria.pay.alipay.AliPayAsyncTask;
import com.dorlaria.pay.wechat.WeChatManager;

public class PayManager {

    private PayListener payListener;
    private AliPayAsyncTask aliAsyncTask;
    private WeChatManager weChatManager;

}
