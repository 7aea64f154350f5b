/*
 * Holds one record tied to an order, product and member, with applicant, receiver, progress and
 * shipping fields, all as plain private fields. Each field has its own getter and setter that
 * store or return the value with no checks. Fields left unset keep Java defaults: 0 for the int
 * and long fields, null for strings, lists and the Item. The class implements Serializable without
 * declaring a serialVersionUID, so Java derives one from the class shape, and adding or removing a
 * field changes it. toString gives a one-line text dump of most fields.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

public class SaleServiceProgress implements Serializable {

    private String applyName;
    private String applyNumber;
    private String applyPhone;
    /**
     * getApplyPicture and setApplyPicture pass this list reference through unchanged, so changes a
     * caller makes to the returned list show up in this object; it may also be null.
     */
    private List<String> applyPicture;
    /**
     * Any int is accepted. When the data never sets it, it reads 0, which looks the same as an
     * explicit 0.
     */
    private int applyProgress;
    private int applyProof;
    private String applyMessage;
    private String billNum;
    /**
     * Kept as a raw long with no conversion here; createdAt and updatedAt are not compared or
     * ordered by any method in this class.
     */
    private long createdAt;
    private int id;
    private int memberId;
    private int orderId;
    private int productId;
    /**
     * Separate from items and itemId. No method here links them, so each must be set on its own
     * and they can disagree.
     */
    private Item productInfo;
    private String receiverName;
    private String receiverStreet;
    private String receiverTel;
    private String receiverZoneCode;
    private int refundType;
    private String serviceDescribe;
    private int serviceType;
    private int testReport;
    private long updatedAt;
    private List<Item> items;
    private int itemId;

    /**
     * Declared after the fields that toString covers, and left out of its output together with
     * items and itemId.
     */
    private String expressNum;
    private String expressCompanyCode;
    private String parentBillNum;

    public String getParentBillNum() {
        return parentBillNum;
    }

    public void setParentBillNum(String parentBillNum) {
        this.parentBillNum = parentBillNum;
    }

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns the stored list itself, not a copy, or null if it was never set.
     */
    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyNumber() {
        return applyNumber;
    }

    public void setApplyNumber(String applyNumber) {
        this.applyNumber = applyNumber;
    }

    public String getApplyPhone() {
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
    }

    public List<String> getApplyPicture() {
        return applyPicture;
    }

    public void setApplyPicture(List<String> applyPicture) {
        this.applyPicture = applyPicture;
    }

    public int getApplyProgress() {
        return applyProgress;
    }

    public void setApplyProgress(int applyProgress) {
        this.applyProgress = applyProgress;
    }

    public int getApplyProof() {
        return applyProof;
    }

    public void setApplyProof(int applyProof) {
        this.applyProof = applyProof;
    }

    public String getApplyMessage() {
        return applyMessage;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public String getBillNum() {
        return billNum;
    }

    public void setBillNum(String billNum) {
        this.billNum = billNum;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Item getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(Item productInfo) {
        this.productInfo = productInfo;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverStreet() {
        return receiverStreet;
    }

    public void setReceiverStreet(String receiverStreet) {
        this.receiverStreet = receiverStreet;
    }

    public String getReceiverTel() {
        return receiverTel;
    }

    public void setReceiverTel(String receiverTel) {
        this.receiverTel = receiverTel;
    }

    public String getReceiverZoneCode() {
        return receiverZoneCode;
    }

    public void setReceiverZoneCode(String receiverZoneCode) {
        this.receiverZoneCode = receiverZoneCode;
    }

    public int getRefundType() {
        return refundType;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }

    public String getServiceDescribe() {
        return serviceDescribe;
    }

    public void setServiceDescribe(String serviceDescribe) {
        this.serviceDescribe = serviceDescribe;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getTestReport() {
        return testReport;
    }

    public void setTestReport(int testReport) {
        this.testReport = testReport;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null string prints as 'null', so
        // applyName "A" gives applyName='A' and an unset one gives applyName='null'. Lists and
        // productInfo print through their own toString. items, itemId, expressNum,
        // expressCompanyCode and parentBillNum are not printed, so a new field shows up here only
        // if a line is added for it.
        return "SaleServiceProgress{" +
                "applyName='" + applyName + '\'' +
                ", applyNumber='" + applyNumber + '\'' +
                ", applyPhone='" + applyPhone + '\'' +
                ", applyPicture=" + applyPicture +
                ", applyProgress=" + applyProgress +
                ", applyProof=" + applyProof +
                ", applyMessage='" + applyMessage + '\'' +
                ", billNum='" + billNum + '\'' +
                ", createdAt=" + createdAt +
                ", id=" + id +
                ", memberId=" + memberId +
                ", orderId=" + orderId +
                ", productId=" + productId +
                ", productInfo=" + productInfo +
                ", receiverName='" + receiverName + '\'' +
                ", receiverStreet='" + receiverStreet + '\'' +
                ", receiverTel='" + receiverTel + '\'' +
                ", receiverZoneCode='" + receiverZoneCode + '\'' +
                ", refundType=" + refundType +
                ", serviceDescribe='" + serviceDescribe + '\'' +
                ", serviceType=" + serviceType +
                ", testReport=" + testReport +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
