package com.ixdelin.mobile.module.business.models;

/**
 * One entry of a home page channel area.
 */
public class ChannelData {
}
