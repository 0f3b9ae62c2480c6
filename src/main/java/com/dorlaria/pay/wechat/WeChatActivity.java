/*
 * Receives the results the WeChat app sends back and forwards them to the handler registered on
 * the WeChatManager singleton. onCreate fetches the shared API and handler, then asks the API to
 * dispatch the launching intent to this activity's onReq and onResp. A later intent delivered to
 * the same instance goes through onNewIntent the same way.
 */
package com.dorlaria.pay.wechat;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 此类必须存在，否则将会收不到平台返回数据
 */
public class WeChatActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;
    private IWXAPIEventHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatManager mgr = WeChatManager.getInstance(this);
        iwxapi = mgr.getIwxapi();
        // The handler is read once here, so a handler registered on the manager after this point
        // does not reach this instance.
        handler = mgr.getHandler();
        boolean result = iwxapi.handleIntent(getIntent(), this);
        // If the intent holds no WeChat data, the activity closes at once.
        if(!result){
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if(handler != null) {
            handler.onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(handler != null) {
            handler.onResp(baseResp);
        }
        // The activity closes after every response, whether or not a handler was registered.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
