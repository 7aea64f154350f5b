/*
 * Holds one mall order as a mutable bean. The class does no checks or arithmetic: each getter
 * returns its field as stored, and each setter replaces it. Callers fill it field by field before
 * sending, or read it after a response is mapped onto it. Nothing here ties one field to another,
 * so related values such as totals, status codes and address ids must be kept consistent by the
 * code that sets them. Unset fields keep Java defaults: null for strings, lists and objects, 0 for
 * numbers and false for flags.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.MallScope;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A mall order as posted to mems/{memberId}/mallOrders (and its group and supply-chain variants)
 * and as read back in lists and details. Prices are in cents, times in milliseconds.
 */
public class Order implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class structure.
     * Adding, removing or retyping a field changes it, and an Order serialized before such a
     * change then fails to deserialize with InvalidClassException. Serializing also throws
     * NotSerializableException if any non-null field holds an object whose class is not
     * Serializable.
     */
    private String id;
    /**
     * Every String field starts as null, and no setter replaces null with an empty string. A
     * reader of billNum or any other text field must therefore handle null as well as empty.
     */
    private String billNum;
    private String mallId;
    private String mallTitle;
    private String name;
    private String tel;
    private String street;
    private String zoneAddress;
    /**
     * zoneCodeId here and the int zoneCode further down are two independent fields. Setting one
     * leaves the other as it was, so code that changes the zone must set whichever field the
     * receiver reads, or both.
     */
    private String zoneCodeId;
    /**
     * addressId is a String while receiverAddressId is an int. As with the zone fields, neither
     * setter updates the other.
     */
    private String addressId;
    private String remarks;
    private String voucherId;
    private String deliveryPointId;
    private String deliveryPointName;
    private String deliveryTimeRemark;
    private String pickupTimeRemark;
    private String pickupPhone;
    /**
     * The field and its accessors are spelled pickUpCode and getPickUpCode with a capital U,
     * unlike pickupPhone and the other pickup fields. Any code that looks fields up by name must
     * use this exact casing.
     */
    private String pickUpCode;
    private String expressAlias;
    private String expressNum;
    private String expressCompanyCode;
    private String storageId;
    private String receiptType;
    private String receiptHeading;
    private String receiptContent;
    private String receiptNumber;
    private String invoiceCompanyRegisteAddress;
    private String invoiceCompanyRegistePhone;
    private String invoiceCompanyBank;
    private String invoiceCompanyBankNum;
    private String additionalFeeAlias;
    private String floatingRemarks;
    private String serverPhone;
    private String memberNickName;
    private String memberPhone;
    private String communityOrderLeaderName;
    private String communityOrderLeaderPhone;
    private String communityOrderLeaderIcon;
    /**
     * Status, method and type codes are plain ints with no enum or range check, so any value is
     * stored as given. Because 0 is the default, an order whose code was never set reads the same
     * as one set to 0.
     */
    private int orderStatus;
    private int payMethod;
    private int express;
    private int shippingType;
    private int orderSource;
    private int salesChannelsType;
    private int presellType;
    private int invoice;
    private int integral;
    private int receiverAddressId;
    private int zoneCode;
    private int refundStatus;
    /**
     * afterSaleState and afterSaleStatus are two separate ints, and nothing here keeps them in
     * step. If both are read, a change to one must be mirrored by the caller.
     */
    private int afterSaleState;
    private int afterSaleStatus;
    private int deliveryPaymentStatus;
    private int orderSplitType;
    private int mallReserveId;
    /**
     * Money fields are longs, so amounts in cents stay exact with no floating-point rounding.
     * Nothing here derives one amount from another. For example, payPrice is not computed as total
     * minus voucherFee and discountFee; it holds only what was set.
     */
    private long total;
    private long payPrice;
    private long balanceFee;
    private long freightFee;
    private long voucherFee;
    private long discountFee;
    private long merchantDiscountFee;
    private long specialOfferFee;
    private long giftCardPrice;
    private long integralActualFee;
    private long additionalFee;
    private long floatingFee;
    /**
     * depositPrice, depositDeductionPrice and finalPaymentPrice are three independent values. No
     * code in this class checks that they are consistent with each other or with total.
     */
    private long depositPrice;
    private long depositDeductionPrice;
    private long finalPaymentPrice;
    /**
     * Timestamps default to 0, which reads as the epoch instant itself. Code that formats these
     * should treat 0 as unset rather than print that date.
     */
    private long createdAt;
    private long updatedAt;
    private long payTime;
    private long depositPayTime;
    private long offsetFinalPaymentAt;
    private long shipperGrabTime;
    private long orderReceiveTime;
    /**
     * deliveryStartTime/deliveryEndTime and pickupStartTime/pickupEndTime form two time windows.
     * Nothing checks that a start is not after its end, or that both ends of a window are set.
     */
    private long deliveryStartTime;
    private long deliveryEndTime;
    private long pickupStartTime;
    private long pickupEndTime;
    /**
     * Latitude and longitude default to 0.0, which is itself a valid map point. From these fields
     * alone, an order with no location set cannot be told apart from one at 0,0. Doubles also
     * carry rounding, so compare coordinates with a tolerance rather than ==.
     */
    private double latitude;
    private double longitude;
    /**
     * Flags default to false, so an order for which a flag was never set behaves exactly as if it
     * had been set to false.
     */
    private boolean communityOrderFlag;
    private boolean supplyChainOrderFlag;
    private boolean integralShopFlag;
    private boolean regionAgentOrder;
    /**
     * Object-typed fields are held by reference. Their getters return the same instance, so edits
     * made through the returned object change this order too.
     */
    private RegionOrder.Income regionOrderIncome;
    /**
     * This field uses the fully qualified type name instead of an import. It has a getter further
     * down but no setter.
     */
    private com.ixdelin.mobile.module.reverse.model.ReserveItem bindingReserveItem;
    /**
     * No setter exists, so only code inside this class, reflection or deserialization can assign
     * this list. Otherwise it stays null.
     */
    private ArrayList<OrderSplit> memberOrderSplitLogisticsList;
    private boolean hideAddressColumn;
    private boolean balanceSwitch;
    private boolean integralSwitch;
    private boolean floatingIsBeforeThePayed;
    /**
     * Declared as ArrayList rather than List, so setItems accepts only an ArrayList. A list of
     * another kind must first be copied into one, e.g. new ArrayList<>(list). After the copy,
     * later edits to the original list no longer reach this order.
     */
    private ArrayList<Item> items;
    /**
     * Elements are boxed Long values, so a null element throws NullPointerException when unboxed
     * to long. Because the field is typed as the List interface, serializing an Order succeeds
     * only if the concrete list set here is itself Serializable.
     */
    private List<Long> giftCardIds;
    /**
     * A LinkedHashMap iterates in insertion order, so fields are read back in the order they were
     * put. Putting an existing key again replaces its value but keeps its original position, and
     * one null key is allowed.
     */
    private LinkedHashMap<String, String> customFields;
    /**
     * Null until setDistInfo is called; readers must check before dereferencing.
     */
    private DistInfo distInfo;
    private MallScope mallScope;

    public String getId() {
        return id;
    }

    /**
     * Stores the id without any check; null and empty strings are kept exactly as given.
     */
    public void setId(String id) {
        this.id = id;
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

    public String getMallTitle() {
        return mallTitle;
    }

    public void setMallTitle(String mallTitle) {
        this.mallTitle = mallTitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZoneAddress() {
        return zoneAddress;
    }

    public void setZoneAddress(String zoneAddress) {
        this.zoneAddress = zoneAddress;
    }

    public String getZoneCodeId() {
        return zoneCodeId;
    }

    public void setZoneCodeId(String zoneCodeId) {
        this.zoneCodeId = zoneCodeId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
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

    public String getDeliveryTimeRemark() {
        return deliveryTimeRemark;
    }

    public void setDeliveryTimeRemark(String deliveryTimeRemark) {
        this.deliveryTimeRemark = deliveryTimeRemark;
    }

    public String getPickupTimeRemark() {
        return pickupTimeRemark;
    }

    public void setPickupTimeRemark(String pickupTimeRemark) {
        this.pickupTimeRemark = pickupTimeRemark;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public String getPickUpCode() {
        return pickUpCode;
    }

    public void setPickUpCode(String pickUpCode) {
        this.pickUpCode = pickUpCode;
    }

    public String getExpressAlias() {
        return expressAlias;
    }

    public void setExpressAlias(String expressAlias) {
        this.expressAlias = expressAlias;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    public String getReceiptHeading() {
        return receiptHeading;
    }

    public void setReceiptHeading(String receiptHeading) {
        this.receiptHeading = receiptHeading;
    }

    public String getReceiptContent() {
        return receiptContent;
    }

    public void setReceiptContent(String receiptContent) {
        this.receiptContent = receiptContent;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getInvoiceCompanyRegisteAddress() {
        return invoiceCompanyRegisteAddress;
    }

    public void setInvoiceCompanyRegisteAddress(String invoiceCompanyRegisteAddress) {
        this.invoiceCompanyRegisteAddress = invoiceCompanyRegisteAddress;
    }

    public String getInvoiceCompanyRegistePhone() {
        return invoiceCompanyRegistePhone;
    }

    public void setInvoiceCompanyRegistePhone(String invoiceCompanyRegistePhone) {
        this.invoiceCompanyRegistePhone = invoiceCompanyRegistePhone;
    }

    public String getInvoiceCompanyBank() {
        return invoiceCompanyBank;
    }

    public void setInvoiceCompanyBank(String invoiceCompanyBank) {
        this.invoiceCompanyBank = invoiceCompanyBank;
    }

    public String getInvoiceCompanyBankNum() {
        return invoiceCompanyBankNum;
    }

    public void setInvoiceCompanyBankNum(String invoiceCompanyBankNum) {
        this.invoiceCompanyBankNum = invoiceCompanyBankNum;
    }

    public String getAdditionalFeeAlias() {
        return additionalFeeAlias;
    }

    public void setAdditionalFeeAlias(String additionalFeeAlias) {
        this.additionalFeeAlias = additionalFeeAlias;
    }

    public String getFloatingRemarks() {
        return floatingRemarks;
    }

    public void setFloatingRemarks(String floatingRemarks) {
        this.floatingRemarks = floatingRemarks;
    }

    public String getServerPhone() {
        return serverPhone;
    }

    public void setServerPhone(String serverPhone) {
        this.serverPhone = serverPhone;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public String getCommunityOrderLeaderName() {
        return communityOrderLeaderName;
    }

    public void setCommunityOrderLeaderName(String communityOrderLeaderName) {
        this.communityOrderLeaderName = communityOrderLeaderName;
    }

    public String getCommunityOrderLeaderPhone() {
        return communityOrderLeaderPhone;
    }

    public void setCommunityOrderLeaderPhone(String communityOrderLeaderPhone) {
        this.communityOrderLeaderPhone = communityOrderLeaderPhone;
    }

    public String getCommunityOrderLeaderIcon() {
        return communityOrderLeaderIcon;
    }

    public void setCommunityOrderLeaderIcon(String communityOrderLeaderIcon) {
        this.communityOrderLeaderIcon = communityOrderLeaderIcon;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public int getExpress() {
        return express;
    }

    public void setExpress(int express) {
        this.express = express;
    }

    public int getShippingType() {
        return shippingType;
    }

    public void setShippingType(int shippingType) {
        this.shippingType = shippingType;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }

    public int getSalesChannelsType() {
        return salesChannelsType;
    }

    public void setSalesChannelsType(int salesChannelsType) {
        this.salesChannelsType = salesChannelsType;
    }

    public int getPresellType() {
        return presellType;
    }

    public void setPresellType(int presellType) {
        this.presellType = presellType;
    }

    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getReceiverAddressId() {
        return receiverAddressId;
    }

    public void setReceiverAddressId(int receiverAddressId) {
        this.receiverAddressId = receiverAddressId;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getAfterSaleState() {
        return afterSaleState;
    }

    public void setAfterSaleState(int afterSaleState) {
        this.afterSaleState = afterSaleState;
    }

    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public void setAfterSaleStatus(int afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
    }

    public int getDeliveryPaymentStatus() {
        return deliveryPaymentStatus;
    }

    public void setDeliveryPaymentStatus(int deliveryPaymentStatus) {
        this.deliveryPaymentStatus = deliveryPaymentStatus;
    }

    public int getOrderSplitType() {
        return orderSplitType;
    }

    public void setOrderSplitType(int orderSplitType) {
        this.orderSplitType = orderSplitType;
    }

    public int getMallReserveId() {
        return mallReserveId;
    }

    public void setMallReserveId(int mallReserveId) {
        this.mallReserveId = mallReserveId;
    }

    /**
     * Returns total as stored; it is not recomputed from items or from any of the fee fields.
     */
    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public long getBalanceFee() {
        return balanceFee;
    }

    public void setBalanceFee(long balanceFee) {
        this.balanceFee = balanceFee;
    }

    public long getFreightFee() {
        return freightFee;
    }

    public void setFreightFee(long freightFee) {
        this.freightFee = freightFee;
    }

    public long getVoucherFee() {
        return voucherFee;
    }

    public void setVoucherFee(long voucherFee) {
        this.voucherFee = voucherFee;
    }

    public long getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(long discountFee) {
        this.discountFee = discountFee;
    }

    public long getMerchantDiscountFee() {
        return merchantDiscountFee;
    }

    public void setMerchantDiscountFee(long merchantDiscountFee) {
        this.merchantDiscountFee = merchantDiscountFee;
    }

    public long getSpecialOfferFee() {
        return specialOfferFee;
    }

    public void setSpecialOfferFee(long specialOfferFee) {
        this.specialOfferFee = specialOfferFee;
    }

    public long getGiftCardPrice() {
        return giftCardPrice;
    }

    public void setGiftCardPrice(long giftCardPrice) {
        this.giftCardPrice = giftCardPrice;
    }

    public long getIntegralActualFee() {
        return integralActualFee;
    }

    public void setIntegralActualFee(long integralActualFee) {
        this.integralActualFee = integralActualFee;
    }

    public long getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(long additionalFee) {
        this.additionalFee = additionalFee;
    }

    public long getFloatingFee() {
        return floatingFee;
    }

    public void setFloatingFee(long floatingFee) {
        this.floatingFee = floatingFee;
    }

    public long getDepositPrice() {
        return depositPrice;
    }

    public void setDepositPrice(long depositPrice) {
        this.depositPrice = depositPrice;
    }

    public long getDepositDeductionPrice() {
        return depositDeductionPrice;
    }

    public void setDepositDeductionPrice(long depositDeductionPrice) {
        this.depositDeductionPrice = depositDeductionPrice;
    }

    public long getFinalPaymentPrice() {
        return finalPaymentPrice;
    }

    public void setFinalPaymentPrice(long finalPaymentPrice) {
        this.finalPaymentPrice = finalPaymentPrice;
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

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public long getDepositPayTime() {
        return depositPayTime;
    }

    public void setDepositPayTime(long depositPayTime) {
        this.depositPayTime = depositPayTime;
    }

    public long getOffsetFinalPaymentAt() {
        return offsetFinalPaymentAt;
    }

    public void setOffsetFinalPaymentAt(long offsetFinalPaymentAt) {
        this.offsetFinalPaymentAt = offsetFinalPaymentAt;
    }

    public long getShipperGrabTime() {
        return shipperGrabTime;
    }

    public void setShipperGrabTime(long shipperGrabTime) {
        this.shipperGrabTime = shipperGrabTime;
    }

    public long getOrderReceiveTime() {
        return orderReceiveTime;
    }

    public void setOrderReceiveTime(long orderReceiveTime) {
        this.orderReceiveTime = orderReceiveTime;
    }

    public long getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public void setDeliveryStartTime(long deliveryStartTime) {
        this.deliveryStartTime = deliveryStartTime;
    }

    public long getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public void setDeliveryEndTime(long deliveryEndTime) {
        this.deliveryEndTime = deliveryEndTime;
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

    /**
     * A returned 0.0 may mean unset rather than a real coordinate.
     */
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

    public boolean isCommunityOrderFlag() {
        return communityOrderFlag;
    }

    public void setCommunityOrderFlag(boolean communityOrderFlag) {
        this.communityOrderFlag = communityOrderFlag;
    }

    public boolean isSupplyChainOrderFlag() {
        return supplyChainOrderFlag;
    }

    public void setSupplyChainOrderFlag(boolean supplyChainOrderFlag) {
        this.supplyChainOrderFlag = supplyChainOrderFlag;
    }

    public boolean isIntegralShopFlag() {
        return integralShopFlag;
    }

    public void setIntegralShopFlag(boolean integralShopFlag) {
        this.integralShopFlag = integralShopFlag;
    }

    public boolean isRegionAgentOrder() {
        return regionAgentOrder;
    }

    public void setRegionAgentOrder(boolean regionAgentOrder) {
        this.regionAgentOrder = regionAgentOrder;
    }

    public RegionOrder.Income getRegionOrderIncome() {
        return regionOrderIncome;
    }

    public void setRegionOrderIncome(RegionOrder.Income regionOrderIncome) {
        this.regionOrderIncome = regionOrderIncome;
    }

    public boolean isHideAddressColumn() {
        return hideAddressColumn;
    }

    public void setHideAddressColumn(boolean hideAddressColumn) {
        this.hideAddressColumn = hideAddressColumn;
    }

    public boolean isBalanceSwitch() {
        return balanceSwitch;
    }

    public void setBalanceSwitch(boolean balanceSwitch) {
        this.balanceSwitch = balanceSwitch;
    }

    public boolean isIntegralSwitch() {
        return integralSwitch;
    }

    public void setIntegralSwitch(boolean integralSwitch) {
        this.integralSwitch = integralSwitch;
    }

    public boolean isFloatingIsBeforeThePayed() {
        return floatingIsBeforeThePayed;
    }

    public void setFloatingIsBeforeThePayed(boolean floatingIsBeforeThePayed) {
        this.floatingIsBeforeThePayed = floatingIsBeforeThePayed;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this order.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes the caller makes to
     * that list show up here. Passing null clears the items.
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    /**
     * Returns the stored list itself, which may be null if never set.
     */
    public List<Long> getGiftCardIds() {
        return giftCardIds;
    }

    /**
     * Stores the given list by reference; it must be Serializable for the whole Order to
     * serialize.
     */
    public void setGiftCardIds(List<Long> giftCardIds) {
        this.giftCardIds = giftCardIds;
    }

    /**
     * Returns the live map, so puts and removes through it change this order's custom fields and
     * their iteration order.
     */
    public LinkedHashMap<String, String> getCustomFields() {
        return customFields;
    }

    /**
     * Stores the map by reference; null is accepted and then returned by the getter.
     */
    public void setCustomFields(LinkedHashMap<String, String> customFields) {
        this.customFields = customFields;
    }

    /**
     * May return null; the returned DistInfo is the stored instance, not a copy.
     */
    public DistInfo getDistInfo() {
        return distInfo;
    }

    public void setDistInfo(DistInfo distInfo) {
        this.distInfo = distInfo;
    }

    /**
     * May return null; edits to the returned MallScope affect this order.
     */
    public MallScope getMallScope() {
        return mallScope;
    }

    public void setMallScope(MallScope mallScope) {
        this.mallScope = mallScope;
    }

    /** The reservation item that buying this order lets the member book, or null. */
    public com.ixdelin.mobile.module.reverse.model.ReserveItem getBindingReserveItem() {
        // Returns the stored instance itself, so changes made to it are seen by this order.
        return bindingReserveItem;
    }

    /** The parcels of an order sent in several parts (orderSplitType 1). */
    public ArrayList<OrderSplit> getMemberOrderSplitLogisticsList() {
        // Returns the stored list itself, not a copy; it is null unless assigned without a setter.
        return memberOrderSplitLogisticsList;
    }
}
