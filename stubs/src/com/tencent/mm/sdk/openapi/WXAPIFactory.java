// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat answers sign-in and share cancelled, payment unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/** WeChat is not rebuilt: it answers by starting the app's wxapi.WXEntryActivity (WXPayEntryActivity for a payment). */
public final class WXAPIFactory {
    /** Only a test in this package may set it; the stand-in itself never pays. */
    static boolean payPaid;

    private static final String TYPE = "_wxapi_command_type", ERR_CODE = "_wxapi_baseresp_errcode",
            ERR_STR = "_wxapi_baseresp_errstr", TRANSACTION = "_wxapi_baseresp_transaction";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                boolean pay = req.getType() == 5;
                boolean ok = pay && payPaid;
                Intent answer = new Intent()
                        .setClassName(app.getPackageName(), app.getPackageName()
                                + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(TYPE, req.getType())
                        .putExtra(ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                        .putExtra(ERR_STR, ok ? "" : "cancelled")
                        .putExtra(TRANSACTION, req.transaction);
                app.startActivity(answer);
                // Always true here, with no check of the request or of WeChat being installed; the
                // real sendReq can return false.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(TYPE)) return false;
                int type = intent.getIntExtra(TYPE, 0);
                BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp() : new BaseResp(type);
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.errStr = intent.getStringExtra(ERR_STR);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                // Only answers arrive here: onReq is never called, unlike the real SDK, which also
                // passes WeChat's requests.
                handler.onResp(resp);
                return true;
            }
        };
    }
}
