package com.ixdelin.mobile.module.common.models;

/**
 * A country or region with its phone dialing code, one row of GET tool/getSMS.
 */
public class CountryArea {
}
