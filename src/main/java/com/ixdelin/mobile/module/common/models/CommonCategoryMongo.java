package com.ixdelin.mobile.module.common.models;

/**
 * A multi-level shop category of the BBC mall, from GET malls/multi/category/{objectId}/client.
 */
public class CommonCategoryMongo {
}
