// Stand-in of the Alipay payment host (the Alipay app and its pay servers can't be reached here): nothing is ever
// paid. pay() answers that the user left the payment ("6001"), unless a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={};result={}";
    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the raw result the next pay() returns (e.g. "resultStatus={9000};memo={};result={}"). */
    public static synchronized void setNextResultForTest(String result) {
        nextResult = result;
    }

    public synchronized String pay(String orderInfo, boolean showLoading) {
        String result = nextResult != null ? nextResult : UNPAID;
        nextResult = null;
        return result;
    }
}
