/*
 * Builds the settings screen, where one click handler sends taps on its rows to other screens, the
 * app market, the support module, update checks or logout. Which rows show depends on resource
 * integers and on whether the stored user has a phone; users without one see the logout row turned
 * into a button that opens AccountActivity in visitor mode. onResume closes the screen whenever no
 * session token is stored, so it cannot stay open after logout. lastClickTime and clickCount
 * persist across taps on the version row to tell a single tap from a fast series.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.DevActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.CopyrightHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.RomUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.update.UpdateManager;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置页
 */
public class SettingsActivity extends AccountBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Filled in initViews; gotoMarket reads its package name to build the market link.
     */
    private PackageInfo packageInfo;
    /**
     * Time of the last counted version-row tap; paired with clickCount, the length of the current
     * fast-tap run.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;
    private TextView copyrightView;
    private RelativeLayout versionArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_settings);
        initToolbarAndViews();
    }

    private void initToolbarAndViews(){
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_setting_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        copyrightView = (TextView) findViewById(R.id.setting_copyright);
        findViewById(R.id.setting_user).setOnClickListener(this);
        findViewById(R.id.setting_secure).setOnClickListener(this);
        findViewById(R.id.setting_comment).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_push_msg).setOnClickListener(this);
        // The support row shows only when the support integer is below 1001 and hide_feedback is
        // 0; otherwise it stays hidden and gets no listener.
        if (getResources().getInteger(R.integer.support) < 1001 && getResources().getInteger(R.integer.hide_feedback) == 0) {
            findViewById(R.id.setting_support).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_support).setOnClickListener(this);
        } else {
            findViewById(R.id.setting_support).setVisibility(View.GONE);
        }
        TextView logout = (TextView) findViewById(R.id.setting_logout);
        logout.setOnClickListener(this);
        // With a null or empty phone, the logout row is relabelled and its listener replaced, so
        // onClick never receives setting_logout from it and no logout request is sent.
        Object phone = UserManager.getInstance().getUserValue(CommonLibApp.getInstance(), "phone");
        if (phone == null || TextUtils.isEmpty(phone.toString())) {
            logout.setText(R.string.fragment_login_verify);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SettingsActivity.this, AccountActivity.class);
                    intent.putExtra("INTENT_KEY_VISITOR_TAG", true);
                    startActivity(intent);
                }
            });
        }
        versionArea = (RelativeLayout) findViewById(R.id.setting_version_area);
        versionArea.setOnClickListener(this);
        // Any failure while reading package info is ignored, leaving the version text as set in
        // the layout.
        try {
            packageInfo =
                getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionView = (TextView) findViewById(R.id.setting_version);
            // Shown as versionName followed by versionCode in parentheses.
            versionView.setText(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (Exception e) {
        }

        showCopyright();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(TextUtils.isEmpty(UserManager.getInstance().getSessionToken(this))) {
            finish();
        }
    }

    private void showCopyright() {
        Copyright copyright = CopyrightHelper.getCopyright(this);
        if(copyright == null) {
            return;
        }

        if(!copyright.isSystemClientCopyRight()) {
            if(!TextUtils.isEmpty(copyright.getClientCopyright())) {
                copyrightView.setVisibility(View.VISIBLE);
                copyrightView.setText(copyright.getClientCopyright());
            } else {
                copyrightView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_secure) {
            startActivity(new Intent(this, AccountSecureActivity.class));
        } else if (id == R.id.setting_user) {
            startActivity(new Intent(this, UserInfoActivity.class));
        } else if (id == R.id.setting_comment) {
            gotoMarket();
        } else if (id == R.id.setting_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.setting_support) {
            try {
                Intent intent = new Intent();
                // The URI scheme comes from the app_id string and no component is set, so the
                // activity is chosen by the system from the action and data; a failure to start is
                // only printed.
                intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.support.main")));
                intent.setAction("ixdelin.action.goto");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.setting_version_area) {
            // 连续快速点击版本号进入开发者页面，单击则检查更新
            if(System.currentTimeMillis() - lastClickTime < 1000) {
                if(clickCount >= 6) {
                    clickCount = 0;
                    startActivity(new Intent(this, DevActivity.class));

                } else {
                    clickCount ++;
                    lastClickTime = System.currentTimeMillis();
                }
            } else {
                lastClickTime = System.currentTimeMillis();
                clickCount = 1;
                checkUpdate();
            }
        } else if (id == R.id.setting_logout) {
            // Local logout runs whether the server call succeeds or fails, so the device is signed
            // out even if the request errors.
            AccountApi.getInstance().logout(UserManager.getInstance().getSessionToken(this), new ApiCallbacks.ApiCallback(){
                @Override
                public void onSuccess(Object response) {
                    handleSuccess((ResponseBody) response);
                }

                public void handleSuccess(ResponseBody response) {
                    logout();
                }

                @Override
                public void onFail(Throwable e) {
                    logout();
                }
            });

        } else if(id == R.id.setting_push_msg) {
            startActivity(new Intent(this, PushSettingActivity.class));
        }
    }

    private void logout(){
        UserManager.getInstance().clearUser(this);
        CommonLibApp.getInstance().logoutIm();
        // LoginOut is posted as sticky so subscribers that register later still receive it, and
        // any sticky Logined event is removed so late subscribers do not see both.
        EventBus.getDefault().postSticky(new AMEvent.LoginOut());
        if (EventBus.getDefault().getStickyEvent(AMEvent.Logined.class) != null) {
            EventBus.getDefault().removeStickyEvent(EventBus.getDefault().getStickyEvent(AMEvent.Logined.class));
        }
        // The login screen opens only when must_login is 1; either way this screen finishes.
        if(getResources().getInteger(R.integer.must_login) == 1){
            LoginNavigator.toLogin(this);
        }
        finish();
    }

    private void checkUpdate() {
        UpdateManager.getInstance().checkUpdate(1, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the download request code are forwarded to UpdateManager.
        if(requestCode == UpdateManager.REQUEST_DOWNLOAD) {
            UpdateManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void gotoMarket() {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Points the market URI scheme at this app's own package.
        intent.setData(Uri.parse("market://details?id=" + packageInfo.packageName));
        String rom = RomUtils.getRom();
        PackageManager pm = getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        // On the ROM matched by this string, a market activity from one specific package is
        // launched by explicit component if it is among the resolved activities; otherwise, and on
        // other ROMs, the plain intent is used.
        if (TextUtils.equals(rom, "emui")) {
            for (int i = 0; i < infos.size(); i++) {
                String packageName = infos.get(i).activityInfo.packageName;
                if (packageName.toLowerCase().equals("com.huawei.appmarket")) {

                    Intent launchIntent = new Intent(intent);
                    ComponentName componentName = new ComponentName("com.huawei.appmarket", infos.get(i).activityInfo.name);
                    launchIntent.setComponent(componentName);
                    startActivity(launchIntent);

                    return;
                }
            }
        }
        // The intent is started only when some activity resolves it, since startActivity throws
        // when none can handle it; otherwise a toast is shown.
        if (infos.size() > 0) {
            startActivity(intent);
        } else {
            ToastUtils2.show(this, R.string.activity_setting_market);
        }
    }
}
