// Stand-in for the MaxLeap social SDK (not served): the WeChat provider; the listener of the share in progress, told its end by WXEntryActivity.
package com.maxleap.social.thirdparty.auth;

import com.maxleap.social.EventListener;

public class WechatAuthProvider {
    public static EventListener eventListener;
}
