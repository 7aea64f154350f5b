package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * A gift group of a promotion: gifts given when an amount is reached.
 */
public class Gift implements Serializable {
    private String specialOfferObjectId;
    private int conditionsAmount;
    private List<GiftProduct> giftProducts;

    public String getSpecialOfferObjectId() {
        return specialOfferObjectId;
    }

    public int getConditionsAmount() {
        return conditionsAmount;
    }

    public List<GiftProduct> getGiftProducts() {
        return giftProducts;
    }

    /**
     * One product that may be picked as a gift; a pick goes with the order, stamped with the mall
     * and the step's amount (cents).
     */
    public static class GiftProduct implements Serializable {
        private long id;
        private String productId;
        private String productTitle;
        private String productCoverIcon;
        private String productSpecDesc;
        /** The spec key (customAttrKey) of the gift product. */
        private String productSpec;
        private int conditionsAmount;
        private String mallId;
        private boolean checked;
        private String selectSpecialOfferObjectId;
        private List<String> bindProductId;

        public long getId() {
            return id;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductTitle() {
            return productTitle;
        }

        public String getProductCoverIcon() {
            return productCoverIcon;
        }

        public String getProductSpecDesc() {
            return productSpecDesc;
        }

        public String getProductSpec() {
            return productSpec;
        }

        public String getTitle() {
            return getProductTitle();
        }

        public int getConditionsAmount() {
            return conditionsAmount;
        }

        public void setConditionsAmount(int conditionsAmount) {
            this.conditionsAmount = conditionsAmount;
        }

        public String getMallId() {
            return mallId;
        }

        public void setMallId(String mallId) {
            this.mallId = mallId;
        }

        public String getSelectSpecialOfferObjectId() {
            return selectSpecialOfferObjectId;
        }

        /**
         * The special offer the gift was picked under.
         */
        public void setSelectSpecialOfferObjectId(String selectSpecialOfferObjectId) {
            this.selectSpecialOfferObjectId = selectSpecialOfferObjectId;
        }

        public List<String> getBindProductId() {
            return bindProductId;
        }

        /**
         * The cart products that earned the gift.
         */
        public void setBindProductId(List<String> bindProductId) {
            this.bindProductId = bindProductId;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
