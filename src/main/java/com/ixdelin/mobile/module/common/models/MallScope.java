package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * The shop a BBC product belongs to.
 */
public class MallScope implements Serializable {
}
