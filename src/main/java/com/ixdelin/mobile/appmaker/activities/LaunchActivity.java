/*
 * Runs the splash screen. On first launch it blocks behind a privacy dialog; after consent it
 * initializes SDKs and services, may check for a downloadable resource zip, and then jumps to the
 * guide or the main screen. The flag under firstTimesKey records consent, and until it is set no
 * countdown runs; onAgree drives initApp. When an update check is due, the jump waits for the
 * server reply, and scheduleJump keeps the splash visible for at least two seconds from startTime.
 * Otherwise startSplashCountdown posts the jump after two seconds. hasJumped lets onStop tell a
 * completed jump from the user leaving the splash.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ixdelin.mobile.appmaker.AppMakerApplication;
import com.ixdelin.mobile.appmaker.api.BuildInfoApi;
import com.ixdelin.mobile.appmaker.api.ResourceApi;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.AppStartup;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.WebViewNormalActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.listeners.PrivacyDialogListener;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ResourceUpdateUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.dialog.PrivacyDialog;
import com.tianma.yigou.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {

    /**
     * Preference key set once the user accepts the privacy dialog; read by onCreate, onStop and
     * startSplashCountdown.
     */
    public final String firstTimesKey = "first_times_into_app";

    /**
     * Set by jumpRunnable just before finishing, so onStop does not treat the jump as the user
     * leaving.
     */
    private boolean hasJumped = false;
    private Handler handler;
    private Runnable jumpRunnable;
    private ProgressDialog progressDialog;
    /**
     * Set only when an update check is due; scheduleJump measures the minimum splash time from it.
     */
    private long startTime;

    {
        // Built in an instance initializer so the handler and runnable exist before any lifecycle
        // method posts or removes the runnable.
        handler = new Handler();
        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                // The guide is skipped when this version's guide was already seen or no first
                // guide image exists; LoadResActivity.enterApp uses the same rule.
                int startImgId = LaunchActivity.this.getResources().getIdentifier("guide_image_0", "mipmap",
                        LaunchActivity.this.getPackageName());
                if (GuideActivity.isVersionGuideShown(getApplicationContext()) || startImgId == 0) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), GuideActivity.class));
                }
                hasJumped = true;
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When another activity already roots this task, the splash closes at once instead of
        // starting a second flow.
        if (!isTaskRoot()) {
            //这句就是判断是不是启动Activity
            finish();
            return;
        }
        setContentView(R.layout.activity_launch);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);

        // Shown while privacy or agreement text loads; touching outside cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.load_more_text));
        progressDialog.setCanceledOnTouchOutside(true);

        setupSplash();

        // Without stored consent, tracking stays off until the user agrees, and disagreeing closes
        // the splash.
        if (!PrefUtil.getBoolean(this, "", firstTimesKey, false)) {
            trackingEnabled = false;
            new PrivacyDialog(this, new PrivacyDialogListener() {
                @Override
                public void onAgree() {
                    trackingEnabled = true;
                    // The flag is stored before initApp because startSplashCountdown inside it
                    // posts the jump only when this flag is set.
                    PrefUtil.putBoolean(LaunchActivity.this, "", firstTimesKey, true);
                    initApp();
                }

                @Override
                public void onDisagree() {
                    finish();
                }

                @Override
                public void onPrivacyClick() {
                    showPrivacy();
                }

                @Override
                public void onRegisterAgreementClick() {
                    showRegisterAgreement();
                }
            }).showDialog();
        } else {
            trackingEnabled = true;
            initApp();
        }
    }

    private void setupSplash() {
        ImageView splashImage = (ImageView) findViewById(com.mobile.auth.R.id.image);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_copyright);
        TextView adsText = (TextView) findViewById(R.id.tv_copyright);

        //判断是否超出屏幕
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ToastUtils2.debug("w:" + dm.widthPixels + "  h:" + dm.heightPixels);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.launch, options);
        ToastUtils2.debug("picw:" + options.outWidth + "  pich:" + options.outHeight);

        // On a 1080x1920 screen the limits are 1620 and 2880, so a 1440x2560 image takes the
        // direct path and a 2000x3000 image uses the loader.
        if (options.outWidth <= (dm.widthPixels + (int) (0.5 * dm.widthPixels))
                && options.outHeight <= (dm.heightPixels + (int) (0.5 * dm.heightPixels))) {
            ToastUtils2.debug("show drawable");
            splashImage.setImageResource(R.mipmap.launch);
        } else {
            com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .resetViewBeforeLoading(false)
                    .build();
            ImageLoader2.getInstance().options(displayOptions).load(R.mipmap.launch).into(splashImage);
        }

        int trigger = getResources().getInteger(R.integer.copyright_trigger);
        String copyright = getString(R.string.copyright_ads);
        if (trigger == 1 && !TextUtils.isEmpty(copyright)) {
            layout.setVisibility(View.VISIBLE);
            adsText.setText(copyright);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the startup steps in order: SDK and service setup, then the optional resource check,
     * the build info request, and finally the countdown. When a check is due, the countdown only
     * records startTime, and the jump is triggered from the resource callback.
     */
    private void initApp() {
        AppStartup.getInstance().initCloudService();
        AppStartup.getInstance().initCircle();
        AppStartup.getInstance().initUmeng();
        ((AppMakerApplication) getApplication()).initSdks();
        CommonLibApp.getInstance().loadVisitorId();
        AppStartup.getInstance().initAdv();
        AppStartup.getInstance().initKnowledgeProduct();
        AppStartup.getInstance().initDeferred();


        if (ResourceUpdateUtils.shouldCheckUpdate(this)) {
            ResourceApi.getInstance().getZipResource(new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(final ResponseBody responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                        String optString = jsonObject.optString("zipUrl");
                        // A status of 2 skips any download and goes straight to the jump.
                        if (jsonObject.optInt("status") == 2) {
                            scheduleJump();
                        } else {
                            String oldZipUrl = PrefUtil.getString(LaunchActivity.this, "custom", "zipUrl", "");
                            // A non-empty zipUrl that differs from the stored one hands over to
                            // LoadResActivity, which stores the URL after unzipping. The same URL
                            // again just jumps.
                            if (!TextUtils.isEmpty(optString) && !optString.equals(oldZipUrl)) {
                                LaunchActivity.this.startActivity(new Intent(LaunchActivity.this, LoadResActivity.class)
                                        .putExtra("intent_key_zip_url", optString));
                                LaunchActivity.this.finish();
                            } else {
                                scheduleJump();
                            }
                        }
                    } catch (Exception e) {
                        // Any read or parse failure falls back to the normal jump so the splash
                        // does not stall.
                        scheduleJump();
                    }
                }

                @Override
                public void onFail(Throwable error) {
                    // Network failure also falls back to the jump.
                    scheduleJump();
                }
            });
        }

        // Not awaited; its result only updates stored URLs for later use.
        getBuildInfo();

        startSplashCountdown();
    }

    /**
     * Keeps the splash up at least 2000 ms from startTime. For example, a reply after 800 ms posts
     * the jump with a 1200 ms delay, and a reply after 2500 ms posts it at once.
     */
    private void scheduleJump() {
        long timestamp = System.currentTimeMillis();
        if (System.currentTimeMillis() - startTime >= 2000) {
            handler.post(jumpRunnable);
        } else if (System.currentTimeMillis() - startTime < 2000) {
            handler.postDelayed(jumpRunnable, 2000 + startTime - timestamp);
        }
    }

    /**
     * On a valid response, each non-empty apiUrl, sdkUrl and imUrl is stored in the custom
     * preferences, and empty fields keep their old values. An invalid response clears all three.
     * Parse errors and network failures leave stored values unchanged.
     */
    private void getBuildInfo() {
        BuildInfoApi.getInstance().getBuildInfo(getString(R.string.app_id), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody.bytes()));
                    if (object.optBoolean("valid", false)){
                        if(!TextUtils.isEmpty(object.optString("apiUrl")))
                            PrefUtil.putString(LaunchActivity.this, "custom", "apiUrl", object.optString("apiUrl"));
                        if(!TextUtils.isEmpty(object.optString("sdkUrl")))
                            PrefUtil.putString(LaunchActivity.this, "custom", "sdkUrl", object.optString("sdkUrl"));
                        if(!TextUtils.isEmpty(object.optString("imUrl")))
                            PrefUtil.putString(LaunchActivity.this, "custom", "imUrl", object.optString("imUrl"));
                    }else{
                        PrefUtil.remove(LaunchActivity.this, "custom", "apiUrl");
                        PrefUtil.remove(LaunchActivity.this, "custom", "sdkUrl");
                        PrefUtil.remove(LaunchActivity.this, "custom", "imUrl");
                    }
                } catch (Exception e){
                }
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    /**
     * Fetches the privacy text and opens it in WebViewNormalActivity. If the body is not JSON or
     * lacks privacy, the page still opens with empty content; a failed request only dismisses the
     * progress dialog.
     */
    private void showPrivacy() {
        progressDialog.show();
        CommonApiManager.getInstance().loadStatement(getString(R.string.app_id), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody response) {
                progressDialog.dismiss();
                String title = getString(R.string.activity_about_privacy);
                String content = "";

                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    content = jsonObject.getString("privacy");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.debug("getAgreementText json error");
                }

                Intent intent = new Intent(LaunchActivity.this, WebViewNormalActivity.class);
                intent.putExtra("intent_key_content", content);
                intent.putExtra("intent_key_title", title);
                startActivity(intent);
            }

            @Override
            public void onFail(Throwable error) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as showPrivacy, reading the registerAgreement field instead.
     */
    private void showRegisterAgreement() {
        progressDialog.show();
        AccountApi.getInstance().loadRegisterAgreement(getString(R.string.app_id), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody response) {
                progressDialog.dismiss();
                String title = "";
                String coent = "";
                title = getString(R.string.activity_about_register);
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    coent = jsonObject.getString("registerAgreement");
                } catch (Exception e) {
                    ToastUtils2.debug("getAgreementText json error");
                }

                Intent intent = new Intent(LaunchActivity.this, WebViewNormalActivity.class);
                intent.putExtra("intent_key_content", coent);
                intent.putExtra("intent_key_title", title);
                startActivity(intent);
            }

            @Override
            public void onFail(Throwable error) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the splash before the jump cancels the pending jump and, once privacy is
        // accepted, closes the activity.
        try{
            handler.removeCallbacks(jumpRunnable);
        }catch (Exception e){}
        // Before consent the activity stays alive, so the privacy dialog is still there when the
        // user returns.
        if (!hasJumped && PrefUtil.getBoolean(this, "", firstTimesKey, false)) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-posts the jump each time the splash becomes visible again after onStop removed it;
        // before consent this does nothing.
        startSplashCountdown();
    }

    /**
     * When a check is due, only startTime is recorded and the jump waits for scheduleJump.
     * Otherwise any pending jump is removed first. With consent already stored, both initApp and
     * onStart call this, and only one jump stays queued.
     */
    private void startSplashCountdown() {
        if (PrefUtil.getBoolean(this, "", firstTimesKey, false)) {
            if (ResourceUpdateUtils.shouldCheckUpdate(this)) {
                startTime = System.currentTimeMillis();
            } else {
                handler.removeCallbacks(jumpRunnable);
                handler.postDelayed(jumpRunnable, 2000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Do not process back
    }
}
