package com.ixdelin.mobile.module.common.models;

/**
 * A reservation category, from GET mall/reserves/category/client/{id} and the platform variants.
 */
public class ReserveCategory {
}
