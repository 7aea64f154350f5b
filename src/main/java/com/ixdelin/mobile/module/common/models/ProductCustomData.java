package com.ixdelin.mobile.module.common.models;

/**
 * A product's custom fields.
 */
public class ProductCustomData {
}
