package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * The custom fields of a booking as sent to change them.
 */
public class ReserveCustomUpdate implements Serializable {
}
