package com.ixdelin.mobile.module.common.models;

/**
 * The opening advertisement set up for the app, from GET apps/custom/openingAdvertise.
 */
public class AdvConfig {
}
