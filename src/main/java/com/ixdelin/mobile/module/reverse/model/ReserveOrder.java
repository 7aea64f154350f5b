/*
 * Carries one booking between the reservation screens and the server: its identity, what was
 * booked and when, payment figures and switches, status, check-off record, serving staff, shop and
 * gift cards. Most fields have both a getter and a setter. mallId, storeId and giftCardIds can
 * only be set. reserveName, the staff fields and chargeOffLog can only be read. The only method
 * with logic is getFormattedDurationDate.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A booking of a reservation item: what is booked (reserveId, type), when (expireDate, or the
 * duration date, key and time of a duration booking), for which order, and its status (6 cancelled).
 */
public class ReserveOrder implements Serializable {
    /**
     * Every field has to stay Serializable, like the nested ChargeOffLog, or writing the order
     * into a Bundle or stream fails.
     */
    private String id;
    private String billNum;
    /**
     * Held as a long like createdAt, and it stays 0 unless set or filled by deserialization.
     */
    private long expireDate;
    /**
     * For a span this holds two dates joined by a comma, which getFormattedDurationDate rewrites.
     */
    private String durationDate;
    private String durationKey;
    private String durationTime;
    private int type;
    /**
     * orderId is numeric while orderBillNum is its string counterpart, and nothing here keeps the
     * two in step.
     */
    private long orderId;
    private String orderBillNum;
    private int payType;
    private int memId;
    private long payMoney;
    private int reserveType;
    private int orderQuantity;
    private String range;
    private long reserveDeposit;
    /**
     * This id is an int, while ReserveItem ids are strings. ReserveCommentAdapter copies it into a
     * review to link the review to the booked item.
     */
    private int reserveId;
    private String voucherId;
    private boolean balanceSwitch;
    private boolean prepayCardSwitch;
    private int status;
    private long createdAt;
    private int immutablePayType;
    private boolean immutablePayStatus;
    /**
     * No setter exists, so this stays null unless deserialization fills it. Callers must check it
     * before reading the name or time.
     */
    private ChargeOffLog chargeOffLog;
    private String reserveName;
    private int serverId;
    private String serverName;
    private String serverImage;
    private String mallId;
    private String storeId;
    /**
     * Gift card ids are longs, like the list GiftCardSelectListener receives. Nothing here reads
     * them back, so they only travel out with the object, for example as the body createOrder
     * sends.
     */
    private java.util.List<Long> giftCardIds;

    /**
     * The title of the booked item.
     */
    public String getReserveName() {
        return reserveName;
    }

    /**
     * The staff member who served the booking: 0 and no name when none was assigned.
     */
    public int getServerId() {
        return serverId;
    }

    /**
     * The name and image are only meaningful when getServerId is not 0.
     */
    public String getServerName() {
        return serverName;
    }

    public String getServerImage() {
        return serverImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public String getDurationDate() {
        return durationDate;
    }

    public void setDurationDate(String durationDate) {
        this.durationDate = durationDate;
    }

    public String getDurationKey() {
        return durationKey;
    }

    public void setDurationKey(String durationKey) {
        this.durationKey = durationKey;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderBillNum() {
        return orderBillNum;
    }

    public void setOrderBillNum(String orderBillNum) {
        this.orderBillNum = orderBillNum;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getMemId() {
        return memId;
    }

    public void setMemId(int memId) {
        this.memId = memId;
    }

    public long getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(long payMoney) {
        this.payMoney = payMoney;
    }

    public int getReserveType() {
        return reserveType;
    }

    public void setReserveType(int reserveType) {
        this.reserveType = reserveType;
    }

    public int getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(int orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public long getReserveDeposit() {
        return reserveDeposit;
    }

    public void setReserveDeposit(long reserveDeposit) {
        this.reserveDeposit = reserveDeposit;
    }

    public int getReserveId() {
        return reserveId;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public boolean isBalanceSwitch() {
        return balanceSwitch;
    }

    public void setBalanceSwitch(boolean balanceSwitch) {
        this.balanceSwitch = balanceSwitch;
    }

    public boolean isPrepayCardSwitch() {
        return prepayCardSwitch;
    }

    public void setPrepayCardSwitch(boolean prepayCardSwitch) {
        this.prepayCardSwitch = prepayCardSwitch;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getImmutablePayType() {
        return immutablePayType;
    }

    public void setImmutablePayType(int immutablePayType) {
        this.immutablePayType = immutablePayType;
    }

    public boolean isImmutablePayStatus() {
        return immutablePayStatus;
    }

    public void setImmutablePayStatus(boolean immutablePayStatus) {
        this.immutablePayStatus = immutablePayStatus;
    }

    public ChargeOffLog getChargeOffLog() {
        return chargeOffLog;
    }

    /**
     * mallId and storeId have no getters here. They are written only so they go out with the
     * serialized order.
     */
    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setGiftCardIds(java.util.List<Long> giftCardIds) {
        this.giftCardIds = giftCardIds;
    }

    /** The duration date as shown: "2026-12-20" stays, a range "a,b" reads "a to b". */
    public String getFormattedDurationDate(android.content.Context context) {
        // Every comma is replaced, so "a,b,c" would read with the separator twice. Any spacing
        // comes from the resource text, and a null date gives "".
        return durationDate == null ? "" : durationDate.replace(",", context.getString(com.tianma.yigou.R.string.activity_reserve_date_choose_to));
    }

    /** Who checked the booking off at the shop, and when. */
    public static class ChargeOffLog implements Serializable {
        /**
         * The name of whoever did the check-off, as the server sent it.
         */
        private String userName;
        /**
         * The check-off time as a long, like the booking's own createdAt.
         */
        private long createdAt;

        public String getUserName() {
            return userName;
        }

        public long getCreatedAt() {
            return createdAt;
        }
    }
}
