package com.ixdelin.mobile.module.common.models;

import java.util.List;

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
            private int productStyle;
            private int panicMode;
            private int shopStyle;
            private int quickMenuSize;
            private int advStyle;
            private Integer spacing;

            /** 1 big list, 2 small rows, 3 two columns, 4 big cards; other values are show types. */
            public int getProductStyle() {
                return productStyle;
            }

            /** 1 shows flash sales by period. */
            public int getPanicMode() {
                return panicMode;
            }

            public int getShopStyle() {
                return shopStyle;
            }

            public int getQuickMenuSize() {
                return quickMenuSize;
            }

            public int getAdvStyle() {
                return advStyle;
            }

            /** The space above the block in dp; null when not set. */
            public Integer getSpacing() {
                return spacing;
            }
        }

        private int type;
        private String key;
        private String recommendArea;
        private Config config;

        public int getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        public String getRecommendArea() {
            return recommendArea;
        }

        public Config getConfig() {
            return config;
        }
    }

    private List<Block> blocks;
    private String background;

    public List<Block> getBlocks() {
        return blocks;
    }

    /** The picture behind the whole home page, or empty. */
    public String getBackground() {
        return background;
    }
}
