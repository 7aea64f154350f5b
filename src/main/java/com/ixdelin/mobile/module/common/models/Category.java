package com.ixdelin.mobile.module.common.models;

/**
 * A product category with its sub-categories, from GET category/{id} and the mall variants.
 */
public class Category {
}
