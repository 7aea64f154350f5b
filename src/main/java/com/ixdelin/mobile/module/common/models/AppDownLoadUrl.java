package com.ixdelin.mobile.module.common.models;

/**
 * app 下载地址
 */

public class AppDownLoadUrl {
    /**
     * Public fields with no accessors. Either URL stays null when not supplied.
     */
    public String url;//下载地址
    public String apk_url;//apk下载地址
}
