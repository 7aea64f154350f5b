/*
 * Holds one order line as a mutable bean: every field has a plain getter and setter, with no
 * checks and no derived values. A count of 0 or a negative price is therefore kept as given. The
 * only logic is the String overload of setProductId, which parses its text into the int id.
 * Because the class is Serializable, an Item can be written out whole, and that includes its
 * presell.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * One line of an order: the product, its spec (customAttrKey/customAttrInfo), count and unit price
 * in cents, with the group-buy, pre-sale, flash-sale and integral-shop marks.
 */
public class Item implements Serializable {
    /**
     * The String ids (id, orderId, billNum, mallId) stay null until set; productId, by contrast,
     * is an int further down.
     */
    private String id;
    private String orderId;
    private String billNum;
    private String mallId;
    private String title;
    private String coverIcon;
    private String serialNumber;
    private String categories;
    private String specialOfferId;
    private String customAttrKey;
    private String customAttrInfo;
    private String remark;
    private String productCustom;
    /**
     * Numeric fields default to 0 and flags to false, so an Item whose count was never set reads a
     * count of 0, not 1.
     */
    private int productId;
    private int count;
    private int groupId;
    private int maxConsumeNum;
    private int consumeNum;
    private int productType;
    private int presellType;
    private int specialOfferType;
    private int integralShopAmount;
    /**
     * price is a long while integralShopAmount is an int, and neither setter checks range or sign.
     */
    private long price;
    private boolean gift;
    private long giftId;
    private boolean panic;
    private boolean cashierWeighSwitch;
    /**
     * Serializing an Item with presell set needs PreSell to be serializable too; otherwise writing
     * it fails with NotSerializableException.
     */
    private PreSell presell;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(String specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    /**
     * customAttrKey and customAttrInfo are set separately, and nothing here keeps a key and its
     * text in step.
     */
    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public String getCustomAttrInfo() {
        return customAttrInfo;
    }

    public void setCustomAttrInfo(String customAttrInfo) {
        this.customAttrInfo = customAttrInfo;
    }

    /**
     * Returns 0 when no product id was set, since the field is a primitive int.
     */
    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Parses with Integer.parseInt and passes the result to the int setter. "42" sets 42 and "+42"
     * also sets 42. Null, " 42", "4.2" or any value above 2147483647 throws NumberFormatException
     * and leaves productId unchanged.
     */
    public void setProductId(String productId) {
        setProductId(Integer.parseInt(productId));
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores the count as given; nothing here keeps it at least 1.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMaxConsumeNum() {
        return maxConsumeNum;
    }

    /**
     * maxConsumeNum and consumeNum are set independently, and nothing here keeps consumeNum at or
     * below maxConsumeNum.
     */
    public void setMaxConsumeNum(int maxConsumeNum) {
        this.maxConsumeNum = maxConsumeNum;
    }

    public int getConsumeNum() {
        return consumeNum;
    }

    public void setConsumeNum(int consumeNum) {
        this.consumeNum = consumeNum;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getPresellType() {
        return presellType;
    }

    public void setPresellType(int presellType) {
        this.presellType = presellType;
    }

    public int getSpecialOfferType() {
        return specialOfferType;
    }

    public void setSpecialOfferType(int specialOfferType) {
        this.specialOfferType = specialOfferType;
    }

    public int getIntegralShopAmount() {
        return integralShopAmount;
    }

    public void setIntegralShopAmount(int integralShopAmount) {
        this.integralShopAmount = integralShopAmount;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public long getGiftId() {
        return giftId;
    }

    /**
     * giftId is held apart from the gift flag, so setting one does not change the other.
     */
    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public String getProductCustom() {
        return productCustom;
    }

    public void setProductCustom(String productCustom) {
        this.productCustom = productCustom;
    }

    public boolean isPanic() {
        return panic;
    }

    public void setPanic(boolean panic) {
        this.panic = panic;
    }

    public boolean isCashierWeighSwitch() {
        return cashierWeighSwitch;
    }

    public void setCashierWeighSwitch(boolean cashierWeighSwitch) {
        this.cashierWeighSwitch = cashierWeighSwitch;
    }

    public PreSell getPresell() {
        return presell;
    }

    /**
     * Keeps the given object itself, so later changes to it show through getPresell.
     */
    public void setPresell(PreSell presell) {
        this.presell = presell;
    }

    /** The member's remark on this line of his order. */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
