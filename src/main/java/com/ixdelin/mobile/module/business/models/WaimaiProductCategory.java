package com.ixdelin.mobile.module.business.models;

/**
 * A takeaway shop's category with its products (mallCategory/products/client/{mallId}).
 */
public class WaimaiProductCategory {
}
