package com.ixdelin.mobile.module.common.models;

/**
 * The copyright line configured for the app, from GET config/advanced/copyright.
 */
public class Copyright {
}
