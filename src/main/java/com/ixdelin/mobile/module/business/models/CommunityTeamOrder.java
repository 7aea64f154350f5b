/*
 * A public-field record of one community group order line: the mall, the delivery point, and the
 * product with its custom attribute, price, count and gift flag.
 */
package com.ixdelin.mobile.module.business.models;

public class CommunityTeamOrder {
    public String mallId;
    public String mallName;
    public String deliveryPointId;
    public String deliveryPointName;
    public String deliveryPointAddress;

    public String productTitle;
    public String productIcon;
    public long productId;
    public String customAttrKey;
    public String customAttrInfo;
    /**
     * The price is a whole-number long, not a decimal.
     */
    public long price;
    public int count;
    public boolean gift;
}
