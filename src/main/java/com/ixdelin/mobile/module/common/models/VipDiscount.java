package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The discount a member level gives.
 */
public class VipDiscount implements Serializable {
}
