/*
 * Shows a developer info screen: one TextView holding the app name, package, version, device and
 * OS details, fixed build stamps, the app id and REST key string resources, and the environment
 * and server URL from AppConfig. All the text is built once in onCreate, and the toolbar's up
 * arrow closes the screen.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.utils.AppConfig;
import com.ixdelin.mobile.module.common.utils.ChannelNameProvider;

public class DevActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResources.layout.mcommon_activity_dev);

        initToolbar();

        TextView tvConfig = (TextView)findViewById(CommonResources.id.tv);
        // Each line ends with a newline, and the whole text is set on the TextView in a single
        // call.
        StringBuilder sb = new StringBuilder();

        sb.append("AppName:" + ChannelNameProvider.getAppName(this) + "\n");
        sb.append("PackageName:" + getPackageName() + "\n");
        sb.append("VersionName:" + ChannelNameProvider.getVersionName(this) + "\n");
        sb.append("VersionCode:" + ChannelNameProvider.getVersionCode(this) + "\n");

        sb.append("Device:" + ChannelNameProvider.getDeviceModel() + "\n");
        sb.append("OsVersion:" + ChannelNameProvider.getOsVersion() + "\n");

        // Separator placed between the device block, each of the fixed build stamps and the
        // configuration block.
        String revision = "=========================\n";
        sb.append(revision);

        sb.append("打包时间:2021-12-08 15:10:33\n");

        sb.append(revision);
        sb.append("代码版本:a76d9e3b8 2021-12-07 17:59:51 +0800    \n");

        sb.append(revision);
        sb.append("AppID:" + getString(CommonResources.string.app_id) + "\n");
        sb.append("KEY:" + getString(CommonResources.string.rest_api_key) + "\n");

        // 100 is the production environment, 300 is UAT
        sb.append("ENV:" + (AppConfig.envType == 100 ? "线上" : (AppConfig.envType == 300 ? "UAT" : "DEV")) + "\n");
        // Any envType other than the two values checked above is labelled DEV; the server URL
        // follows on its own line.
        sb.append(AppConfig.serverUrl + "\n");
        tvConfig.setText(sb.toString());
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.id.toolbar);
        toolbar.setTitle(CommonResources.string.activity_setting_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow only finishes this activity; no parent activity is started.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
