package com.ixdelin.mobile.module.business.fragments;

/**
 * The mall home page laid out as its shops (home page type 2): the shop directory.
 */
public class ShopHomeFragment extends ShopListFragment {
}
