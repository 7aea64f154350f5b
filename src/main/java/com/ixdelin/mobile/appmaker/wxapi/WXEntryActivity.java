/*
 * Receives the callbacks the WeChat SDK delivers to this app and routes each one onward. onCreate
 * builds an IWXAPI with the configured app id and passes it the launching intent, so the SDK calls
 * back onReq or onResp on this activity. Message requests hand their ext string to ActionUtil.
 * Auth responses pass the code to ThirdPartyLoginApi, and share responses notify the listener held
 * statically on WechatAuthProvider. Mini-program responses open the main screen or run an action.
 * On API 26 with a translucent theme, orientation is cleared in onCreate and later orientation
 * requests are dropped.
 */
package com.ixdelin.mobile.appmaker.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.maxleap.social.EventListener;
import com.maxleap.social.HermsException;
import com.maxleap.social.thirdparty.auth.WechatAuthProvider;
import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.api.ThirdPartyLoginApi;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate because on API 26 the framework's onCreate rejects a
        // translucent activity that has a fixed screen orientation, so the orientation has to be
        // cleared first.
        if (Build.VERSION.SDK_INT == 26 && isTranslucent()) { //Android 8.0（API 26）处理透明主题的bug
            DebugLog.info("onCreate fixOrientation when Oreo, result = " + resetOrientation());
        }
        super.onCreate(savedInstanceState);
        // The last argument turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, getString(AccountResource.String.wechat_app_id), false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only message-show requests are handled; for any other request type this method does
        // nothing.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            showMessage((ShowMessageFromWX.Req) baseReq);
        }
    }

    private void showMessage(ShowMessageFromWX.Req req) {
        // messageExt is the extra string the sender attached; ActionUtil interprets it as an
        // in-app action.
        String extString = req.message.messageExt;
        ActionUtil.handleAction(this, extString);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (resp.errCode) {
                // Only ERR_OK carries a usable code, which goes to the ThirdPartyLoginApi
                // singleton for the login step; any other code closes the activity without setting
                // it.
                case BaseResp.ErrCode.ERR_OK:
                    String authCode = resp.code;
                    ThirdPartyLoginApi.getInstance().setAuthCode(authCode);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            // The listener is a static field on WechatAuthProvider and may be null, so each branch
            // checks it before calling.
            EventListener listener = WechatAuthProvider.eventListener;
            switch (baseResp.errCode) {
                case SendMessageToWX.Resp.ErrCode.ERR_OK:
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    break;
                case SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL:
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
                default:
                    if (listener != null) {
                        // Any code other than OK or user-cancel becomes a HermsException carrying
                        // the raw errCode.
                        listener.onError(new HermsException(baseResp.errCode, "Unknown errors."));
                    }
                    break;
            }
            finish();
        } else if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            // extMsg is the text the mini program returns when it exits; null leads straight to
            // finish.
            String payStatus = resp.extMsg;
            // Text containing the success phrase opens the main screen; any other non-null text,
            // for example an action string, goes to ActionUtil instead.
            if (payStatus != null && payStatus.contains("支付成功")) {
                try {
                    // MainActivity is loaded by name, so if the class is absent the lookup lands
                    // in the catch and is only logged.
                    Class<?> c = Class.forName("com.ixdelin.mobile.appmaker.activities.MainActivity");
                    // CLEAR_TOP brings an existing MainActivity forward and drops the activities
                    // above it.
                    startActivity(new Intent(this, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    ToastUtils2.logError(e.getMessage());
                }
            } else if (payStatus != null) {
                ActionUtil.handleAction(WXEntryActivity.this, payStatus);
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Android 8.0（API 26）上透明主题（Translucent）的Activity不设置屏幕方向
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The framework's own calls are dropped here too, so on API 26 a translucent activity
        // keeps the orientation that onCreate cleared.
        if (Build.VERSION.SDK_INT == 26 && isTranslucent()) {
            DebugLog.info("avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }

    }

    //  检测Activity是否是透明主题
    private boolean isTranslucent() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the internal Window styleable array by reflection; any reflection failure is
            // caught, so the result stays false and the API 26 workaround is skipped.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // isTranslucentOrFloating is static, hence the null receiver.
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }
        return isTranslucentOrFloating;
    }

    //  重置Activity方向
    private boolean resetOrientation() {
        try {
            // mActivityInfo is Activity's private field; setting SCREEN_ORIENTATION_UNSPECIFIED on
            // it removes the fixed orientation. The boolean result is only logged by onCreate.
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
