/*
 * Keeps one shop application as a single mutable bean that both shows the server's record and
 * collects the form. The review state, the fee statuses and the amounts, sellArea and
 * additionalPics have getters only, so this class offers no way to change them. The shop's
 * details, pictures and documents have setters, so a form can fill them in before they are sent.
 * memberNickname is the reverse: it can be set but never read back through this class.
 */
package com.ixdelin.mobile.module.account.models;

import java.util.List;

/**
 * A member's application to open a shop (merchant settle-in), as the server keeps it and as the
 * form fills it in. id 0: no application yet. examineState 0 rejected, 1 awaiting review, 2
 * approved; the fee statuses 0/1 unpaid, 2 paid, 3/4 refunded; marginRefundStatus 1 refunding.
 * Amounts in cents.
 */
public class MerchantSettled {
    /**
     * Stays 0 until set, which by the rule above means no application exists yet.
     */
    private int id;
    private int examineState;
    /**
     * Holds one of the fee status codes listed above, like annualMoneyStatus; their meanings come
     * from the server.
     */
    private int marginPriceStatus;
    private int annualMoneyStatus;
    private int marginRefundStatus;
    /**
     * In cents, like annualMoney, so 1 yuan is 100; long leaves room for large sums.
     */
    private long marginPrice;
    private long annualMoney;
    private String remarks;
    private String memberNickname;
    private String logo;
    private String shopName;
    private String shopDesc;
    private String sellScope;
    /**
     * Every list field starts null and its getter returns it as is, so callers must check for null
     * before reading any list.
     */
    private List<CategorySelectedEvent> mallCategories;
    private String shopAddress;
    private String detailedAddress;
    private String operator;
    private String phoneNumber;
    private List<BusinessArea> sellArea;
    private List<String> shopPics;
    private String businessLicense;
    private List<String> identityCard;
    private List<String> additionalPics;

    /** A district the shop sells to. */
    public static class BusinessArea {
        /**
         * The only value of a district; there is no setter.
         */
        private String name;

        public String getName() {
            return name;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Lets the form carry the id of an application it edits; leaving it at 0 keeps the object
     * marked as having no application.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getExamineState() {
        return examineState;
    }

    public int getMarginPriceStatus() {
        return marginPriceStatus;
    }

    public int getAnnualMoneyStatus() {
        return annualMoneyStatus;
    }

    public int getMarginRefundStatus() {
        return marginRefundStatus;
    }

    /**
     * The only fee status with a setter; the new value changes this object alone, not the server's
     * record.
     */
    public void setMarginRefundStatus(int marginRefundStatus) {
        this.marginRefundStatus = marginRefundStatus;
    }

    public long getMarginPrice() {
        return marginPrice;
    }

    public long getAnnualMoney() {
        return annualMoney;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setMemberNickname(String memberNickname) {
        this.memberNickname = memberNickname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public String getSellScope() {
        return sellScope;
    }

    public void setSellScope(String sellScope) {
        this.sellScope = sellScope;
    }

    public List<CategorySelectedEvent> getMallCategories() {
        return mallCategories;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getMallCategories; the other list setters behave the same way.
     */
    public void setMallCategories(List<CategorySelectedEvent> mallCategories) {
        this.mallCategories = mallCategories;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Only a getter exists, so districts cannot be picked through this class.
     */
    public List<BusinessArea> getSellArea() {
        return sellArea;
    }

    public List<String> getShopPics() {
        return shopPics;
    }

    public void setShopPics(List<String> shopPics) {
        this.shopPics = shopPics;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public List<String> getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(List<String> identityCard) {
        this.identityCard = identityCard;
    }

    public List<String> getAdditionalPics() {
        return additionalPics;
    }
}
