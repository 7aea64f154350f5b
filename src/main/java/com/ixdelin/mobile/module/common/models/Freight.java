package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The freight template of a product.
 */
public class Freight implements Serializable {
}
