/*
 * Runs an Alipay payment off the main thread and turns the SDK's result string into one listener
 * callback. Construct it with the activity, set the listener, then execute it with the order
 * string as the first argument. doInBackground calls the SDK's blocking pay, and onPostExecute, on
 * the main thread, parses the status through PayResult and picks the callback.
 */
package com.dorlaria.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorlaria.pay.PayException;
import com.dorlaria.pay.PayListener;
import com.dorlaria.pay.PayPlatform;

public class AliPayAsyncTask extends AsyncTask<String, Void , String> {

    private Activity activity;
    private PayListener payListener;

    public AliPayAsyncTask(Activity activity) {
        this.activity = activity;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        // A task cancelled before its background work starts returns an empty string instead of
        // opening the payment screen.
        if(isCancelled()){
            return "";
        }
        PayTask payTask = new PayTask(activity);
        // Only strings[0] is read, so execute must be given at least one argument or this throws.
        return payTask.pay(strings[0], true);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.e("AliPayAsyncTask", s);
        PayResult result = new PayResult(s);
        String resultStatus = result.getResultStatus();
        // Without a listener the raw result is still logged, but nothing is reported.
        if(payListener == null){
            return;
        }
        // Status 9000 maps to success, 6001 to cancel, and any other status to error with an empty
        // PayException.
        switch (resultStatus){
            case "9000":
                payListener.onSuccess(PayPlatform.ALIPAY);
                break;
            case "6001":
                payListener.onCancel(PayPlatform.ALIPAY);
                break;
            default:
                payListener.onError(PayPlatform.ALIPAY, new PayException());
                break;

        }
    }
}
