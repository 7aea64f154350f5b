package com.ixdelin.mobile.module.common.models;

/**
 * A product kept in the application's in-memory product cache.
 */
public class CachedProduct {
}
