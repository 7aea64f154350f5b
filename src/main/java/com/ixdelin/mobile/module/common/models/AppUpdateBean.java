/*
 * Holds an update record in public fields: version strings, release, force and status values, long
 * timestamps, and download links in an AppDownLoadUrl.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * app升级通讯bean
 */

public class AppUpdateBean {
    public long createdAt;
    public boolean release;
    public int status;
    public long updatedAt;
    public int id;
    public int userId;
    public boolean force;
    public long expiredAt;
    public String trace;
    public String version;//版本号
    public String versionCode;
    public AppDownLoadUrl downloads;//下载地址
    public int platform;

    public String localApkPath;//本地安装包路径
}
