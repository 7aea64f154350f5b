package com.ixdelin.mobile.module.common.models;

/**
 * The visual layout of the platform (BBC) home page, from GET platformVisualManagement or, for one
 * zone, GET zoneVisualManagement/{zoneCodeId}. The page is made of blocks, each with its config.
 */
public class HPVisualConfigBBC {

    /**
     * One block of the home page.
     */
    public static class Block {

        /**
         * The settings of one block, carried over to the area built from it.
         */
        public static class Config {
        }
    }
}
