package com.ixdelin.mobile.appmaker.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sdk.core.SdkConfig;
import com.google.android.material.navigation.NavigationView;
import com.ixdelin.mobile.appmaker.AppMakerApplication;
import com.ixdelin.mobile.appmaker.fragments.MoreTabFragment;
import com.ixdelin.mobile.appmaker.adapters.ModuleAdapter;
import com.ixdelin.mobile.appmaker.adapters.SpacingItemDecoration;
import com.ixdelin.mobile.appmaker.api.AppApiManager;
import com.ixdelin.mobile.module.account.activities.VipActivity;
import com.ixdelin.mobile.module.account.models.AppStatus;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.init.AppInitializer;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.BBCSetting;
import com.ixdelin.mobile.module.common.models.BarrageConfig;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.HasUngetMsgEvent;
import com.ixdelin.mobile.module.common.update.UpdateManager;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.AccountUtils;
import com.ixdelin.mobile.module.common.utils.AdvManager;
import com.ixdelin.mobile.module.common.utils.AliAuthUtils;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.AutoGetHelper;
import com.ixdelin.mobile.module.common.utils.ChatPreferences;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.FindPersonFragment;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MessageBadgeUtil;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ProductUtils;
import com.ixdelin.mobile.module.common.utils.PushUtils;
import com.ixdelin.mobile.module.common.utils.RomUtils;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.StartupHelper;
import com.ixdelin.mobile.module.common.utils.StatisticsUtils;
import com.ixdelin.mobile.module.common.utils.StatusBarUtil;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.business.area.ChooseAreaHolder;
import com.tianma.yigou.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private ArrayList<MenuItem> menuItems;
    private Context context;
    private NavigationView navigationView;
    private FragmentTabHost tabHost;
    private View imRedPoint;
    private View supportRedPoint;
    private View memberRedPoint;
    private boolean webViewError;

    private long lastBackPressTime = 0;
    private boolean statusChecking;
    private com.ixdelin.mobile.module.common.models.Module currentModule;
    private WebView webView;
    private ArrayList<com.ixdelin.mobile.module.common.models.Module> allModules;
    private ArrayList<com.ixdelin.mobile.module.common.models.Module> tabModules;
    private View statusBarInnerView;
    private View statusBarDecorView;
    private LinearLayout.LayoutParams statusBarLayoutParams;
    private int layoutMode;
    private FindPersonFragment webChromeClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.equals(RomUtils.getRom(), "emui") && !getString(R.string.huawei_push_app_id).equals("appid=")){
            ToastUtils2.logDebug("===huawei===connect");
            ((AppMakerApplication)getApplication()).initHuaweiPush(this);
        }

        // checkAutoGet and several callbacks read context, so it must be set before them.
        context = this;
        SdkConfig.getInstance(this).setDebugMode(false);
        loadBbcSetting();
        loadMemberSettings();
        loadSmsSetting();
        checkAppStatus();

        allModules = ActionUtil.loadModules(this);
        AccountUtils.init(this);
        sortModules();

        PushUtils.init(this);

        ShareHelper.init(this);

        checkAutoGet();
        // tabModules is only created by sortModules, so that call must come first. With no module
        // ordered below 1000, a plain screen is shown and none of the setup below runs. layoutMode
        // then stays 0.
        if (tabModules.size() == 0) {
            setContentView(R.layout.activity_no_module);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.ixdelin_app_name);
        } else {
            layoutMode = getResources().getInteger(R.integer.main_layout);
            setupContentLayout();
            // Registered after the layout is built, because the sticky HasUngetMsgEvent is
            // delivered as soon as registration happens. Its handler relies on memberRedPoint,
            // which createTabView sets.
            EventBus.getDefault().register(this);
            AppInitializer.init(this);
            if (getResources().getInteger(R.integer.must_login) == 1) {
                if (TextUtils.isEmpty(UserManager.getInstance().getToken(this))) {
                    // Opens the login screen but does not stop the rest of the setup.
                    LoginNavigator.navigateToLogin(this);
                }
            }
            StatisticsUtils.init(this);
            CommonLibApp.getInstance().initLifecycleCallbacks();
            ChooseAreaHolder.getInstance();

            StartupHelper.init(this);
            AdvManager.getInstance().init(this);
            addVipShortcut();
            CommonApiManager.getInstance().loadConfigSwitch(new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleBody((ResponseBody)object);
                }

                @Override
                public void onFail(Throwable error) {

                }

                private void handleBody(ResponseBody responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                        // Both flags become false when their key is absent. A parse or read error
                        // leaves the previous values.
                        CommonLibApp.getInstance().setNeedsRelogin(jsonObject.optBoolean("hideBankCard", false));
                        CommonLibApp.getInstance().setAllowNotifications(jsonObject.optBoolean("mallLocatedVisible", false));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            });
            CommonApiManager.getInstance().loadBarrageConfig(new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleConfig((BarrageConfig) object);
                }

                @Override
                public void onFail(Throwable error) {

                }

                private void handleConfig(BarrageConfig config) {
                    // A missing list keeps the previously selected ids.
                    if(config.showPositionList != null) {
                        CommonLibApp.getInstance().selectedIds = config.showPositionList;
                    }
                }
            });
        }
    }

    /**
     * Sticky, so the last posted event is also delivered right at registration, on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHasUngotVoucherEvent(HasUngetMsgEvent event) {
        installMemberBadgeListener();
    }

    /**
     * Installs the badge listener for the member red point. The null checks cover a destroyed
     * activity (context is cleared in onDestroy) and layouts that never built a member tab.
     */
    private void installMemberBadgeListener() {
        MessageBadgeUtil.setListener(new MessageBadgeUtil.BadgeListener() {
            @Override
            public void showBadge() {
                if (context != null && memberRedPoint != null) {
                    memberRedPoint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideBadge() {
                // Hides the point only when there is no unread member item or accounts are
                // disabled.
                if (context != null && memberRedPoint != null && (!ChatPreferences.hasUnreadMember(MainActivity.this) || !AccountUtils.isEnabled())) {
                    memberRedPoint.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown so that badge callbacks arriving later see null and leave the
        // views alone.
        context = null;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Values outside 0–7 set no content view at all.
     */
    private void setupContentLayout() {
        switch (layoutMode) {
            case 0:
                setContentView(R.layout.activity_main_tab);
                setupTabHost();
                break;
            case 1:
                setContentView(R.layout.activity_main_drawer);
                setupDrawer();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                setContentView(R.layout.activity_main_recyclerview);
                setupRecyclerView();
                break;
            case 7:
                setContentView(R.layout.activity_main_webview);
                setupWebView();
                break;
        }
    }

    private void checkAutoGet() {
        // The supply-chain build skips auto-get entirely. Otherwise AutoGetHelper runs whether the
        // request succeeds or fails.
        if (context.getResources().getBoolean(R.bool.supplyChain)) return;
        CommonApiManager.getInstance().loadAutoGet(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleAutoGet((AutoGet) object);
            }

            @Override
            public void onFail(Throwable error) {
                new AutoGetHelper(MainActivity.this).execute();
            }

            private void handleAutoGet(AutoGet autoGet) {
                if (autoGet.isGet()) {
                    // Marks the member item unread and signals the member red-point listener.
                    ChatPreferences.setUnreadMember(MainActivity.this, true);
                    CommonLibApp.getInstance().notifySecondaryActive();
                }
                new AutoGetHelper(MainActivity.this).execute();
            }
        });
    }

    /**
     * Shows the raw customlayout HTML with an empty base URL. Link clicks are routed through
     * ActionUtil.handleUrl, and LOAD_NO_CACHE makes every load go to the network.
     */
    private void setupWebView() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.ixdelin_app_name);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    return;
                }
                // Set so that onNetworkChanged reloads the page once connectivity returns. The
                // asset page replaces the failed one meanwhile.
                webViewError = true;
                webView.loadUrl("file:///android_asset/404.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return ActionUtil.handleUrl(MainActivity.this, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(context.getString(R.string.ssl_error));
                builder.setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        InputStream ins = this.getResources().openRawResource(R.raw.customlayout);
        String content = StreamUtils.readStream(ins);
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        setupWebChromeClient(webView);
    }

    private void setupWebChromeClient(WebView webView) {
        // Kept in a field so that onActivityResult can forward results to it.
        webChromeClient = new FindPersonFragment(MainActivity.this);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the web layout has set webChromeClient, every result other than the update and
        // video request codes goes to it.
        if (webChromeClient != null && requestCode != UpdateManager.REQUEST_DOWNLOAD && requestCode != 3) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == UpdateManager.REQUEST_DOWNLOAD) {
            UpdateManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 3) {
            if (data == null) {
                return;
            }
            try {
                // Only the first selected path is used.
                ArrayList<String> selectedList = data.getStringArrayListExtra("select_result");
                if (selectedList != null && selectedList.size() > 0) {
                    String selectedPath = selectedList.get(0);
                    File selectedFile = new File(selectedPath);
                    if (selectedFile.exists()) {
                        // 100 * 1024 * 1024 = 104,857,600 bytes. Larger picks only get a toast,
                        // and a path that does not exist is ignored without a message.
                        if (selectedFile.length() > 100 * 1024 * 1024) {
                            ToastUtils2.showToast(context, "视频大小超出限制，建议在100M以内");
                            //发动态视频大小
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("ixdelin.action.goto");
                            intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.feed.send.new"));
                            intent.putExtra("video", selectedPath);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkAppStatus() {
        // The flag keeps checks from overlapping, since every reconnect calls this again. It is
        // cleared 3000 ms after a success or failure, so calls within that window are dropped. For
        // an invalid app it stays set until a dialog button finishes the activity.
        if (statusChecking) {
            return;
        }
        statusChecking = true;
        AppApiManager.getInstance().checkStatus(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleStatus((AppStatus) object);
            }

            @Override
            public void onFail(Throwable error) {
                resetStatusCheckFlag();
            }

            private void handleStatus(AppStatus status) {
                if (status != null && !status.isValid()) {
                    // Not cancelable, so the only way out is one of the buttons, and both finish
                    // the activity.
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.app_invalid_msg)
                            .setPositiveButton(getString(R.string.app_invalid_msg_dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    statusChecking = false;
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.app_invalid_msg_dialog_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    statusChecking = false;
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // A valid status starts the update check and reloads the BBC setting, so that
                    // setting is requested again after every successful check.
                    UpdateManager.getInstance().checkUpdate(0, MainActivity.this);
                    resetStatusCheckFlag();
                    loadBbcSetting();
                }
            }
        });
    }

    private void resetStatusCheckFlag() {
        // Delays the reset by 3000 ms rather than clearing at once, which rate-limits checks that
        // repeated network events trigger.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                statusChecking = false;
            }
        }, 3000);
    }

    /**
     * Modes 2–6 show the modules as a grid or list instead of a tab or drawer.
     */
    private void setupRecyclerView() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.ixdelin_app_name);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = new ModuleAdapter(this, tabModules, layoutMode);
        recyclerView.setAdapter(adapter);
        switch (layoutMode) {
            case 2: {
                // Two columns, with position 0 spanning both. For example, 5 items lay out as rows
                // of 1, 2 and 2.
                final GridLayoutManager manager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(manager);
                recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(this, 12)));
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == 0 ? manager.getSpanCount() : 1;
                    }
                });
                break;
            }
            case 3: {
                // Four equal columns, with no full-width first item.
                final GridLayoutManager manager = new GridLayoutManager(this, 4);
                recyclerView.setLayoutManager(manager);
                recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(this, 8), layoutMode));
                break;
            }
            case 4: {
                // Four columns, with position 0 across the full width: 9 items give 1 + 4 + 4.
                final GridLayoutManager manager = new GridLayoutManager(this, 4);
                recyclerView.setLayoutManager(manager);
                recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(this, 8), layoutMode));
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == 0 ? manager.getSpanCount() : 1;
                    }
                });
                break;
            }
            case 5:
            case 6: {
                // Single column, which makes a plain list. Modes 5 and 6 differ only in what
                // ModuleAdapter does with layoutMode.
                final GridLayoutManager manager = new GridLayoutManager(this, 1);
                recyclerView.setLayoutManager(manager);
                recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(this, 4)));
                break;
            }
        }
    }

    private void showModule(com.ixdelin.mobile.module.common.models.Module module) {
        // Selecting the shown module again only refreshes it. currentModule is updated before the
        // fragment is created, so a failed creation still counts as shown.
        if (currentModule == module) {
            refreshCurrentFragment();
            return;
        } else {
            currentModule = module;
        }
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        final FrameLayout fragmentContainer = findViewById(R.id.fragment_container);

        try {
            // Uses the public no-argument constructor of the class the module names. A missing
            // class or constructor ends in the catch and leaves the container unchanged.
            Fragment fragment = (Fragment) Class.forName(module.getFragmentClassFullName()).getConstructor().newInstance();
            Bundle args = new Bundle();
            // All three branches store the same object under "module". The casts only pick the
            // static type.
            if (module instanceof CustomModule) {
                args.putSerializable("module", (CustomModule) module);
            } else if (module instanceof CmsModule) {
                args.putSerializable("module", (CmsModule) module);
            } else {
                args.putSerializable("module", module);
            }

            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, module.getTag()).commit();

            assert fragmentContainer != null;
            // The toolbar is looked up inside the fragment container, so the lookup and the drawer
            // toggle wiring are deferred until after the current main-thread work.
            fragmentContainer.post(new Runnable() {
                @Override
                public void run() {
                    Toolbar toolbar = fragmentContainer.findViewById(R.id.toolbar);
                    setSupportActionBar(toolbar);
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                            MainActivity.this, drawerLayout, toolbar,
                            R.string.navigation_drawer_open,
                            R.string.navigation_drawer_close);
                    toggle.setDrawerIndicatorEnabled(true);
                    drawerLayout.setDrawerListener(toggle);
                    toggle.syncState();
                }
            });

            updateStatusBar(module.getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when fragment creation failed above.
        if (module.getTag().equals("account")
                && UserManager.getInstance().isLogin(context)
                && getResources().getBoolean(R.bool.ali_auth_login)
                && LoginNavigator.isAliAuthRequired(context)) {
            AliAuthUtils.getInstance(context).login(false, false);
        }
    }

    /**
     * menuItems is built in tabModules order, and the selection listener relies on index i
     * matching in both lists.
     */
    private void setupDrawer() {
        StatusBarUtil.setupDrawer(this, (DrawerLayout) findViewById(R.id.drawer_layout), context.getResources().getColor(R.color.color_primary), 0);
        navigationView = findViewById(R.id.nav_view);
        assert navigationView != null;

        menuItems = new ArrayList<>();
        Menu menu = navigationView.getMenu();
        for (com.ixdelin.mobile.module.common.models.Module module : tabModules) {
            MenuItem menuItem = menu.add(R.id.app_menu_group, 0, module.getOrder(), module.getTitle());
            menuItem.setIcon(module.getDrawableResID());
            menuItems.add(menuItem);
        }

        if (tabModules.size() > 0) {
            showModule(tabModules.get(0));
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                for (int i = 0; i < menuItems.size(); i++) {
                    menuItems.get(i).setChecked(false);
                    // mutate() before changing the colour filter. Drawables from the same resource
                    // share state, so without it the tint would leak to other uses of the icon.
                    menuItems.get(i).getIcon().mutate();
                    menuItems.get(i).getIcon().clearColorFilter();
                    if (menuItems.get(i) == menuItem) {
                        showModule(tabModules.get(i));
                        menuItems.get(i).setChecked(true);
                        menuItems.get(i).getIcon().mutate();
                        menuItems.get(i).getIcon().setColorFilter(getResources().getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
                        // Cart modules also open the cart screen for a logged-in user.
                        if (tabModules.get(i).getModule().equals("pcart") || tabModules.get(i).getModule().equals("mcart")) {
                            if (UserManager.getInstance().isLogin(context)) {
                                LoginNavigator.navigateToCart(context);
                            }
                        } else if (tabModules.get(i).getTag().equals("account")
                                && UserManager.getInstance().isLogin(MainActivity.this.context)
                                && getResources().getBoolean(R.bool.ali_auth_login)
                                && LoginNavigator.isAliAuthRequired(context)) {
                            AliAuthUtils.getInstance(MainActivity.this.context).login(false, false);
                        }
                    }
                }
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        // Matches showModule(tabModules.get(0)) above, so the first item starts highlighted.
        if (menuItems.size() > 0) {
            menuItems.get(0).setChecked(true);
            menuItems.get(0).getIcon().mutate();
            menuItems.get(0).getIcon().setColorFilter(getResources().getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);

        if (isConnected) {
            // Reconnects re-check app status. checkAppStatus itself drops repeats.
            checkAppStatus();
        }
        // Read again from resources. This is the same value as layoutMode.
        int tabMode = getResources().getInteger(R.integer.main_layout);
        if (tabMode == 0 && tabHost != null) {
            try {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment instanceof BaseFragment) {
                            ((BaseFragment) fragment).onNetworkChanged(isConnected);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (tabMode == 7) {
            // Cleared before reload so that a second reconnect event does not reload again unless
            // a new error occurs.
            if (webView != null && webViewError && isConnected) {
                webViewError = false;
                webView.reload();
            }
        }
    }

    private void setupTabHost() {
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);

        // Stays -1 when no tab has the "account" tag.
        int accountTabIndex = -1;
        ArrayList<com.ixdelin.mobile.module.common.models.Module> moreModulesList = new ArrayList<>();

        // At most five tabs are built. With more than five modules, the first four get their own
        // tabs and the rest go into one "more" tab. For example, 7 modules give tabs 0–3 plus
        // "more" holding modules 4, 5 and 6. With exactly five, the list stays empty and module 4
        // becomes an ordinary fifth tab.
        if (tabModules.size() > 5) {
            moreModulesList.addAll(tabModules.subList(4, tabModules.size()));
        }

        for (int i = 0; i < tabModules.size(); i++) {
            final com.ixdelin.mobile.module.common.models.Module module = tabModules.get(i);
            if (i < 4) {
                try {
                    Bundle args = new Bundle();
                    if (module instanceof CustomModule) {
                        args.putSerializable("module", (CustomModule) module);
                    } else if (module instanceof CmsModule) {
                        args.putSerializable("module", (CmsModule) module);
                    } else {
                        args.putSerializable("module", module);
                    }
                    Class fragmentClass = Class.forName(module.getFragmentClassFullName());
                    tabHost.addTab(
                            tabHost.newTabSpec(module.getTag())
                                    .setIndicator(createTabView(module.getDrawableResID(), module.getTitle(), i, module.isHiddenTitle())),
                            fragmentClass, args);
                    if (module.getTag().equals("account")) {
                        accountTabIndex = tabHost.getTabWidget().getTabCount() - 1;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (!moreModulesList.isEmpty()) {

                    Bundle args = new Bundle();
                    args.putSerializable("key", moreModulesList);
                    int moreIndex = 4;
                    tabHost.addTab(tabHost.newTabSpec("more")
                                    .setIndicator(createTabView(R.mipmap.btn_more_normal, getString(R.string.activity_main_tab_more),
                                            moreIndex, getResources().getBoolean(R.bool.tab_mode_hidden_title_more))),
                            MoreTabFragment.class, args);

                    // The "more" tab stands for every remaining module, so the loop stops once it
                    // is added.
                    break;
                } else {
                    try {
                        Bundle args = new Bundle();
                        if (module instanceof CustomModule) {
                            args.putSerializable("module", (CustomModule) module);
                        } else if (module instanceof CmsModule) {
                            args.putSerializable("module", (CmsModule) module);
                        } else {
                            args.putSerializable("module", module);
                        }
                        Class fragmentClass = Class.forName(module.getFragmentClassFullName());
                        tabHost.addTab(
                                tabHost.newTabSpec(module.getTag())
                                        .setIndicator(createTabView(module.getDrawableResID(), module.getTitle(), i, module.isHiddenTitle())),
                                fragmentClass, args);
                        if (module.getTag().equals("account")) {
                            accountTabIndex = i;
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (accountTabIndex != -1) {
            // Replaces the tab's default click. Clicking the already selected account tab does
            // nothing. When auth is required, the switch waits for the auth callback.
            tabHost.getTabWidget().getChildTabViewAt(accountTabIndex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tabHost.getCurrentTabTag().equals("account")) return;
                    if (UserManager.getInstance().isLogin(context)
                            && getResources().getBoolean(R.bool.ali_auth_login)
                            && LoginNavigator.isAliAuthRequired(context)) {
                        AliAuthUtils.getInstance(context).setCallback(new AliAuthUtils.AuthCallback() {
                            @Override
                            public void onAuthorized(String resultToken) {
                                // The tab switch is posted to the UI thread, where tab changes
                                // must run.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tabHost.setCurrentTabByTag("account");
                                    }
                                });
                            }
                        }).login(false, false);
                    } else {
                        tabHost.setCurrentTabByTag("account");
                    }
                }
            });
        }

        // An account tab at index 0 is shown at startup without a click, so auth is started here.
        if (accountTabIndex == 0 && UserManager.getInstance().isLogin(context)
                && getResources().getBoolean(R.bool.ali_auth_login)
                && LoginNavigator.isAliAuthRequired(context)) {
            AliAuthUtils.getInstance(context).login(false, false);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                TabWidget tabWidget = tabHost.getTabWidget();
                // selectedTag holds the tag of the tab just selected, because the
                // current tab has already changed when this listener runs.
                String selectedTag = tabHost.getCurrentTabTag();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    ImageView img = tabWidget.getChildAt(i).findViewById(R.id.tab_img);
                    TextView textView = tabWidget.getChildAt(i).findViewById(R.id.tab_label);
                    Drawable drawable = img.getDrawable();
                    // Re-tints every indicator: the selected one gets the active colour, all
                    // others the normal colour. Opening the im or support tab signals inactive,
                    // which clears its red point.
                    if (tabHost.getCurrentTab() == i) {
                        drawable.setColorFilter(getResources().getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
                        img.setImageDrawable(drawable);
                        textView.setTextColor(getResources().getColor(R.color.tab_bar_fc_active));
                        if (tabWidget.getChildAt(i).findViewById(R.id.tab_red_point) == imRedPoint) {
                            CommonLibApp.getInstance().notifyListenersInactive();
                        } else if (tabWidget.getChildAt(i).findViewById(R.id.tab_red_point) == supportRedPoint) {
                            CommonLibApp.getInstance().notifyHomeInactive();
                        }
                    } else {
                        drawable.clearColorFilter();
                        img.setImageDrawable(drawable);
                        textView.setTextColor(getResources().getColor(R.color.tab_bar_fc_normal));
                    }
                }

                refreshCurrentFragment();

                // Cart tags also open the cart screen for a logged-in user.
                if (selectedTag.equals("bcart") || selectedTag.equals("cart")) {
                    if (UserManager.getInstance().isLogin(context)) {
                        LoginNavigator.navigateToCart(context);
                    }
                }

                // Refreshes the newly selected fragment and adds or removes the status bar views
                // for its tag.
                updateStatusBar(selectedTag);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshCurrentFragment();
    }

    private void addVipShortcut() {
        // Dynamic shortcuts need API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
            String id = null;
            for (ShortcutInfo info : shortcutInfos) {
                if ("vip".equals(info.getId())) {
                    id = info.getId();
                }
            }
            // The shortcut is added only when no dynamic shortcut with id "vip" exists, so
            // repeated launches do not duplicate it.
            if (id == null) {
                Intent vipIntent = new Intent(this, VipActivity.class);
                vipIntent.setAction("ixdelin.action.goto.form.shortcuts");
                List<ShortcutInfo> dynamicShortcuts = Arrays.asList(
                        new ShortcutInfo.Builder(this, "vip")
                                .setShortLabel(getString(R.string.member_code))
                                .setLongLabel(getString(R.string.member_code))
                                .setIcon(Icon.createWithResource(this, R.mipmap.ic_member_card))
                                .setIntent(vipIntent)
                                .build()
                );

                shortcutManager.addDynamicShortcuts(dynamicShortcuts);
            }
        }
    }

    /**
     * Calls onResume() directly on the shown fragment for cart, custom, im and support tags (and
     * mallshop in the drawer), using substring matches. The grid and web layouts have neither
     * tabHost nor navigationView, so nothing happens there.
     */
    private void refreshCurrentFragment() {
        boolean needRefresh = false;
        if (tabHost != null) {
            String tag = tabHost.getCurrentTabTag();
            if (tag.equals("bcart") || tag.equals("cart")) {
                needRefresh = true;
            } else if (tag.contains("custom") || tag.contains("im") || tag.contains("support")) {
                needRefresh = true;
            }
            if (needRefresh) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        } else if (navigationView != null && currentModule != null) {
            String tag = currentModule.getTag();
            if (tag.equals("bcart") || tag.equals("cart")) {
                needRefresh = true;
            } else if (tag.contains("custom") || tag.contains("im") || tag.contains("support") || tag.contains("mallshop")) {
                needRefresh = true;
            }
            if (needRefresh) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }
    }

    private void updateStatusBar(String tag) {

        //判断背后的fragment是否为baseFragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).refreshData();
        }

        // For these tags the extra status-bar views are removed. Removing a view that is not a
        // child has no effect.
        boolean removeStatusBarViews = tag.equals("product") && ProductUtils.isEnabled()
                || tag.equals("business") && AppConfigUtil.isBusinessEnabled()
                || "account".equals(tag)
                || "chainShop".equals(tag);

        if (removeStatusBarViews) {
            ToastUtils2.logDebug("StatusBar main handleStatusbar remove");
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.removeView(statusBarDecorView);
            ((LinearLayout) content.getChildAt(0)).removeView(statusBarInnerView);
        } else if (findViewById(R.id.normal_status_bar_in_decor_id) == null && findViewById(StatusBarUtil.STATUS_BAR_VIEW_ID) != null) {
            ToastUtils2.logDebug("StatusBar main handleStatusbar add");
            // Both views are created once and reused. They share one LayoutParams sized to the
            // status bar height.
            if (statusBarInnerView == null) {
                //content添加一个view
                statusBarInnerView = new View(context);
                statusBarInnerView.setId(R.id.normal_status_bar_in_liner_id);
                statusBarInnerView.setBackgroundColor(getResources().getColor(R.color.color_primary));

                statusBarDecorView = new View(context);
                statusBarDecorView.setId(R.id.normal_status_bar_in_decor_id);
                statusBarDecorView.setBackgroundColor(getResources().getColor(R.color.color_primary));

                //设置params
                statusBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getHeight(context));
            }
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            // The inner bar goes first in the root LinearLayout, and only if the first child is
            // one.
            if (content.getChildAt(0) instanceof LinearLayout) {
                ((LinearLayout) content.getChildAt(0)).addView(statusBarInnerView, 0, statusBarLayoutParams);
            }
            content.addView(statusBarDecorView, statusBarLayoutParams);
        }
    }


    /**
     * Sorts ascending by order. Only the leading run of modules with order below 1000 becomes
     * tabModules, and the loop stops at the first order of 1000 or more. For example, orders 1, 3,
     * 1200, 5 sort to 1, 3, 5, 1200 and give three tabs.
     */
    private void sortModules() {
        Collections.sort(allModules, new Comparator<com.ixdelin.mobile.module.common.models.Module>() {
            @Override
            public int compare(com.ixdelin.mobile.module.common.models.Module lhs, com.ixdelin.mobile.module.common.models.Module rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        // Appends to any existing list rather than replacing it.
        if (tabModules == null) tabModules = new ArrayList<>();
        for (int i = 0; i < allModules.size(); i++) {
            int moduleOrder = allModules.get(i).getOrder();
            if ((moduleOrder < 1000)) {
                tabModules.add(allModules.get(i));
            } else {
                break;
            }
        }
    }

    /**
     * index is the position the tab will take. Before any tab exists getCurrentTab() is -1, so
     * index 0 is drawn as selected. isBigImage comes from the module's isHiddenTitle flag.
     */
    private View createTabView(final int iconResId, String title, final int index, boolean isBigImage) {
        View view;
        if (isBigImage) {
            view = LayoutInflater.from(this).inflate(R.layout.view_home_tab_big_image, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.view_home_tab, null);
        }
        final TextView textView = view.findViewById(R.id.tab_label);

        // If tab is selected or default tab, change the colour of icon and text
        if (tabHost.getCurrentTab() == index || (tabHost.getCurrentTab() == -1 && index == 0)) {
            Drawable drawable = getResources().getDrawable(iconResId);
            drawable.setColorFilter(getResources().getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) view.findViewById(R.id.tab_img)).setImageDrawable(drawable);
            textView.setText(title);
            textView.setTextColor(getResources().getColor(R.color.tab_bar_fc_active));
        } else {
            ((ImageView) view.findViewById(R.id.tab_img)).setImageResource(iconResId);
            textView.setText(title);
        }

        // Which red point a tab gets is decided by its icon resource.
        if (iconResId == R.mipmap.btn_im_normal) {
            imRedPoint = view.findViewById(R.id.tab_red_point);
            if (ChatPreferences.hasUnreadIm(this)) {
                imRedPoint.setVisibility(View.VISIBLE);
            }
            CommonLibApp.getInstance().registerListener(getClass().getSimpleName(), new CommonLibApp.StateListener() {
                @Override
                public void onStateChanged(boolean active) {
                    // Active while another tab is shown turns the point on. Active while this tab
                    // is shown just marks the items read.
                    if (active) {
                        if (tabModules.get(tabHost.getCurrentTab()).getDrawableResID() != R.mipmap.btn_im_normal) {
                            imRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            ChatPreferences.setUnreadIm(MainActivity.this, false);
                        }
                    } else {
                        ChatPreferences.setUnreadIm(MainActivity.this, false);
                        imRedPoint.setVisibility(View.GONE);
                    }
                }
            });
        } else if (iconResId == R.mipmap.btn_support_normal) {
            supportRedPoint = view.findViewById(R.id.tab_red_point);
            if (ChatPreferences.hasUnreadSupport(this)) {
                supportRedPoint.setVisibility(View.VISIBLE);
            }
            CommonLibApp.getInstance().setHomeListener(new CommonLibApp.StateListener() {
                @Override
                public void onStateChanged(boolean active) {
                    if (active) {
                        if (tabModules.get(tabHost.getCurrentTab()).getDrawableResID() != R.mipmap.btn_support_normal) {
                            supportRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            ChatPreferences.setUnreadSupport(MainActivity.this, false);
                        }
                    } else {
                        ChatPreferences.setUnreadSupport(MainActivity.this, false);
                        supportRedPoint.setVisibility(View.GONE);
                    }
                }
            });
        } else if (iconResId == R.mipmap.btn_member_normal) {
            memberRedPoint = view.findViewById(R.id.tab_red_point);
            if (ChatPreferences.hasUnreadMember(this) && AccountUtils.isEnabled()) {
                memberRedPoint.setVisibility(View.VISIBLE);
            }
            CommonLibApp.getInstance().setSecondaryListener(new CommonLibApp.StateListener() {
                @Override
                public void onStateChanged(boolean active) {
                    // Here the inactive path re-installs the badge listener through
                    // installMemberBadgeListener instead of hiding the point directly.
                    if (active && AccountUtils.isEnabled()) {
                        if (tabModules.get(tabHost.getCurrentTab()).getDrawableResID() != R.mipmap.btn_member_normal) {
                            memberRedPoint.setVisibility(View.VISIBLE);
                        } else {
                            ChatPreferences.setUnreadMember(MainActivity.this, false);
                        }
                    } else {
                        ChatPreferences.setUnreadMember(MainActivity.this, false);
                        installMemberBadgeListener();
                    }
                }
            });
        } else if (iconResId == R.mipmap.btn_more_normal) {
            // This red point is registered as the shared overlay that updateRedPointVisibility
            // shows.
            View redPoint = view.findViewById(R.id.tab_red_point);
            CommonLibApp.getInstance().setOverlayView(redPoint);
            CommonLibApp.getInstance().registerListener("more point", new CommonLibApp.StateListener() {
                @Override
                public void onStateChanged(boolean active) {
                    if (active) {
                        updateRedPointVisibility();
                    }
                }
            });

            updateRedPointVisibility();
        }
        return view;
    }

    private void updateRedPointVisibility() {
        // A null red-point field means that module got no tab view of its own. If its resource
        // order is below 1001 and it has unread items, the shared overlay on the "more" tab is
        // shown. This method only ever shows the overlay and never hides it.
        if (imRedPoint == null && getResources().getInteger(R.integer.im) < 1001 && ChatPreferences.hasUnreadIm(getApplicationContext())
                || supportRedPoint == null && getResources().getInteger(R.integer.support) < 1001 && ChatPreferences.hasUnreadSupport(getApplicationContext())
                || memberRedPoint == null && getResources().getInteger(R.integer.account) < 1001 && AccountUtils.isEnabled() && ChatPreferences.hasUnreadMember(getApplicationContext())) {
            CommonLibApp.getInstance().getOverlayView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // In the drawer layout, back closes an open drawer first.
        switch (layoutMode) {
            case 0:
                handleExitPress();
                break;
            case 1:
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    handleExitPress();
                }
                break;
            default:
                handleExitPress();
                break;
        }
    }

    private void handleExitPress() {
        // Two presses within 2000 ms leave. For example, presses at 0 and 1500 ms exit, while a
        // press at 2500 ms only shows the toast again.
        long timeout = 2000;
        if (System.currentTimeMillis() - lastBackPressTime < timeout) {
            super.onBackPressed();
            // After leaving, the selected tab's highlight is cleared.
            if (tabHost != null) {
                TabWidget tabWidget = tabHost.getTabWidget();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    if (tabHost.getCurrentTab() == i) {
                        ImageView img = tabWidget.getChildAt(i).findViewById(R.id.tab_img);
                        Drawable drawable = img.getDrawable();
                        drawable.clearColorFilter();
                        img.setImageDrawable(drawable);
                        TextView textView = tabWidget.getChildAt(i).findViewById(R.id.tab_label);
                        textView.setTextColor(getResources().getColor(R.color.tab_bar_fc_normal));
                    }
                }
            }
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils2.showToast(this, R.string.exit);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only the tab (0) and drawer (1) layouts host fragments here. In those, a visible
        // fragment whose simple class name is "AccountFragment" starts the activity, so the result
        // is delivered to that fragment.
        if (layoutMode > 1) {
            super.startActivityForResult(intent, requestCode);
            return;
        }

        if (getSupportFragmentManager().getFragments() == null) {
            super.startActivityForResult(intent, requestCode);
            return;
        }

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                if (fragment.getClass().getSimpleName().equals("AccountFragment")) {
                    fragment.startActivityForResult(intent, requestCode);
                    return;
                }
            }
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent with "close" set finishes the activity.
        boolean closeActivity = intent.getBooleanExtra("close", false);
        if (closeActivity) {
            finish();
        }
        int position = intent.getIntExtra("page_position", 0);
        if (tabHost != null) {
            // page_position defaults to 0. In tab mode, positions of 5 or more fall back to tab 0.
            tabHost.setCurrentTab(position >= 5 ? 0 : position);
        } else if (navigationView != null) {
            // In the drawer, position indexes both allModules and menuItems.
            showModule(allModules.get(position));
            for (int i = 0; i < menuItems.size(); i++) {
                menuItems.get(i).setChecked(false);
                menuItems.get(i).getIcon().mutate();
                menuItems.get(i).getIcon().clearColorFilter();
            }
            menuItems.get(position).setChecked(true);
            menuItems.get(position).getIcon().mutate();
            menuItems.get(position).getIcon().setColorFilter(getResources().getColor(R.color.tab_bar_fc_active), PorterDuff.Mode.SRC_ATOP);
            navigationView.setCheckedItem(menuItems.get(position));
        }
    }

    private void loadBbcSetting() {
        CommonApiManager.getInstance().loadBbcPlatformSettings(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSetting((BBCSetting)object);
            }

            @Override
            public void onFail(Throwable error) {

            }

            private void handleSetting(BBCSetting bbcSetting) {
                // A null setting leaves CommonLibApp.STATUS_DEFAULT as it was.
                if (bbcSetting != null) {
                    CommonLibApp.STATUS_DEFAULT = bbcSetting.getBbc_layout_style();
                }
            }
        });
    }

    private void loadSmsSetting() {
        CommonApiManager.getInstance().loadSmsSetting(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleBody((ResponseBody)object);
            }

            @Override
            public void onFail(Throwable error) {

            }

            private void handleBody(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    // optInt gives 0 when "value" is absent. The number is stored under key
                    // "smsSetting" in prefs "custom", and any error leaves the stored value
                    // unchanged.
                    int map = jsonObject.optInt("value");
                    PrefUtil.putInt(MainActivity.this, "custom", "smsSetting", map);
                }catch (Exception e) {

                }
            }
        });
    }

    private void loadMemberSettings() {
        CommonApiManager.getInstance().loadMemberLevelConfig(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleBody((ResponseBody)object);
            }

            @Override
            public void onFail(Throwable error) {

            }

            private void handleBody(ResponseBody responseBody) {
                if(responseBody != null) {
                    try {
                        // getBoolean throws when a key is missing. If only the first key is
                        // present, the first flag is applied and the second is not.
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        CommonLibApp.getInstance().setSplashShown(jsonObject.getBoolean("memberLevelEquity"));
                        CommonLibApp.getInstance().setFirstLaunch(jsonObject.getBoolean("memberLevelBgPersonalized"));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        });
    }

}
