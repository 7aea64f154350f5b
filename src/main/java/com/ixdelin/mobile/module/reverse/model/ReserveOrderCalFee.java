package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * The fee of a booking as the server works it out.
 */
public class ReserveOrderCalFee implements Serializable {
}
