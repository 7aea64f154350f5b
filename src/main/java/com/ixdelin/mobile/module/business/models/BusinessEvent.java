/*
 * Holder for business-module event types. Its OnCommunityChoosedEvent wraps one DeliveryPoint,
 * which is set in the constructor and can only be read afterwards, so every receiver sees the
 * point the event was created with.
 */
package com.ixdelin.mobile.module.business.models;

public class BusinessEvent {

    public static class OnCommunityChoosedEvent {

        private DeliveryPoint deliveryPoint;

        public OnCommunityChoosedEvent(DeliveryPoint deliveryPoint) {
            this.deliveryPoint = deliveryPoint;
        }

        public DeliveryPoint getDeliveryPoint() {
            return deliveryPoint;
        }
    }

}
