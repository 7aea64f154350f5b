package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A review of a booking and of the staff member who served it.
 */
public class WaiterAndReserveComment implements Serializable {
}
