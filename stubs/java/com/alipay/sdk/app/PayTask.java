// Stand-in of the Alipay payment host (the Alipay app and its pay servers can't be reached here): nothing is ever
// paid. pay() answers that the user left the payment ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={};result={}";

    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean showLoading) {
        return UNPAID;
    }
}
