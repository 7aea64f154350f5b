package com.ixdelin.mobile.module.common.models;

/**
 * The lottery chance won by an order, from POST sweepstakes/getOpportunity/client.
 */
public class Prize {
    /** The sweepstake the chance is for; 0 when the order won none. */
    private int id;

    public int getId() {
        return id;
    }
}
