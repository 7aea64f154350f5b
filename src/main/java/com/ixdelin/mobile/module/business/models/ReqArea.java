package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * The body of a home page request (mall/homePage/client/index/visualable[/zone]): the blocks the
 * visual config lists, and where the member is.
 */
public class ReqArea {

    private List<ReqItem> requestList;
    private double latitude;
    private double longitude;
    private String zoneCodeId;

    public void setRequestList(List<ReqItem> requestList) {
        this.requestList = requestList;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getZoneCodeId() {
        return zoneCodeId;
    }

    public void setZoneCodeId(String zoneCodeId) {
        this.zoneCodeId = zoneCodeId;
    }

    /** One block asked for: its type and key, the advert style and whether flash sales show by period. */
    public static class ReqItem {
        private int type;
        private String key;
        private Integer style;
        private Integer panicMode;

        public void setType(int type) {
            this.type = type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setPanicMode(int panicMode) {
            this.panicMode = panicMode;
        }
    }
}
