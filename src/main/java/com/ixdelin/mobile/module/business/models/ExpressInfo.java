package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * A parcel's tracking as the tracking service answers it: carrier code (com), parcel number (nu),
 * state 0 in transit, 1 picked up, 2 trouble, 3 delivered, 4 returned; data the steps, newest first.
 */
public class ExpressInfo {
    private String com;
    private String nu;
    private int state;
    private List<Step> data;

    public String getCom() {
        return com;
    }

    public String getNu() {
        return nu;
    }

    public int getState() {
        return state;
    }

    public List<Step> getData() {
        return data;
    }

    /** One tracking step: when (time) and what happened (context). */
    public static class Step {
        private String time;
        private String context;

        public String getTime() {
            return time;
        }

        public String getContext() {
            return context;
        }
    }
}
