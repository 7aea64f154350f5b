/*
 * Collects the inputs of one order request: the shop, shipping type with delivery or pickup point
 * and time windows, coordinates, voucher, gift card ids, points and balance switches, presale
 * type, and a list of Item lines each giving a product id, count and attribute key. Values are set
 * through setters. clone builds a new instance by copying a fixed subset of fields, and Item
 * implements Parcelable by writing five of its fields to a Parcel and reading them back in the
 * same order.
 */
package com.ixdelin.mobile.module.business.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Serializable or Parcelable itself; only its nested Item can go through a Parcel.
 */
public class ReqOrderFee {
    private String mallId;

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    private int day;
    private int time;

    public boolean isSelfGetAgree() {
        return selfGetAgree;
    }

    public void setSelfGetAgree(boolean selfGetAgree) {
        this.selfGetAgree = selfGetAgree;
    }

    private boolean selfGetAgree;

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    /**
     * 自提电话
     */
    private String pickupPhone;
    /**
     * 余额开关
     */
    private boolean balanceSwitch;

    public List<Long> getGiftCardIds() {
        return giftCardIds;
    }

    public void setGiftCardIds(List<Long> giftCardIds) {
        this.giftCardIds = giftCardIds;
    }

    /**
     * Held by reference: setGiftCardIds stores the given list and clone hands the same list to the
     * copy, so editing it affects both instances.
     */
    private List<Long> giftCardIds;

    /**
     * Builds a fresh instance through setters rather than Object.clone, so the class needs no
     * Cloneable. The fields copied are the ones set below; mallId, day, time, selfGetAgree,
     * pickupPhone and shopCommunityGroupSwitch are not, and stay null, 0 or false in the copy. A
     * new field must be added here by hand to survive a clone.
     */
    @Override
    public ReqOrderFee clone() {
        ReqOrderFee order = new ReqOrderFee();
        order.setBalanceSwitch(balanceSwitch);
        order.setExpress(express);
        order.setIntegralSwitch(integralSwitch);
        // Passes the same ArrayList, so the copy and the original share the list and its Item
        // objects; adding, removing or editing an item shows in both.
        order.setItems(items);
        order.setVoucherId(voucherId);
        order.setZoneCode(zoneCode);
        order.setAddressId(addressId);
        order.setLatitude(latitude);
        order.setLongitude(longitude);
        order.setDeliveryPointId(deliveryPointId);
        order.setDeliveryPointName(deliveryPointName);
        order.setDeliveryEndTime(deliveryEndTime);
        order.setDeliveryStartTime(deliveryStartTime);
        order.setPickupEndTime(pickupEndTime);
        order.setPickupStartTime(pickupStartTime);
        order.setShippingType(shippingType);
        order.setIntegralShopFlag(integralShopFlag);
        order.setGiftCardIds(giftCardIds);
        order.setPresellType(presellType);
        return order;
    }

    public int getPresellType() {
        return presellType;
    }

    public void setPresellType(int presellType) {
        this.presellType = presellType;
    }

    private int presellType;

    public boolean isIntegralShopFlag() {
        return integralShopFlag;
    }

    public void setIntegralShopFlag(boolean integralShopFlag) {
        this.integralShopFlag = integralShopFlag;
    }

    private boolean integralShopFlag;

    public long getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(long deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
    }

    public long getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(long deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    private long deliveryEndTime;

    private long deliveryStartTime;

    public boolean isBalanceSwitch() {
        return balanceSwitch;
    }

    public void setBalanceSwitch(boolean balanceSwitch) {
        this.balanceSwitch = balanceSwitch;
    }

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public boolean isIntegralSwitch() {
        return integralSwitch;
    }

    public void setIntegralSwitch(boolean integralSwitch) {
        this.integralSwitch = integralSwitch;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getDeliveryPointId() {
        return deliveryPointId;
    }

    public void setDeliveryPointId(String deliveryPointId) {
        this.deliveryPointId = deliveryPointId;
    }

    public String getDeliveryPointName() {
        return deliveryPointName;
    }

    public void setDeliveryPointName(String deliveryPointName) {
        this.deliveryPointName = deliveryPointName;
    }

    public int getShippingType() {
        return shippingType;
    }

    public void setShippingType(int shippingType) {
        this.shippingType = shippingType;
    }


    public long getPickupStartTime() {
        return pickupStartTime;
    }

    public void setPickupStartTime(long pickupStartTime) {
        this.pickupStartTime = pickupStartTime;
    }

    public long getPickupEndTime() {
        return pickupEndTime;
    }

    public void setPickupEndTime(long pickupEndTime) {
        this.pickupEndTime = pickupEndTime;
    }

    private long pickupStartTime;
    private long pickupEndTime;

    /**
     * 配送方式 1同城配送 2上门自提 3发货配送
     */
    private int shippingType;
    /**
     * items customAttrKey均为空字符串则不需要
     */
    private int express;
    /**
     * 积分可用时传
     */
    private boolean integralSwitch;
    /**
     * One Item per ordered product line; null until setItems is called, and toString prints it
     * through Item.toString.
     */
    private ArrayList<Item> items;
    /**
     * 选择红包或优惠券时传
     */
    private String voucherId;
    /**
     * 国家码
     */
    private int zoneCode;
    /**
     * 同城配送收货地址
     */
    private String addressId;
    /**
     * 上门自提提货地址id
     */
    private String deliveryPointId;
    private String deliveryPointName;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private double latitude;
    private double longitude;

    public boolean isShopCommunityGroupSwitch() {
        return shopCommunityGroupSwitch;
    }

    public void setShopCommunityGroupSwitch(boolean shopCommunityGroupSwitch) {
        this.shopCommunityGroupSwitch = shopCommunityGroupSwitch;
    }

    /**
     * Not copied by clone, so a cloned request has this switch false.
     */
    private boolean shopCommunityGroupSwitch;

    /**
     * Prints only balanceSwitch, express, integralSwitch, items, voucherId, zoneCode and
     * addressId; delivery, pickup, location and gift card fields do not appear in output from
     * this.
     */
    @Override
    public String toString() {
        return "ReqOrderFee{" +
                "balanceSwitch=" + balanceSwitch +
                ", express=" + express +
                ", integralSwitch=" + integralSwitch +
                ", items=" + items +
                ", voucherId='" + voucherId + '\'' +
                ", zoneCode=" + zoneCode +
                ", addressId=" + addressId +
                '}';
    }

    /**
     * One order line. Only count, customAttrKey, productId, panic and groupId travel through a
     * Parcel; presellId, presellType, specialOfferId, specialOfferType, gift, giftId and
     * isMasterProduct come back as null, 0 or false after a parcel round trip.
     */
    public static class Item implements Parcelable {

        private int count;
        private String customAttrKey;
        private int productId;
        private boolean panic;

        public String getPresellId() {
            return presellId;
        }

        public void setPresellId(String presellId) {
            this.presellId = presellId;
        }

        private String presellId;
        private int groupId;

        public int getPresellType() {
            return presellType;
        }

        public void setPresellType(int presellType) {
            this.presellType = presellType;
        }

        private int presellType;


        public String getSpecialOfferId() {
            return specialOfferId;
        }

        public void setSpecialOfferId(String specialOfferId) {
            this.specialOfferId = specialOfferId;
        }

        private String specialOfferId;

        public boolean isGift() {
            return gift;
        }

        public void setGift(boolean gift) {
            this.gift = gift;
        }

        private boolean gift;

        public long getGiftId() {
            return giftId;
        }

        public void setGiftId(long giftId) {
            this.giftId = giftId;
        }

        private long giftId;

        public int getSpecialOfferType() {
            return specialOfferType;
        }

        public void setSpecialOfferType(int specialOfferType) {
            this.specialOfferType = specialOfferType;
        }

        private int specialOfferType;

        public boolean isMasterProduct() {
            return isMasterProduct;
        }

        public void setMasterProduct(boolean masterProduct) {
            isMasterProduct = masterProduct;
        }

        private boolean isMasterProduct;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getCustomAttrKey() {
            return customAttrKey;
        }

        public void setCustomAttrKey(String customAttrKey) {
            this.customAttrKey = customAttrKey;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public boolean isPanic() {
            return panic;
        }

        public void setPanic(boolean panic) {
            this.panic = panic;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "count=" + count +
                    ", customAttrKey='" + customAttrKey + '\'' +
                    ", productId=" + productId +
                    ", panic=" + panic +
                    ", groupId=" + groupId +
                    '}';
        }

        /**
         * Returns 0: nothing written is a file descriptor, so no content flag is set.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order is the contract: count, customAttrKey, productId, panic, groupId, matched
         * one for one by the Parcel constructor, so a new field must go at the same position in
         * both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.count);
            dest.writeString(this.customAttrKey);
            dest.writeInt(this.productId);
            // Parcel writes the boolean as one byte, 1 for true and 0 for false; the reader turns
            // any non-zero byte back into true.
            dest.writeByte(this.panic ? (byte) 1 : (byte) 0);
            dest.writeInt(this.groupId);
        }

        /**
         * No-argument constructor for building items with setters; fields left unset stay null, 0
         * or false.
         */
        public Item() {
        }

        /**
         * Reads the fields back in exactly the order writeToParcel wrote them; a mismatch would
         * shift values, for example putting customAttrKey's data where productId is read.
         */
        protected Item(Parcel in) {
            this.count = in.readInt();
            this.customAttrKey = in.readString();
            this.productId = in.readInt();
            this.panic = in.readByte() != 0;
            this.groupId = in.readInt();
        }

        /**
         * Android looks up this public static CREATOR field by name to rebuild Item objects, and
         * arrays of them, from a Parcel.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new Item[size];
            }
        };
    }
}
