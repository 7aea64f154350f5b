package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * How full one day (or time slot) of a duration booking is.
 */
public class DurationReserveState implements Serializable {
}
