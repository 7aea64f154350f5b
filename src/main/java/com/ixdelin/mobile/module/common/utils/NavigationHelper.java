package com.ixdelin.mobile.module.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tianma.yigou.R;

/**
 * Opens the screen of a shared item (product, mall, article, group buy, gamble) by its app link or
 * class name, so that the modules that show shares do not depend on the modules that own the
 * screens; a web page goes to the web page screen. A screen that this app leaves out shows a toast.
 */
public class NavigationHelper {

    public static void openProduct(Context context, String id) {
        open(context, new Intent(ActionUtil.ACTION_GOTO, link(context, "module.product.detail")).putExtra("id", id));
    }

    public static void openGroupProduct(Context context, String id, String groupId) {
        open(context, new Intent(ActionUtil.ACTION_GOTO, link(context, "module.product.detail")).putExtra("id", id).putExtra("groupId", groupId));
    }

    public static void openGamble(Context context, String id) {
        open(context, new Intent(ActionUtil.ACTION_GOTO, link(context, "module.gamble.detail")).putExtra("id", id));
    }

    public static void openMallProduct(Context context, String id) {
        open(context, new Intent().setClassName(context, "com.ixdelin.mobile.module.business.activities.ProductDetailActivity").putExtra("id", id));
    }

    public static void openMall(Context context, String id) {
        open(context, new Intent(ActionUtil.ACTION_GOTO, link(context, "module.business.shop")).putExtra("id", id));
    }

    public static void openArticle(Context context, String id, String title) {
        open(context, new Intent().setClassName(context, "com.ixdelin.mobile.module.cms.activities.CmsDetailActivity").putExtra("id", id).putExtra("title", title));
    }

    public static void openWebPage(Context context, String url) {
        ActionUtil.openUrl(context, url);
    }

    private static Uri link(Context context, String key) {
        return Uri.parse(context.getString(R.string.app_id) + "://" + key);
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils2.showToast(context, R.string.toast_module_not_available);
        }
    }
}
