package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * How much of a booking deposit is returned.
 */
public class DepositReturn implements Serializable {
}
