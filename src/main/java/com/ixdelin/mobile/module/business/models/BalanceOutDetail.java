package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A withdrawal audit record of a member's balance.
 */
public class BalanceOutDetail implements Serializable {
}
