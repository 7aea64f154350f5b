package com.ixdelin.mobile.module.business.models;

/**
 * A product the member has bought before.
 */
public class MyBought {
}
