package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A staff member who serves bookings.
 */
public class Waiter implements Serializable {
}
