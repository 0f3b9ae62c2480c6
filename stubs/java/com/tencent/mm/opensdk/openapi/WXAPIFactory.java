// Stand-in of the WeChat open SDK (the served SDK fails bytecode verification under Robolectric; the WeChat app
// can't be had here). WeChat is not installed unless a test's own call says so. When it is, a payment is never made:
// sendReq(PayReq) answers as WeChat does, by starting <package>.wxapi.WXPayEntryActivity, with "cancelled"; other
// requests are taken and answer nothing.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static boolean installed;

    private WXAPIFactory() {
    }

    /** For tests only: whether the WeChat app is installed. */
    public static synchronized void setInstalledForTest(boolean isInstalled) {
        installed = isInstalled;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        /** The running application (the one this handle was made for, when the platform can't tell). */
        private Context current() {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) return (Context) app;
            } catch (ReflectiveOperationException ignored) {
            }
            return context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
            PayResp resp = new PayResp();
            resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
            resp.errStr = extras.getString("_wxapi_baseresp_errstr");
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            synchronized (WXAPIFactory.class) {
                return installed;
            }
        }

        @Override
        public boolean openWXApp() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            int result;
            synchronized (WXAPIFactory.class) {
                if (!installed || req == null) return false;
                if (!(req instanceof PayReq)) return true;
                result = BaseResp.ErrCode.ERR_USER_CANCEL;
            }
            PayResp resp = new PayResp();
            resp.errCode = result;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            String pkg = current().getPackageName();
            Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                    .putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            current().startActivity(answer);
            return true;
        }
    }
}
