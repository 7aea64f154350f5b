package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A flash-sale (panic buying) period shown in a home page area.
 */
public class PanicPeriod implements Serializable {
}
