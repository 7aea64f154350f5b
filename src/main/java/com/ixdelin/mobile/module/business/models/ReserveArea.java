/*
 * Holds the data for one display area as a plain model. It carries the names that tell areas
 * apart, a numeric display type, and a nested Result whose typed lists hold the content for each
 * kind of area. Nothing is computed here: callers fill the object through the setters and read it
 * back through the getters. Every list and the result start as null and stay null until set, so
 * readers must check before using them.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * Getters return the stored objects themselves, so a change made through a returned Result or list
 * is seen by everyone holding this instance.
 */
public class ReserveArea {
    private String name;//如果有多种，这个是业务上区别名字
    private String alias;//如果有多种，这个是业务上区别别名
    /**
     * Starts at 1, so an instance built without an explicit display type reads as type 1;
     * setShowType accepts any int, and no range is checked.
     */
    private int showType = 1;
    private String defaultName;//展位默认名字
    /**
     * Null until setResult is called; getResult then hands back that same object, so its lists are
     * shared rather than copied.
     */
    private Result result;

    @Override
    public String toString() {
        // Prints alias, name, defaultName and result in that order, using Result.toString for the
        // last part; showType is not in the text, and null fields print as the word null.
        return "ReserveArea{" +
                "alias='" + alias + '\'' +
                ", name='" + name + '\'' +
                ", defaultName='" + defaultName + '\'' +
                ", result=" + result +
                '}';
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Content for an area, grouped by kind: banner lists, a quick menu list, articles, categories,
     * shops and several item lists. Which of them are set depends on the caller, and any unset one
     * stays null.
     */
    public static class Result {
        private List<NewBanner> slidingAdsAreaResults;
        private List<NewBanner> adsAreaResults;
        /**
         * Primitive, so it reads 0 rather than null when never set; nothing here ties it to the
         * size of any list.
         */
        private int count;
        /**
         * Item list kept apart from the area-specific item lists below; the popular, new and two
         * bottom lists use the same ReserveItem type.
         */
        private List<ReserveItem> reserveItems;
        private List<NewBanner> topBannerResults;
        private List<Quick> quickMenuResults;
        private List<Cms> articleResults;
        private List<ReserveCategory> boutiqueResults;
        private List<BusinessShop> mallAreaResults;
        private List<ReserveItem> popularAreaResults;
        private List<ReserveItem> newAreaResults;
        private List<ReserveItem> homePageBottomResults;
        private List<ReserveItem> searchPageBottomResults;

        public List<NewBanner> getSlidingAdsAreaResults() {
            return slidingAdsAreaResults;
        }

        public void setSlidingAdsAreaResults(List<NewBanner> slidingAdsAreaResults) {
            this.slidingAdsAreaResults = slidingAdsAreaResults;
        }

        public List<NewBanner> getAdsAreaResults() {
            return adsAreaResults;
        }

        public void setAdsAreaResults(List<NewBanner> adsAreaResults) {
            this.adsAreaResults = adsAreaResults;
        }

        public List<Cms> getArticleResults() {
            return articleResults;
        }

        public void setArticleResults(List<Cms> articleResults) {
            this.articleResults = articleResults;
        }

        public List<ReserveCategory> getBoutiqueResults() {
            return boutiqueResults;
        }

        public void setBoutiqueResults(List<ReserveCategory> boutiqueResults) {
            this.boutiqueResults = boutiqueResults;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ReserveItem> getHomePageBottomResults() {
            return homePageBottomResults;
        }

        public void setHomePageBottomResults(List<ReserveItem> homePageBottomResults) {
            this.homePageBottomResults = homePageBottomResults;
        }

        public List<BusinessShop> getMallAreaResults() {
            return mallAreaResults;
        }

        public void setMallAreaResults(List<BusinessShop> mallAreaResults) {
            this.mallAreaResults = mallAreaResults;
        }

        public List<ReserveItem> getNewAreaResults() {
            return newAreaResults;
        }

        public void setNewAreaResults(List<ReserveItem> newAreaResults) {
            this.newAreaResults = newAreaResults;
        }

        public List<ReserveItem> getPopularAreaResults() {
            return popularAreaResults;
        }

        public void setPopularAreaResults(List<ReserveItem> popularAreaResults) {
            this.popularAreaResults = popularAreaResults;
        }

        public List<Quick> getQuickMenuResults() {
            return quickMenuResults;
        }

        public void setQuickMenuResults(List<Quick> quickMenuResults) {
            this.quickMenuResults = quickMenuResults;
        }

        public List<ReserveItem> getSearchPageBottomResults() {
            return searchPageBottomResults;
        }

        public void setSearchPageBottomResults(List<ReserveItem> searchPageBottomResults) {
            this.searchPageBottomResults = searchPageBottomResults;
        }

        public List<NewBanner> getTopBannerResults() {
            return topBannerResults;
        }

        public void setTopBannerResults(List<NewBanner> topBannerResults) {
            this.topBannerResults = topBannerResults;
        }

        public List<ReserveItem> getReserveItems() {
            return reserveItems;
        }

        public void setReserveItems(List<ReserveItem> reserveItems) {
            this.reserveItems = reserveItems;
        }

        /**
         * Prints every list through its own toString except reserveItems, so two Results that
         * differ only there print the same; slidingAdsAreaResults comes last even though it is
         * declared first.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "adsAreaResults=" + adsAreaResults +
                    ", count=" + count +
                    ", topBannerResults=" + topBannerResults +
                    ", quickMenuResults=" + quickMenuResults +
                    ", articleResults=" + articleResults +
                    ", boutiqueResults=" + boutiqueResults +
                    ", mallAreaResults=" + mallAreaResults +
                    ", popularAreaResults=" + popularAreaResults +
                    ", newAreaResults=" + newAreaResults +
                    ", homePageBottomResults=" + homePageBottomResults +
                    ", searchPageBottomResults=" + searchPageBottomResults +
                    ", slidingAdsAreaResults=" + slidingAdsAreaResults +
                    '}';
        }
    }
}
