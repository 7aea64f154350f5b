/*
 * An Area that also carries one chosen DeliveryPoint, which stays null until setDeliveryPoint is
 * called; AREA_KEY is a fixed public string key.
 */
package com.ixdelin.mobile.module.business.models;

public class CommunityChooseArea  extends Area{
    public final static String AREA_KEY = "community_choose_area";
    private DeliveryPoint deliveryPoint;

    public DeliveryPoint getDeliveryPoint() {
        return deliveryPoint;
    }

    public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
        this.deliveryPoint = deliveryPoint;
    }

}
