package com.ixdelin.mobile.module.common.models;

/**
 * The lottery chance won by an order, from POST sweepstakes/getOpportunity/client.
 */
public class Prize {
}
