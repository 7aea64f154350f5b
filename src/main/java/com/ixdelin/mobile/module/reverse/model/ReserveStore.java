package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A store where reservation items are served.
 */
public class ReserveStore implements Serializable {
}
