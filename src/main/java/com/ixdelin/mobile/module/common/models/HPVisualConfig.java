package com.ixdelin.mobile.module.common.models;

/**
 * The visual layout of the B2C home page, from GET visualManagement.
 */
public class HPVisualConfig {
}
