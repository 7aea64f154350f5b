package com.ixdelin.mobile.module.business.models;

/**
 * A banner of a shop home page.
 */
public class ShopBanner {
}
