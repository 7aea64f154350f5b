package com.ixdelin.mobile.module.common.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.listeners.CertificationListener;
import com.ixdelin.mobile.module.common.models.Certification;
import com.ixdelin.mobile.module.common.utils.ActionUtil;

/**
 * The object web pages reach as "android_bridge": a page asks the app to open a link through
 * android_bridge.openUrl(url). Also fits rich-text HTML to the phone's width.
 */
public class JsBridge {

    private final Context context;
    private CertificationListener certificationListener;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openUrl(String url) {
        ActionUtil.handleUrl(context, url);
    }

    public void setCertificationListener(CertificationListener listener) {
        this.certificationListener = listener;
    }

    /** The captcha page hands its result here as JSON ({data: {code, token, sessionId}}). */
    @JavascriptInterface
    public void certificationResult(String json) {
        if (certificationListener != null) {
            certificationListener.onResult(CommonLibApp.getInstance().getGson().fromJson(json, Certification.class));
        }
    }

    /** Images and tables of the content no wider than the screen. */
    public static String formatContent(String content) {
        return content == null ? "" : content.replaceAll("<img(?![^>]*max-width)", "<img style=\"max-width:100%;height:auto\"")
                .replaceAll("<table(?![^>]*max-width)", "<table style=\"max-width:100%\"");
    }

    public static String prepareHtml(String content) {
        return formatContent(content);
    }

    /** Rich text that was stored escaped ("&lt;p&gt;") as HTML again. */
    public static String adaptHtml(String content) {
        return content.contains("&lt;") ? content.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : content;
    }
}
