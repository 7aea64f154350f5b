package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AboutActivity extends AccountBaseActivity {

    private ImageView logoView;
    private TextView sloganView;
    private TextView versionView;
    private LinearLayout serviceLayout;
    private LinearLayout disclaimerLayout;
    private LinearLayout privacyLayout;
    private TextView companyView;

    private String serviceUrl;
    private String lawUrl;
    private String sloganText;
    private String copyrightText;
    private SimpleDateFormat dateFormat;
    private String privacyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_about);
        setupPage();
    }


    /**
     * The views must exist before loadAboutInfo, because its callback writes into sloganView and
     * companyView.
     */
    private void setupPage() {
        initToolbar();
        initViews();
        loadAboutInfo();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        toolbar.setTitle(AccountResource.String.activity_about_title);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given a
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        logoView = (ImageView) findViewById(AccountResource.Id.about_app_logo);
        // The icon is looked up by name in this app's own package; if no ic_launcher mipmap
        // exists, getIdentifier returns 0.
        int resId = this.getResources().getIdentifier("ic_launcher", "mipmap", this.getPackageName());//mipmap类型
        ImageLoader2.with(this).load(resId).into(logoView);
        sloganView = (TextView) findViewById(AccountResource.Id.about_app_slogan);
        versionView = (TextView) findViewById(AccountResource.Id.about_app_version);
        // A lookup failure is swallowed and the version text keeps the layout's default.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionView.setText("v" + packageInfo.versionName);
        } catch (Exception ex) {
        }
        serviceLayout = (LinearLayout) findViewById(AccountResource.Id.about_app_service);
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(serviceUrl, getString(AccountResource.String.activity_about_service));
            }
        });

        disclaimerLayout = (LinearLayout) findViewById(AccountResource.Id.about_app_disclaimer);
        disclaimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(lawUrl, getString(AccountResource.String.activity_about_disclaimer));
            }
        });
        privacyLayout = (LinearLayout) findViewById(AccountResource.Id.about_app_privacy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(privacyUrl, getString(AccountResource.String.activity_about_privacy));
            }
        });
        companyView = (TextView) findViewById(AccountResource.Id.about_app_company);
        dateFormat = new SimpleDateFormat("yyyy");
        companyView.setText(String.format(getString(AccountResource.String.activity_about_company), dateFormat.format(new Date(System.currentTimeMillis())), "ExampleSoft"));
    }

    private void loadAboutInfo() {
        CommonApiManager.getInstance().getAboutInfo(getString(AccountResource.String.app_id), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((ResponseBody) response);
            }

            // The response is expected to be an OkHttp ResponseBody; the cast in onSuccess throws
            // for any other type.
            public void handleResponse(ResponseBody responseBody) {
                try {
                    // getString throws if any of the five keys is missing. The catch then ends
                    // quietly, so the views change only when all keys are present, though URL
                    // fields read before the missing key keep their new values.
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    serviceUrl = jsonObject.getString("service");
                    lawUrl = jsonObject.getString("law");
                    sloganText = jsonObject.getString("slogan");
                    copyrightText = jsonObject.getString("copyright");
                    privacyUrl = jsonObject.getString("privacy");
                    sloganView.setText(sloganText);
                    companyView.setText(copyrightText);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void openWebPage(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The URL and title travel under these literal extra keys.
        intent.putExtra("intent_key_content", url);
        intent.putExtra("intent_key_title", title);
        startActivity(intent);
    }
}
