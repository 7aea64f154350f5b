package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A change of a booking (new time) as sent to the server.
 */
public class UpdateReserveBean implements Serializable {
}
