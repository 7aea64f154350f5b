package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.io.Serializable;
import java.util.List;

/**
 * A community pick-up point that group-buy orders are delivered to. Serializable, so it can travel
 * in an intent extra.
 */
public class DeliveryPoint implements Serializable {
    private String objectId;
    private String name;
    private String mallId;
    private TimeScope timeScope;
    private String serverPhone;
    private String memberIcon;
    private double distance;
    private String address;

    /**
     * The pick-up days and time slots of the point; timeType 1 counts a slot from its start,
     * otherwise from its end.
     */
    public static class TimeScope implements Serializable {
        private int timeType;
        private List<MallScopeBase.DayTime> timeConfig;

        public int getTimeType() {
            return timeType;
        }

        public List<MallScopeBase.DayTime> getTimeConfig() {
            return timeConfig;
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getMallId() {
        return mallId;
    }

    public TimeScope getTimeScope() {
        return timeScope;
    }

    /** The phone of the point's keeper. */
    public String getServerPhone() {
        return serverPhone;
    }

    /** The keeper's picture. */
    public String getMemberIcon() {
        return memberIcon;
    }

    /** How far the point is from the member, in km. */
    public double getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }
}
