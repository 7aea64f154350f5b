package com.ixdelin.mobile.module.common.models;

/**
 * The third-party pay channels enabled for the app, from GET maxpay/channel/thirdparty.
 */
public class ThridPayList {
}
