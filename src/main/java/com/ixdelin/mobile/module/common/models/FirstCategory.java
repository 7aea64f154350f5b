package com.ixdelin.mobile.module.common.models;

/**
 * A top-level category of the category lists (GET category/simplifyClient and
 * mallPlatformCategory/simplify).
 */
public class FirstCategory {
}
