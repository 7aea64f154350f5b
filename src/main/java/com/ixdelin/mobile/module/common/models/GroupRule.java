package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The group-buy rule of a product.
 */
public class GroupRule implements Serializable {
}
