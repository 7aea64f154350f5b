package com.ixdelin.mobile.module.cms.models;

import java.io.Serializable;

/**
 * An article of the CMS module.
 */
public class Cms implements Serializable {
}
