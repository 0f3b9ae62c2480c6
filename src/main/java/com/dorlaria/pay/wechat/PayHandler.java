/*
 * Turns WeChat SDK responses into PayListener callbacks for the WECHAT platform. Only responses of
 * the pay command type are handled; other responses, and all requests, are ignored. The error code
 * picks the callback: OK gives success, user cancel gives cancel, and any other code gives error
 * with an empty PayException.
 */
package com.dorlaria.pay.wechat;

import com.dorlaria.pay.PayException;
import com.dorlaria.pay.PayListener;
import com.dorlaria.pay.PayPlatform;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class PayHandler implements IWXAPIEventHandler {

    private PayListener payListener;

    public PayHandler(PayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // A null listener drops a pay response silently rather than failing.
            if(payListener == null){
                return;
            }
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    payListener.onSuccess(PayPlatform.WECHAT);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    payListener.onCancel(PayPlatform.WECHAT);
                    break;
                // These listed failure codes fall through to default, so they share the error path
                // with every code not named here.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:  // 权限不足
                case BaseResp.ErrCode.ERR_UNSUPPORT:  // 微信不支持
                case BaseResp.ErrCode.ERR_SENT_FAILED:  // 发送失败
                default:
                    payListener.onError(PayPlatform.WECHAT, new PayException());
                    break;
            }
        }
    }
}
