package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * The few shop fields the reservation screens show.
 */
public class SimpleShop implements Serializable {
}
