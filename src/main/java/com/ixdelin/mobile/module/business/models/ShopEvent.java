/*
 * Groups small event classes as nested types. Some carry a value in a public field set by the
 * constructor, such as a tab position, a period list, a category list or a layout type. The empty
 * ones carry no data; the class alone says which sort order or tab it stands for.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.List;

public class ShopEvent {

    public static class ChangeTab{
        public int position;
        public ChangeTab(int position){
            this.position = position;
        }
    }

    public static class PanicPeriodDataEvent{
        public List<PanicPeriod> panicPeriodList;
        public PanicPeriodDataEvent(List<PanicPeriod> panicPeriodList){
            this.panicPeriodList = panicPeriodList;
        }
    }

    public static class SecondCategoryData{
        public List<SecondCategory> secondCategories;
        public SecondCategoryData(List<SecondCategory> secondCategories){
            this.secondCategories = secondCategories;
        }
    }

    /**
     * These five sort classes and the four tab classes below have no fields; an instance holds
     * nothing beyond its type.
     */
    public static class SortByDef{}

    public static class SortByCountDown{}

    public static class SortByCountUp{}

    public static class SortByPriceUp{}

    public static class SortByPriceDown{}

    public static class LayoutManagerType{
        /**
         * The field is public and not final, so any holder of the event can change the value after
         * construction.
         */
        public int currenttype;
        public LayoutManagerType(int currenttype){
            this.currenttype = currenttype;
        }
    }

    public static class IntroductionTabChoosed{}

    public static class ActivityTabChoosed{}

    public static class ProductTabChoosed{}

    public static class SelectTabChoosed{}
}
