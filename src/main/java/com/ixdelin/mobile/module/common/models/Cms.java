package com.ixdelin.mobile.module.common.models;

/**
 * An article of the content module, from GET cms/client/{cmsId}.
 */
public class Cms {
}
