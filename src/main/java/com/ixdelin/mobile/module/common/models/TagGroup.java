package com.ixdelin.mobile.module.common.models;

/**
 * A group of product tags, one row of GET product/tagGroup/allGroup.
 */
public class TagGroup {
}
