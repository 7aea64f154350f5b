package com.ixdelin.mobile.module.business.models;

/**
 * A product tag of the mall (product/tagGroup).
 */
public class ProductTag {
}
