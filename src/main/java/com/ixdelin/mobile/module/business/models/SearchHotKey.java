package com.ixdelin.mobile.module.business.models;

/**
 * A hot search word offered on the search screen.
 */
public class SearchHotKey {
}
