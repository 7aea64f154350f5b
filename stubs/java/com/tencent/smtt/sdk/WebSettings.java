// Stand-in for Tencent X5 (TBS): its settings are the system WebView's (this class only names their constants).
package com.tencent.smtt.sdk;

public abstract class WebSettings extends android.webkit.WebSettings {
}
