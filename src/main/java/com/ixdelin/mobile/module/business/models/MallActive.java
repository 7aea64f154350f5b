/*
 * Groups a mall's special offers: a mall id with a list of MallSpecialOffer. Each offer ties a
 * list of Promotion info to the object taking part and the ids of the products involved. All lists
 * stay null until they are set.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Promotion;

import java.util.List;

public class MallActive {

    private String mallId;
    private List<MallSpecialOffer> mallSpecialOfferList;

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public List<MallSpecialOffer> getMallSpecialOfferList() {
        return mallSpecialOfferList;
    }

    public void setMallSpecialOfferList(List<MallSpecialOffer> mallSpecialOfferList) {
        this.mallSpecialOfferList = mallSpecialOfferList;
    }

    /**
     * A static nested class, so offers can be built without a MallActive instance.
     */
    public static class MallSpecialOffer {

        private List<Promotion> info;

        /**
         * 参与活动的的id
         */
        private String objectId;
        /**
         * 参与活动的商品的id集合
         */
        private List<Integer> productIds;

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public List<Promotion> getInfo() {
            return info;
        }

        public void setInfo(List<Promotion> info) {
            this.info = info;
        }

        /**
         * Product ids here are boxed Integers, so a lookup with a long or String id must be
         * converted first; null means no ids were given.
         */
        public List<Integer> getProductIds() {
            return productIds;
        }

        public void setProductIds(List<Integer> productIds) {
            this.productIds = productIds;
        }
    }
}
