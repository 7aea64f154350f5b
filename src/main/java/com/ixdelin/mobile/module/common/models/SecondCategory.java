package com.ixdelin.mobile.module.common.models;

/**
 * A category with its second level, from GET category/client/simple/{id} and the BBC variant.
 */
public class SecondCategory {
}
