package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A category of reservation services.
 */
public class ReserveCategory implements Serializable {
}
