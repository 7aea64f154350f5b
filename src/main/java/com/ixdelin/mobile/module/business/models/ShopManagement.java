/*
 * Gson model of a page layout: page-wide settings plus a list of blocks, each carrying its own
 * type, key, sort value and display settings.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopManagement {
    public SettingsBean settings;

    public List<BlocksBean> blocks;

    public static class SettingsBean {
        public boolean toolBarTransparent;

        @SerializedName("mallHomePageBgType")
        public int indexBgType;

        @SerializedName("mallHomeBgColor")
        public String bgColor;

        @SerializedName("mallHomeBgImg")
        public String bgImg;

        public int indexUIStyle;
        @SerializedName("mallHomePageCardRadius")
        public int cardRadius;
    }

    public static class BlocksBean {

        public SettingsResultBean settingsResult;

        public String id;
        public int type;
        public int key;
        public int sort;
        public String recommendArea;


        /**
         * One flat set of style fields shared by all block types; a block's JSON fills only the
         * ones that apply, and the others stay 0 or null.
         */
        public static class SettingsResultBean {

            public int reserveLabelsStyle;
            public int conferenceHallStyle;
            public int reserveItemStyle;
            public int productStyle;
            public int lineNumber;
            public String headImg;
            public int headType;
            public int quickMenuSingleMax;
            public String brandImg;
            public int labelsStyle;
            public String moreBtnImg;
            public String moreBtnText;
            public int moreBtnType;
            public int bannerStyle;
            public int advStyle;
            public String titleColor;
            public String titleName;
            public int separateHeight;

        }
    }
}
