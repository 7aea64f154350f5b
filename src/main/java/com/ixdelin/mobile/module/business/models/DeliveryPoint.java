package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A community pick-up point that group-buy orders are delivered to. Serializable, so it can travel
 * in an intent extra.
 */
public class DeliveryPoint implements Serializable {
}
