/*
 * Process-wide holder for the WeChat SDK API object and for the event handler that WeChatActivity
 * forwards to. The first getInstance call reads the app id from the Application, if it implements
 * WeChatAppId, creates the API with the application context, and registers the app when WeChat is
 * installed. Callers must register a handler before a payment result arrives, because
 * WeChatActivity reads it when it is created, and can clear it with unRegisterAllHandler.
 */
package com.dorlaria.pay.wechat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付处理工具类
 */

public class WeChatManager {

    private static final String TAG = "WeChatManager";
    /**
     * Created lazily by getInstance; later calls return the same instance whatever context they
     * pass.
     */
    private static WeChatManager INSTANCE;

    private IWXAPI iwxapi;
    /**
     * Stays empty when the Application does not implement WeChatAppId; the API is then still
     * created with it, and only an error is logged.
     */
    private String appId = "";
    private IWXAPIEventHandler handler;

    public static WeChatManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (WeChatManager.class) {
                // The second null check, inside the lock, stops two threads that both saw null
                // from each building an instance.
                if (INSTANCE == null) {
                    INSTANCE = new WeChatManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private WeChatManager(Context context) {
        // Only the application context is checked, so an Activity that implements WeChatAppId is
        // not used.
        if(context.getApplicationContext() instanceof WeChatAppId){
            appId = ((WeChatAppId) context.getApplicationContext()).getAppId();
        }
        if(TextUtils.isEmpty(appId)){
            Log.e(TAG, "weChat appId is null ,please implement WeChatAppId in your application");
        }
        // The application context is passed so the singleton does not keep the Activity that first
        // called getInstance.
        iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        // 将该app注册到微信
        if(iwxapi.isWXAppInstalled()) {
            iwxapi.registerApp(appId);
        }
    }

    public void registerHandler(IWXAPIEventHandler handler){
        this.handler = handler;
    }

    public void unRegisterAllHandler(){
        // Clears the single handler slot; a WeChatActivity that has already read the handler keeps
        // its own reference.
        handler = null;
    }

    public IWXAPIEventHandler getHandler() {
        return handler;
    }

    public boolean isInstall(){
        return iwxapi.isWXAppInstalled();
    }

    public void register(){
        iwxapi.registerApp(appId);
    }

    public void unregister(){
        iwxapi.unregisterApp();
    }

    public IWXAPI getIwxapi(){
        return iwxapi;
    }

    public void openWechatApp(){
        iwxapi.openWXApp();
    }

    /**
     * Logs the response bundle, and only for share-message responses also a line naming the error
     * code; it triggers no listener callbacks.
     */
    private void parseBaseResp(BaseResp baseResp) {
        Bundle bundle = new Bundle();
        baseResp.toBundle(bundle);
        Log.e("WeChatActivity", "onResp:" + bundle.toString() + baseResp.getClass() + "," + baseResp.getType());
        if (baseResp instanceof SendMessageToWX.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_BAN:  //-6
                    Log.e(TAG, "被屏蔽所有操作，可能由于签名不正确或无权限");
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:  //-5
                    Log.e(TAG, "不支持错误");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED: //-4
                    Log.e(TAG, "认证被否决");
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED: //-3
                    Log.e(TAG, "发送失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:  //-2
                    Log.e(TAG, "用户取消");
                    break;
                case BaseResp.ErrCode.ERR_COMM:     //-1
                    Log.e(TAG, "一般错误");
                    break;
                case BaseResp.ErrCode.ERR_OK:  //0
                    Log.e(TAG, "正确返回");
                    break;
                default:
                    Log.e(TAG, "onResp返回");
                    break;
            }
        }
    }

}
