package com.ixdelin.mobile.module.common.models;

/**
 * The body of a favorite to add.
 */
public class FavorPost {
    private int favorObjectId;
    private int type;
    private String remark;

    /**
     * favorObjectId is the id of what is kept (a product, shop, reservation...), type what kind it
     * is (4 a mall product).
     */
    public FavorPost(int favorObjectId, int type, String remark) {
        this.favorObjectId = favorObjectId;
        this.type = type;
        this.remark = remark;
    }
}
