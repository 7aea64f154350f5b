/*
 * Base activity that sets up the window on creation: it handles the translucent-window orientation
 * case on API 26, the keep-screen-on and status-bar flags, a connectivity receiver and swipe-back
 * support. Lifecycle callbacks are forwarded to an optional ActivityEventListener, PageTracker and
 * PlayerManager, and the receiver and SwipeBackHelper are torn down in onDestroy. getResources
 * always returns resources whose configuration has been reset whenever fontScale is not 1.
 * Subclasses react to connectivity by overriding onNetworkChanged, and can set trackingEnabled to
 * false to skip the tracking and player calls.
 */
package com.ixdelin.mobile.module.common.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.analytics.PageTracker;
import com.ixdelin.mobile.module.common.listener.ActivityEventListener;
import com.ixdelin.mobile.module.common.utils.AppConfig;
import com.ixdelin.mobile.module.common.utils.ChannelNameProvider;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.playback.PlaybackController;
import com.ixdelin.mobile.module.common.utils.player.PlayerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    private ActivityEventListener eventListener;
    protected boolean errorShown;
    protected boolean trackingEnabled = true;
    /**
     * Handles only CONNECTIVITY_ACTION broadcasts. It asks ChannelNameProvider for the current
     * state and passes the result to onNetworkChanged, which does nothing unless a subclass
     * overrides it.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean isNetworkAvailable = ChannelNameProvider.isNetworkConnected(context);
                onNetworkChanged(isNetworkAvailable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 the platform rejects a fixed orientation for translucent or floating
        // activities inside Activity.onCreate. The manifest orientation is therefore cleared
        // through reflection before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) { // fix oreo
            boolean result = unlockOrientation();
            DebugLog.debug("onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        // The screen is kept on in every run mode except 100.
        if (AppConfig.runMode != 100) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //设置status bar 字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The boolean resource decides whether status-bar icons are drawn dark. The
            // light-status-bar flag takes effect only from API 23, which is why the version check
            // wraps it.
            if (getResources().getBoolean(CommonResources.BoolRes.status_bar_text_color_is_black)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // The receiver is registered here and unregistered in onDestroy. Both calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        SwipeBackHelper.onCreate(this);

        // All four SwipeBackHelper settings are fractions between 0 and 1. They apply to every
        // subclass unless it changes them after super.onCreate.
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeEdgePercent(0.1f)
                .setSwipeSensitivity(0.5f)
                .setClosePercent(0.4f);
    }
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same API 26 translucent check as in onCreate. Orientation requests are dropped instead
        // of being passed to the platform.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) { // fix oreo
            DebugLog.debug("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is released first, then the listener is told. SwipeBackHelper.onDestroy
        // balances the onCreate call.
        unregisterReceiver(networkReceiver);
        if (eventListener != null) {
            eventListener.onDestroy();
        }
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (eventListener != null) {
            eventListener.onNewIntent(intent);
        }
    }

    protected void onNetworkChanged(boolean connected) {
    }

    protected boolean isNetworkAvailable() {
        return checkNetwork(false);
    }

    /**
     * With forFragment true, every failed check shows the network-error toast. Otherwise the toast
     * appears only on the first failure, because errorShown is set and never cleared here. For
     * example, two failed isNetworkAvailable calls show one toast, while two failed
     * checkNetwork(true) calls show two.
     */
    protected boolean checkNetwork(boolean forFragment) {
        boolean connected = ChannelNameProvider.isNetworkConnected(this);
        if (!connected) {
            if (forFragment) {
                ToastUtils2.show(this, getResources().getString(CommonResources.StringRes.mcommon_error_net));
            } else if (!errorShown) {
                errorShown = true;
                ToastUtils2.show(this, getResources().getString(CommonResources.StringRes.mcommon_error_net));
            }
        }
        return connected;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (eventListener != null) {
            eventListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setEventListener(ActivityEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Calling getResources before super lets the override reset a non-default fontScale first.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any fontScale other than 1 causes the whole configuration to be rewritten with defaults.
        // This brings fontScale back to 1, so the system font-size setting does not enlarge text
        // in these activities.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Sets the private Activity.mActivityInfo.screenOrientation to unspecified. It returns false
     * and prints the stack trace if any reflective step throws.
     */
    public boolean unlockOrientation() {
        boolean unlocked = true;
        try {
                Field mActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
                mActivityInfo.setAccessible(true);
                ((ActivityInfo)mActivityInfo.get(this)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                mActivityInfo.setAccessible(false);
        } catch (Exception e) {
            unlocked = false;
            e.printStackTrace();
        }

        return unlocked;
    }

    /**
     * Reads the internal Window styleable of the current theme and passes it to
     * ActivityInfo.isTranslucentOrFloating. Any failure is logged and reported as false, so the
     * API 26 handling is skipped.
     */
    private boolean isTranslucent() {
        boolean result = false;

        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] styleable = (int[])windowField.get(null);
            final TypedArray typedArray = obtainStyledAttributes(styleable);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean) m.invoke(null, typedArray);
            typedArray.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // trackingEnabled gates the PageTracker calls here and in onPause, and the PlayerManager
        // calls in onStart and onStop.
        if (trackingEnabled) {
            PageTracker.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (trackingEnabled) {
            PageTracker.onPause(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (trackingEnabled) {
            PlayerManager.getInstance().onActivityStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (trackingEnabled) {
            PlayerManager.getInstance().onActivityStopped();
            // The current player is stopped only when the started count reads 0 after this
            // activity's onActivityStopped call.
            if (PlayerManager.getInstance().getStartedCount() == 0 && PlayerManager.getInstance().getCurrentPlayer() != null) {
                PlayerManager.getInstance().getCurrentPlayer().stop();
            }
        }
        // This check runs even when trackingEnabled is false. When knowledge_pay is set, no
        // activity is counted as started, and backgroundPlay is off, playback is force-stopped.
        if (getResources().getBoolean(CommonResources.BoolRes.knowledge_pay) && PlayerManager.getInstance().getStartedCount() == 0
                && !getResources().getBoolean(CommonResources.BoolRes.backgroundPlay)) {
            PlaybackController.getInstance().setForceStop(true).stop();
        }
    }

    public void setToolbarTitle(Toolbar toolbar, String title) {
        // A non-empty "title" extra in the launching intent takes priority over the title
        // argument. The same rule applies in setTextViewTitle.
        String toolbarTitle = getIntent().getStringExtra("title");
        toolbar.setTitle(TextUtils.isEmpty(toolbarTitle) ? title : toolbarTitle);
    }

    public void setTextViewTitle(TextView textView, String title) {
        String toolbarTitle = getIntent().getStringExtra("title");
        textView.setText(TextUtils.isEmpty(toolbarTitle) ? title : toolbarTitle);
    }
}
