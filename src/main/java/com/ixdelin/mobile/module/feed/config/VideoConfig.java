package com.ixdelin.mobile.module.feed.config;

/**
 * Encoding choices for posted videos: bit rates in bits per second, lowest first (index 4 is the
 * one used for 720p).
 */
public class VideoConfig {

    public static final int[] BITRATES = {500 * 1000, 800 * 1000, 1000 * 1000, 1200 * 1000, 1600 * 1000, 2500 * 1000, 4000 * 1000};
}
