// Stand-in for the WeChat open SDK: there is no WeChat app here, so a request sent goes nowhere (a payment stays
// unpaid). An answer comes back only as WeChat would bring it, through handleIntent with an Intent that carries
// "_wxapi_command_type" and "_wxapi_baseresp_errcode" (a test builds it; no errcode reads as -2, cancelled).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    /** The requests sent, last one last. */
    public static final java.util.List<BaseReq> sent = new java.util.ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
