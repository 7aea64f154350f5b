/*
 * Holds one usage record for a card as plain fields. Each getter and setter stores or returns the
 * value with no checks, and fields left unset read back as 0 or null. The class does not implement
 * Serializable, so unlike SaleServiceProgress it cannot go through Java serialization.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * 购物卡消费记录
 */
public class ShoppingCardUseRecord {

    /**
     * The ids, timestamps and fees are all long, so large values and amounts fit without overflow.
     */
    private long id;
    private long createdAt;
    private long updatedAt;
    private long cardId;            //卡ID
    private int shopChannel;        //商家渠道
    private int orderType;          //订单类型
    private String billNum;         //订单号
    private long optUserId;         //操作员ID
    /**
     * Kept as given. Nothing here works out one fee from the other or checks their sign, so
     * callers must keep them consistent.
     */
    private long beforeFee;         //余额
    private long changeFee;         //变化

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public int getShopChannel() {
        return shopChannel;
    }

    public void setShopChannel(int shopChannel) {
        this.shopChannel = shopChannel;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public long getOptUserId() {
        return optUserId;
    }

    public void setOptUserId(long optUserId) {
        this.optUserId = optUserId;
    }

    public long getBeforeFee() {
        return beforeFee;
    }

    public void setBeforeFee(long beforeFee) {
        this.beforeFee = beforeFee;
    }

    public long getChangeFee() {
        return changeFee;
    }

    public void setChangeFee(long changeFee) {
        this.changeFee = changeFee;
    }
}
