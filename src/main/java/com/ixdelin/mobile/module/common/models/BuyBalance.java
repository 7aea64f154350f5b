package com.ixdelin.mobile.module.common.models;

/**
 * A points package that can be bought, one row of GET integralProduct.
 */
public class BuyBalance {
}
