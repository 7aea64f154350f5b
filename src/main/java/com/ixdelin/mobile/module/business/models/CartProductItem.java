/*
 * Serializable row of a shopping cart. It holds the product id, title and icon, the SKU text,
 * count and price, gift and limit-buy details, points-mall values, stock, special-offer data and
 * presale timing. Apart from isPresell, each member is a plain field accessor. isPresell combines
 * presellType with the start or end time, checked against the device clock. Every field is a
 * primitive or a String, so serializing a row needs no other Serializable types.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * 购物车列表产品项目
 */

public class CartProductItem implements Serializable {

    /**
     * Selects which time isPresell checks: 1 uses presellStartAt, 2 uses presellEndAt, and any
     * other value means the item is never in presale.
     */
    private int presellType;
    private long presellPrice;
    /**
     * These times are compared with System.currentTimeMillis, so they must be epoch milliseconds
     * for isPresell to give a correct answer.
     */
    private long presellStartAt;
    private long presellEndAt;
    private String unit;
    private int minBuyNumber;
    private int addNumber;
    private int count;
    /**
     * The boolean fields isGift, isLimitBuy and isMasterProduct already start with "is", so their
     * getters keep the field name and their setters drop the prefix: setGift, setLimitBuy,
     * setMasterProduct.
     */
    private boolean isGift;
    private int memberId;
    /**
     * price and presellPrice are longs, while integralShopPrice and integralShopAmount are ints;
     * this class does no conversion between them, so callers must keep their units apart.
     */
    private long price;
    private int productId;
    private boolean valid;
    private boolean isLimitBuy;
    /**
     * Creation and update times are Strings here, unlike the long presale times, so they cannot be
     * compared with the clock without parsing first.
     */
    private String createdAt;
    private String freightId;
    private String objectId;
    private String specialOfferId;
    private String updatedAt;
    /**
     * Selection state with its own setter; it is serialized and printed along with the server
     * fields.
     */
    private boolean checked;    //是否选中
    private String attrText;    //sku描述，类似前面有颜色+容量X瓶的样式
    private String productIcon;
    private String title;
    private int limitBuyNumber;
    private String customAttrKey;
    private int giftId;
    private boolean integralShopFlag; // 积分商城商品标记：true
    private int integralShopAmount; // 积分商城兑换的积分数量
    private int integralShopPrice; // 积分商城标价
    private int stock;
    private String serialNumber;
    private boolean isMasterProduct;
    private int conditionsAmount;
    private int specialOfferType;

    /**
     * Example: with presellType 1 and presellStartAt one minute ahead, this returns true until
     * that minute passes, then false. With presellType 2, the item stays in presale until
     * presellEndAt passes. The answer depends on the device clock at the moment of the call.
     */
    public boolean isPresell() {
        // The clock is read once, so both branches compare against the same instant.
        long now = System.currentTimeMillis();
        return (presellType == 1 && presellStartAt > now) || (presellType == 2 && presellEndAt > now);
    }

    public int getPresellType() {
        return presellType;
    }

    public void setPresellType(int presellType) {
        this.presellType = presellType;
    }

    public long getPresellPrice() {
        return presellPrice;
    }

    public void setPresellPrice(long presellPrice) {
        this.presellPrice = presellPrice;
    }

    public long getPresellStartAt() {
        return presellStartAt;
    }

    public void setPresellStartAt(long presellStartAt) {
        this.presellStartAt = presellStartAt;
    }

    public long getPresellEndAt() {
        return presellEndAt;
    }

    public void setPresellEndAt(long presellEndAt) {
        this.presellEndAt = presellEndAt;
    }

    public boolean isIntegralShopFlag() {
        return integralShopFlag;
    }

    public void setIntegralShopFlag(boolean integralShopFlag) {
        this.integralShopFlag = integralShopFlag;
    }

    public int getIntegralShopAmount() {
        return integralShopAmount;
    }

    public void setIntegralShopAmount(int integralShopAmount) {
        this.integralShopAmount = integralShopAmount;
    }

    public int getIntegralShopPrice() {
        return integralShopPrice;
    }

    public void setIntegralShopPrice(int integralShopPrice) {
        this.integralShopPrice = integralShopPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getMinBuyNumber() {
        return minBuyNumber;
    }

    public void setMinBuyNumber(int minBuyNumber) {
        this.minBuyNumber = minBuyNumber;
    }

    public int getAddNumber() {
        return addNumber;
    }

    public void setAddNumber(int addNumber) {
        this.addNumber = addNumber;
    }

    public boolean isMasterProduct() {
        return isMasterProduct;
    }

    public void setMasterProduct(boolean masterProduct) {
        isMasterProduct = masterProduct;
    }

    public int getSpecialOfferType() {
        return specialOfferType;
    }

    public void setSpecialOfferType(int specialOfferType) {
        this.specialOfferType = specialOfferType;
    }

    public int getConditionsAmount() {
        return conditionsAmount;
    }

    public void setConditionsAmount(int conditionsAmount) {
        this.conditionsAmount = conditionsAmount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFreightId() {
        return freightId;
    }

    public void setFreightId(String freightId) {
        this.freightId = freightId;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setGift(boolean gift) {
        isGift = gift;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(String specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getAttrText() {
        return attrText;
    }

    public void setAttrText(String attrText) {
        this.attrText = attrText;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLimitBuyNumber() {
        return limitBuyNumber;
    }

    public void setLimitBuyNumber(int limitBuyNumber) {
        this.limitBuyNumber = limitBuyNumber;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public boolean isLimitBuy() {
        return isLimitBuy;
    }

    public void setLimitBuy(boolean limitBuy) {
        isLimitBuy = limitBuy;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Leaves out the presale fields, unit, minBuyNumber, addNumber, the points-mall fields,
     * isMasterProduct, conditionsAmount and specialOfferType, so log lines from this string never
     * show them.
     */
    @Override
    public String toString() {
        return "CartProductItem{" +
                "count=" + count +
                ", isGift=" + isGift +
                ", memberId=" + memberId +
                ", price=" + price +
                ", productId=" + productId +
                ", valid=" + valid +
                ", isLimitBuy=" + isLimitBuy +
                ", createdAt='" + createdAt + '\'' +
                ", freightId='" + freightId + '\'' +
                ", objectId='" + objectId + '\'' +
                ", specialOfferId='" + specialOfferId + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", checked=" + checked +
                ", attrText='" + attrText + '\'' +
                ", productIcon='" + productIcon + '\'' +
                ", title='" + title + '\'' +
                ", limitBuyNumber=" + limitBuyNumber +
                ", customAttrKey='" + customAttrKey + '\'' +
                ", giftId=" + giftId +
                ", stock=" + stock +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }
}
