package com.ixdelin.mobile.module.common.models;

/**
 * The answer to adding a favorite.
 */
public class FavorAddResponse {
    private String id;

    /**
     * The id of the favorite added, to remove it by.
     */
    public String getId() {
        return id;
    }
}
