package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A reservation service item that can be booked: its shop, name and picture, status (0 closed),
 * type, how its time is chosen (a day and time, a span of days) and the days and hours it is valid.
 */
public class ReserveItem implements Serializable {
    private String id;
    private String mallId;
    private String name;
    private String pic;
    private int status;
    private int type;
    private int reserveTimeType;
    private boolean supportReserveDelay;
    private int delayDays;
    private java.util.List<String> reserveDuration;
    private DurationDay reserveDurationDay;
    private DurationDay reserveDurationDayTime;
    private String validDate;
    private String validTime;
    private String originValidTime;
    private long price;
    private String desc;

    public String getId() {
        return id;
    }

    public String getMallId() {
        return mallId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getReserveTimeType() {
        return reserveTimeType;
    }

    public boolean isSupportReserveDelay() {
        return supportReserveDelay;
    }

    public int getDelayDays() {
        return delayDays;
    }

    public java.util.List<String> getReserveDuration() {
        return reserveDuration;
    }

    public DurationDay getReserveDurationDay() {
        return reserveDurationDay;
    }

    public DurationDay getReserveDurationDayTime() {
        return reserveDurationDayTime;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getValidTime() {
        return validTime;
    }

    public String getOriginValidTime() {
        return originValidTime;
    }

    /** The price of one booking, in cents. */
    public long getPrice() {
        return price;
    }

    /** The description, as HTML. */
    public String getDesc() {
        return desc;
    }

    /** A span of days that can be booked, as "yyyy-MM-dd" dates. */
    public static class DurationDay implements Serializable {
        private String startDate;
        private String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
