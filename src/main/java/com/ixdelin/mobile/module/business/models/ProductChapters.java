package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * The chapter list of a paid-knowledge product (mallProducts/knowledge/findChapters/...). Its
 * only reader, the chapter list fragment, is not in the tree, so no member is read yet.
 */
public class ProductChapters implements Serializable {
}
