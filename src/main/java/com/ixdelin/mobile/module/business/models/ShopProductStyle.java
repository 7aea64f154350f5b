/*
 * Annotation kept only in source, with no members; it has no effect at run time.
 */
package com.ixdelin.mobile.module.business.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShopProductStyle {
}
