package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The pre-sale settings of a product.
 */
public class PreSell implements Serializable {
}
