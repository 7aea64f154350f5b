package com.ixdelin.mobile.module.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.activities.WebViewNormalActivity;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.CustomModule;
import com.ixdelin.mobile.module.common.models.Module;
import com.tianma.yigou.R;

import java.util.ArrayList;

/**
 * Routes links to screens, and builds the module list of the main screen from the module
 * switches in resources (R.integer.KEY: below 1001 the module is on, below 1000 it is a tab).
 */
public class ActionUtil {

    public static final String ACTION_GOTO = "ixdelin.action.goto";

    /** Module key and the fragment that shows it. */
    private static final String[][] MODULES = {
            {"business", "com.ixdelin.mobile.module.business.fragments.BusinessFragment"},
            {"bcategory", "com.ixdelin.mobile.module.business.fragments.BusinessProductCategoryFragment"},
            {"bcart", "com.ixdelin.mobile.module.business.fragments.CartFragment"},
            {"border", "com.ixdelin.mobile.module.business.fragments.OrderFragment"},
            {"bshop", "com.ixdelin.mobile.module.business.fragments.ShopListFragment"},
            {"shop", "com.ixdelin.mobile.module.business.fragments.chainstores.ChainStoreRootFragment"},
            {"reserve", "com.ixdelin.mobile.module.reverse.fragments.ReserveFragment"},
            {"cashier", "com.ixdelin.mobile.module.cashier.fragments.CashierFragment"},
            {"store", "com.ixdelin.mobile.module.store.fragments.StoreFragment"},
            {"support", "com.ixdelin.mobile.module.support.fragments.SupportFragment"},
            {"feed", "com.ixdelin.mobile.module.feed.fragments.FeedFragment"},
            {"circle", "com.ixdelin.mobile.module.circle.fragments.CircleFragment"},
            {"cms", "com.ixdelin.mobile.module.cms.fragments.CmsFragment"},
            {"formset", "com.ixdelin.mobile.module.formset.fragments.FormsetFragment"},
            {"account", "com.ixdelin.mobile.module.account.fragments.AccountFragment"},
    };

    public static ArrayList<Module> loadModules(Context context) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        ArrayList<Module> modules = new ArrayList<>();
        for (String[] entry : MODULES) {
            String key = entry[0];
            int orderId = res.getIdentifier(key, "integer", pkg);
            int order = orderId == 0 ? 1001 : res.getInteger(orderId);
            if (order >= 1001) {
                continue;
            }
            String title = text(context, "activity_main_tab_" + key, key);
            String navTitle = text(context, "activity_main_nav_" + key, title);
            int icon = res.getIdentifier("account".equals(key) ? "btn_member_normal" : "btn_" + key + "_normal", "mipmap", pkg);
            int hiddenId = res.getIdentifier("hidden_nav_title_" + key, "bool", pkg);
            boolean hidden = hiddenId != 0 && res.getBoolean(hiddenId);
            if ("cms".equals(key)) {
                modules.add(new CmsModule(key, title, navTitle, order, icon, entry[1], hidden));
            } else if ("formset".equals(key)) {
                modules.add(new CustomModule(key, title, navTitle, order, icon, entry[1], hidden));
            } else {
                modules.add(new Module(key, title, navTitle, order, icon, entry[1], hidden));
            }
        }
        return modules;
    }

    private static String text(Context context, String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? fallback : context.getString(id);
    }

    /**
     * App links (app_id://module.x.y) open the screen that declares them, web links open in the
     * web page screen, other schemes go to the system. Returns whether the link was handled.
     */
    public static boolean handleUrl(Context context, String url) {
        return handleUrl(context, url, (String) null);
    }

    /** As handleUrl(Context, String); a web page shows title (or its own title when null). */
    public static boolean handleUrl(Context context, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent;
        if (url.startsWith(context.getString(R.string.app_id) + "://")) {
            intent = new Intent(ACTION_GOTO, Uri.parse(url));
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(context, WebViewNormalActivity.class).putExtra("url", url)
                    .putExtra("intent_key_title", title);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return start(context, intent);
    }

    /** Starts the screen of intent (from any context); returns false when no screen takes it. */
    public static boolean start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** As handleUrl; when needLogin and nobody is signed in, opens sign-in instead. */
    public static boolean handleUrl(Context context, String url, boolean needLogin) {
        if (needLogin && !UserManager.getInstance().isLogin(context)) {
            LoginNavigator.openLogin(context);
            return true;
        }
        return handleUrl(context, url);
    }

    /** args: the url and the page title. */
    public static boolean handleUrlWithTitle(Context context, String[] args) {
        return handleUrl(context, args[0], args.length > 1 ? args[1] : null);
    }

    public static void openUrl(Context context, String url) {
        handleUrl(context, url);
    }

    public static void openUrl(Context context, String url, String title) {
        handleUrl(context, url, title);
    }

    public static void openLink(Context context, String url, String title) {
        handleUrl(context, url, title);
    }

    /** A banner or area jump: its link, titled with the banner's name. */
    public static void handleJump(Context context, String jumpUrl, String name) {
        handleUrl(context, jumpUrl, name);
    }

    /** Opens the page a paid order calls back to, titled with message. */
    public static void handleCallbackUrl(Context context, String callbackUrl, String message) {
        handleUrl(context, callbackUrl, message);
    }

    /** A WeChat message extension or mini-program answer: a link is opened, other text is shown. */
    public static void handleAction(Context context, String action) {
        if (!handleUrl(context, action) && !TextUtils.isEmpty(action)) {
            ToastUtils2.showToast(context, action);
        }
    }
}
