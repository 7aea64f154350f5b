package com.ixdelin.mobile.module.common.models;

/**
 * The points balance setting, from GET settings/getIntegralBalance.
 */
public class Integral {
}
