/*
 * Serializable shop model whose fields hold location, delivery, payment, promotion and display
 * settings, mostly behind plain getters and setters. A few accessors derive values: getAddress
 * formats the raw address through AddressUtils and caches the result in formattedAddress, and
 * getDirectPayName and getDirectPayDescription fall back to built-in Chinese text when their
 * fields are empty. The static nested Coordinates holds a typed latitude and longitude pair, and
 * the inner OpenCloseTime keeps opening hours as colon-separated strings that are parsed to
 * integers when read and ordered by start time.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import com.ixdelin.mobile.module.common.utils.AddressUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessShop implements Serializable {
    /**
     * Raw address text; getAddress returns only its formatted form, while toString prints it
     * unchanged.
     */
    private String address;
    private long expectedDeliveryTime;
    /**
     * Cache for getAddress; null means not yet computed. It is not transient, so serialization
     * carries it along with the raw address.
     */
    private String formattedAddress;
    private String background;
    private String backgroundRedirectUrl;
    private int beginMoney;//起送费
    private long beginTime;
    private String businessScope;
    private int commentUserNumber;
    /**
     * Separate from the top-level latitude and longitude fields; nothing in this class keeps the
     * two in step.
     */
    private Coordinates coordinates;
    private String createdAt;
    private boolean deleted;
    private String desc;
    private String detail;
    private int distMoney;//配送费
    /**
     * Stored and returned as the same list reference, and null when never set.
     */
    private List<DistScope> distScope;
    private int distScopeType;
    private int distType;
    private float distance;

    /**
     * Has a getter but no setter here, so it is filled only through deserialization or reflection;
     * the getter hands out the stored list itself, not a copy.
     */
    private List<Integer> memberLevelIds;//店铺支持显示的会员等级id
    public List<Integer> getMemberLevelIds() {
        return memberLevelIds;
    }

    private boolean enable;
    private boolean enableDist;
    private long endTime;
    private double latitude;
    private int layoutType;
    private String logo;
    private double longitude;
    private String name;
    private String objectId;
    private List<String> operatorMaterial;
    private int operatorMaterialType;
    private String operatorName;
    private String operatorPhone;
    private float score;
    private int sysUserId;
    private int type;
    private String updatedAt;

    /**
     * These lists are stored and returned by reference, so a caller that edits a returned list
     * edits this shop's data.
     */
    private ArrayList<String> tags;
    private ArrayList<String> payTypes;
    private ArrayList<String> channelTypes;
    private int openUp; //是否开启
    /**
     * A plain flag; only the name and description below gain defaults, and only in their getters.
     */
    private boolean directPayments;
    private String directPayName;
    private String directPayDescription;
    private long monthSalesVolume;
    private String discounts;
    /**
     * voucher and jianVoucher are two independent Voucher lists, each with its own getter and
     * setter.
     */
    private List<Voucher> voucher;
    private List<Voucher> jianVoucher;
    /**
     * Readable through getSpecialOfferEntities only; this class has no setter for it.
     */
    private ArrayList<SpecialOfferEntity> specialOfferEntities;//限时抢购

    private String mallAdsIcon;//广告图标
    private String mallShareBackgroundIcon;//店铺分享背景图
    private String buyOrderButtonAlias;//下单按钮别名
    /**
     * Readable through getCustomUiUrl only; this class has no setter for it.
     */
    private String customUiUrl; //自定义店铺详情界面Url
    /**
     * Both flags default to false, so an absent value hides the products or the reservation entry.
     */
    private boolean showProduct; //是否展示商品，false时不展示
    private boolean showReserve; //是否展示预约，false时不展示
    private int showUiType; //自定义ui类型
    /**
     * Elements are OpenCloseTime, whose compareTo orders by start time, so sorting this list puts
     * the earliest opening first.
     */
    private ArrayList<OpenCloseTime> openCloseTimeConfigs; //店铺营业时间

    public ArrayList<OpenCloseTime> getOpenCloseTimeConfigs() {
        return openCloseTimeConfigs;
    }

    public void setOpenCloseTimeConfigs(ArrayList<OpenCloseTime> openCloseTimeConfigs) {
        this.openCloseTimeConfigs = openCloseTimeConfigs;
    }

    public String getMallAdsIcon() {
        return mallAdsIcon;
    }

    public void setMallAdsIcon(String mallAdsIcon) {
        this.mallAdsIcon = mallAdsIcon;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(ArrayList<String> payTypes) {
        this.payTypes = payTypes;
    }

    public ArrayList<String> getChannelTypes() {
        return channelTypes;
    }

    public void setChannelTypes(ArrayList<String> channelTypes) {
        this.channelTypes = channelTypes;
    }

    public int getOpenUp() {
        return openUp;
    }

    public void setOpenUp(int openUp) {
        this.openUp = openUp;
    }

    public long getMonthSalesVolume() {
        return monthSalesVolume;
    }

    public void setMonthSalesVolume(long monthSalesVolume) {
        this.monthSalesVolume = monthSalesVolume;
    }

    public String getDiscounts() {
        return discounts;
    }

    public void setDiscounts(String discounts) {
        this.discounts = discounts;
    }

    public String getBuyOrderButtonAlias() {
        return buyOrderButtonAlias;
    }

    public void setBuyOrderButtonAlias(String buyOrderButtonAlias) {
        this.buyOrderButtonAlias = buyOrderButtonAlias;
    }

    public List<Voucher> getJianVoucher() {
        return jianVoucher;
    }

    public void setJianVoucher(List<Voucher> jianVoucher) {
        this.jianVoucher = jianVoucher;
    }

    public List<Voucher> getVoucher() {
        return voucher;
    }

    public void setVoucher(List<Voucher> voucher) {
        this.voucher = voucher;
    }

    public boolean isDirectPayments() {
        return directPayments;
    }

    public void setDirectPayments(boolean directPayments) {
        this.directPayments = directPayments;
    }

    public String getDirectPayName() {
        // Returns a built-in label when the field is null or empty; the field itself is left
        // unchanged.
        if (TextUtils.isEmpty(directPayName)) {
            return "便捷买单";
        }
        return directPayName;
    }

    public void setDirectPayName(String directPayName) {
        this.directPayName = directPayName;
    }

    public String getDirectPayDescription() {
        // Same fallback rule as getDirectPayName, with a built-in description text.
        if (TextUtils.isEmpty(directPayDescription)) {
            return "手机买单更方便，更实惠";
        }
        return directPayDescription;
    }

    public void setDirectPayDescription(String directPayDescription) {
        this.directPayDescription = directPayDescription;
    }

    public String getMallShareBackgroundIcon() {
        return mallShareBackgroundIcon;
    }

    public void setMallShareBackgroundIcon(String mallShareBackgroundIcon) {
        this.mallShareBackgroundIcon = mallShareBackgroundIcon;
    }

    /**
     * All fields start at Java defaults: null references, zero numbers and false flags.
     */
    public BusinessShop() {
        super();
    }

    public String getAddress() {
        // Formats only while the cache is null; once AddressUtils.formatAddress has returned a
        // non-null value, later calls return that cached string without formatting again.
        if (formattedAddress == null) {
            formattedAddress = AddressUtils.formatAddress(address);
        }
        return formattedAddress;
    }

    public String getBackground() {
        return background;
    }

    public String getBackgroundRedirectUrl() {
        return backgroundRedirectUrl;
    }

    public int getBeginMoney() {
        return beginMoney;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public int getCommentUserNumber() {
        return commentUserNumber;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getDesc() {
        return desc;
    }

    public float getDistance() {
        return distance;
    }

    public int getDistMoney() {
        return distMoney;
    }

    public List<DistScope> getDistScope() {
        return distScope;
    }

    public int getDistScopeType() {
        return distScopeType;
    }

    public int getDistType() {
        return distType;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isEnableDist() {
        return enableDist;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getLogo() {
        return logo;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public List<String> getOperatorMaterial() {
        return operatorMaterial;
    }

    public int getOperatorMaterialType() {
        return operatorMaterialType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperatorPhone() {
        return operatorPhone;
    }

    public float getScore() {
        return score;
    }

    public int getSysUserId() {
        return sysUserId;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setBeginMoney(int beginMoney) {
        this.beginMoney = beginMoney;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
    }

    public void setCommentUserNumber(int commentUserNumber) {
        this.commentUserNumber = commentUserNumber;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDistMoney(int distMoney) {
        this.distMoney = distMoney;
    }

    public void setDistScope(List<DistScope> distScope) {
        this.distScope = distScope;
    }

    public void setDistScopeType(int distScopeType) {
        this.distScopeType = distScopeType;
    }

    public void setDistType(int distType) {
        this.distType = distType;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEnableDist(boolean enableDist) {
        this.enableDist = enableDist;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExpectedDeliveryTime(long time) {
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setOperatorMaterial(List<String> operatorMaterial) {
        this.operatorMaterial = operatorMaterial;
    }

    public void setOperatorMaterialType(int operatorMaterialType) {
        this.operatorMaterialType = operatorMaterialType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOperatorPhone(String operatorPhone) {
        this.operatorPhone = operatorPhone;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSysUserId(int sysUserId) {
        this.sysUserId = sysUserId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isShowProduct() {
        return showProduct;
    }

    public void setShowProduct(boolean showProduct) {
        this.showProduct = showProduct;
    }

    public boolean isShowReserve() {
        return showReserve;
    }

    public void setShowReserve(boolean showReserve) {
        this.showReserve = showReserve;
    }

    public int getShowUiType() {
        return showUiType;
    }

    public void setShowUiType(int showUiType) {
        this.showUiType = showUiType;
    }

    public String getCustomUiUrl() {
        return customUiUrl;
    }

    /**
     * Covers the core fields only: it prints the raw address rather than the formatted one, shows
     * showProduct and showReserve inside quotes, and leaves out the tags, payment and channel
     * lists, vouchers, offers, member levels, opening times and the display and direct-pay
     * settings.
     */
    @Override
    public String toString() {
        return "BusinessShop{" +
                "address='" + address + '\'' +
                ", expectedDeliveryTime=" + expectedDeliveryTime +
                ", background='" + background + '\'' +
                ", beginMoney=" + beginMoney +
                ", beginTime=" + beginTime +
                ", businessScope='" + businessScope + '\'' +
                ", commentUserNumber=" + commentUserNumber +
                ", coordinates=" + coordinates +
                ", createdAt='" + createdAt + '\'' +
                ", deleted=" + deleted +
                ", desc='" + desc + '\'' +
                ", distMoney=" + distMoney +
                ", distScope=" + distScope +
                ", distScopeType=" + distScopeType +
                ", distType=" + distType +
                ", distance=" + distance +
                ", enable=" + enable +
                ", enableDist=" + enableDist +
                ", endTime=" + endTime +
                ", latitude=" + latitude +
                ", layoutType=" + layoutType +
                ", logo='" + logo + '\'' +
                ", longitude=" + longitude +
                ", name='" + name + '\'' +
                ", objectId='" + objectId + '\'' +
                ", operatorMaterial=" + operatorMaterial +
                ", operatorMaterialType=" + operatorMaterialType +
                ", operatorName='" + operatorName + '\'' +
                ", operatorPhone='" + operatorPhone + '\'' +
                ", score=" + score +
                ", sysUserId=" + sysUserId +
                ", type=" + type +
                ", updatedAt='" + updatedAt + '\'' +
                ", showProduct='" + showProduct + '\'' +
                ", showReserve='" + showReserve + '\'' +
                '}';
    }

    public ArrayList<SpecialOfferEntity> getSpecialOfferEntities() {
        return specialOfferEntities;
    }

    /**
     * Static nested holder for a latitude, a longitude and a __type string; being static, it keeps
     * no reference to any BusinessShop.
     */
    public static class Coordinates implements Serializable {

        private String __type;
        private double latitude;
        private double longitude;

        public String get__type() {
            return __type;
        }

        public void set__type(String __type) {
            this.__type = __type;
        }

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

        @Override
        public String toString() {
            // This is the text BusinessShop.toString embeds for its coordinates.
            return "Coordinates{" +
                    "__type='" + __type + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    '}';
        }
    }

    /**
     * 营业时间
     */
    public class OpenCloseTime implements Serializable,Comparable<OpenCloseTime>{
        /**
         * Kept as text; the getters remove every colon and parse the rest as a decimal integer, so
         * "09:30" reads as 930 and "22:00" as 2200. As an inner class, each OpenCloseTime is tied
         * to an enclosing BusinessShop.
         */
        private String startTime;
        private String endTime;

        /**
         * Throws NullPointerException when startTime is null and NumberFormatException when the
         * text left after removing colons is not a valid integer.
         */
        public int getStartTime() {
            return Integer.valueOf(startTime.replace(":",""));
        }

        /**
         * Parsed the same way; a range running past midnight, such as "22:00" to "02:00", ends
         * with a smaller number (200) than it starts (2200).
         */
        public int getEndTime() {
            return Integer.valueOf(endTime.replace(":",""));
        }

        /**
         * Setters store the text unchecked, so a malformed time fails only later, when a getter or
         * compareTo parses it.
         */
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        @Override
        public int compareTo(OpenCloseTime openCloseTime) {
            // Orders ascending by parsed start time, so 800 comes before 1330; end time is
            // ignored, and equal starts compare as 0.
            return Integer.compare(getStartTime(), openCloseTime.getStartTime());
        }
    }
}
