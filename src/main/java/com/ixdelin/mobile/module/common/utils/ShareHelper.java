package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.ShareContent;

/**
 * Sharing and the H5 address shared links point to. The H5 host is the app's own domain (cName,
 * kept in the preferences file "share") when the platform has one, else the host of the platform
 * server. No WeChat SDK is part of this build, so content is shared through the system share sheet.
 */
public class ShareHelper {

    private static final String FILE = "share";
    private static final String KEY_DOMAIN = "domain";

    /**
     * Refreshes the stored domain from the platform.
     */
    public static void init(Context context) {
        final Context appContext = context.getApplicationContext();
        CommonApiManager.getInstance().loadDomain(new ApiCallbacks.ApiCallback<Domain>() {
            @Override
            public void onSuccess(Domain domain) {
                if (domain != null && !TextUtils.isEmpty(domain.getcName())) {
                    setDomain(appContext, domain.getcName());
                } else {
                    resetDomain(appContext);
                }
            }

            @Override
            public void onFail(Throwable error) {
                DebugLog.debug("share domain: " + error.getMessage());
            }
        });
    }

    public static void setDomain(Context context, String cName) {
        PrefUtil.putString(context, FILE, KEY_DOMAIN, cName);
    }

    public static void resetDomain(Context context) {
        PrefUtil.remove(context, FILE, KEY_DOMAIN);
    }

    /**
     * The H5 base without a trailing "/", e.g. "https://shop.example.com"; a domain given without
     * scheme gets https.
     */
    public static String getBaseUrl(Context context) {
        String domain = PrefUtil.getString(context, FILE, KEY_DOMAIN, "");
        if (!TextUtils.isEmpty(domain)) {
            return ImageUrlUtils.formatUrl(domain.contains("://") ? domain : "https://" + domain);
        }
        String server = CommonLibApp.getInstance().getBaseUrl();
        int hostEnd = server.indexOf('/', server.indexOf("://") + 3);
        return hostEnd > 0 ? server.substring(0, hostEnd) : ImageUrlUtils.formatUrl(server);
    }

    /**
     * A share setting of the build, a string resource named key (e.g. the mini-program page of a
     * share); defValue when the build has none.
     */
    public static String getShareConfig(Context context, String key, String defValue) {
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return resId == 0 ? defValue : context.getString(resId);
    }

    /**
     * Opens the system share sheet with the title, description and link as text.
     * miniProgram asks WeChat for its mini-program card, which the share sheet has no form for.
     */
    public static void share(Context context, ShareContent content, boolean miniProgram) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{content.getTitle(), content.getDesc(), content.getShareUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, content.getTitle());
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static String getShareBaseUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getShareUrl(Context context) {
        return getBaseUrl(context);
    }

    /**
     * A mini-program page with the H5 path it shows, e.g. "/pages/x/index?path=mall%2Fproduct%2F1".
     */
    public static String buildMiniProgramPath(Context context, String page, String path) {
        return page + "?path=" + android.net.Uri.encode(path);
    }

    /**
     * A mini-program page with its parameters, e.g. "product_bbc_detail_index?productId=1".
     */
    public static String buildMiniProgramPath(Context context, String page, java.util.Map<String, String> params) {
        android.net.Uri.Builder query = new android.net.Uri.Builder();
        for (java.util.Map.Entry<String, String> param : params.entrySet()) {
            query.appendQueryParameter(param.getKey(), param.getValue());
        }
        return page + query.build().toString();
    }

    public static String getMiniProgramPath(Context context, String page, String path) {
        return buildMiniProgramPath(context, page, path);
    }

    public static String getMiniProgramPath(Context context, String page, java.util.Map<String, String> params) {
        return buildMiniProgramPath(context, page, params);
    }

    public static String getMiniProgramPathByKey(Context context, String key, java.util.Map<String, String> params) {
        return buildMiniProgramPath(context, key, params);
    }

    /**
     * Shares content, as a mini-program card when it names a mini-program page.
     */
    public static void share(Context context, ShareContent content) {
        share(context, content, !TextUtils.isEmpty(content.getMiniProgramPath()));
    }

    /** The host of the H5 base, e.g. "shop.example.com". */
    public static String getHost(Context context) {
        String base = getBaseUrl(context);
        String host = android.net.Uri.parse(base).getHost();
        return host == null ? base : host;
    }
}
