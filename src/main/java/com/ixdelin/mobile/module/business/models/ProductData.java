/*
 * Holds one product's display, price, stock, purchase-limit, presale, wholesale, points, gift and
 * shop data as plain mutable fields, and implements Serializable. Most members only read or write
 * their own field. The computed parts are few: getPrice runs the stored price through
 * getLimitTimeDiscount with productDiscount as a percentage, isPresell tests the attached PreSell
 * against the device clock, and equals with hashCode identify an entry by id plus customAttrKey
 * when one is set. Because the discount is applied at read time, price and productDiscount can be
 * set in either order.
 */
package com.ixdelin.mobile.module.business.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.PreSell;
import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductData implements Serializable {

    /**
     * Identity key: hashCode uses only this, and equals requires it to match in both branches, so
     * two entries with the same id share a hash code whether or not their customAttrKey values
     * differ.
     */
    private String id;
    //封面url
    private String imageUrl;
    //标题
    private String title;
    //权重下的价格
    private long price;
    //购物车模块判断用，防止每次打开都改数据
    private long originalPrice;
    //购物车模块用
    private int count;
    private boolean valid;
    private boolean canNotUseGiftCardSwitch;//是否支持购物券支付

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    private String storageId;  //仓库id
    private int stock;   //商品库存，当为启用权重商品时充当权重商品的库存
    private int stockControl;  //stockControl为0时表示无限制库存，其他表示有限制库存

    //用于区分同一个商品不同属性
    private String customAttrKey;
    //撞购购物车订单
    private List<String> type;

    //计重商品
    private int addNumber;  //标准，增加数
    private int minBuyNumber; //标准，起购量
    private String unit; //标准，计量单位

    /**
     * Gson maps the JSON key additionalFee onto this field, and the annotation keeps that key
     * fixed even if the field is renamed.
     */
    @SerializedName("additionalFee")
    private long additionalFee;//附加费


    private boolean isNeedPost;//标记上一件商品是否需要邮费

    private int specialOfferType;
    private String specialOfferId;

    private boolean supportShopCommunityGroupSwitch;//是否支持社区团购

    public boolean isSupportDelivery() {
        return supportDelivery;
    }

    public void setSupportDelivery(boolean supportDelivery) {
        this.supportDelivery = supportDelivery;
    }

    private boolean supportDelivery;

    public int getProducttype2() {
        return producttype2;
    }

    public void setProducttype2(int producttype2) {
        this.producttype2 = producttype2;
    }

    /**
     * Starts at 1, so an instance keeps 1 here until setProducttype2 is called; it is separate
     * from productType, which starts at 0.
     */
    private int producttype2 = 1;

    /**
     * True only while a presale timestamp is still in the future: type 1 checks
     * getPresellStartAt(), type 2 checks getPresellEndAt(), and any other type or a null presell
     * gives false. Each call reads System.currentTimeMillis(), so the answer can change with no
     * setter called, and the PreSell times are compared as epoch milliseconds.
     */
    public boolean isPresell(){
        long now = System.currentTimeMillis();
        return presell != null && ((presell.getPresellType() == 1 && presell.getPresellStartAt() > now) || (presell.getPresellType() == 2 && presell.getPresellEndAt() > now));
    }

    public PreSell getPresell() {
        return presell;
    }

    public void setPresell(PreSell presell) {
        this.presell = presell;
    }

    private PreSell presell;//存在表示商品为预售商品

    private int productType;//商品类型

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    private boolean wholesaleEnable;
    private Product.WholesalePricesData wholesalePricesData;

    public boolean isWholesaleEnable() {
        return wholesaleEnable;
    }

    public void setWholesaleEnable(boolean wholesaleEnable) {
        this.wholesaleEnable = wholesaleEnable;
    }

    public Product.WholesalePricesData getWholesalePricesData() {
        return wholesalePricesData;
    }

    public void setWholesalePricesData(Product.WholesalePricesData wholesalePricesData) {
        this.wholesalePricesData = wholesalePricesData;
    }

    //是否允许积分兑换
    private boolean integralExchangePermit;
    //积分兑换百分比
    private int integralExchangeScale;
    //积分换购积分
    private int integralShopPrice;

    private boolean integralShopFlag;

    private int integralShopAmount;

    private String attrText;//商品规格字符串（例：M,黑色）

    private String attrContent;//商品sellModel字段内容序列化字符串(purchase订单使用)


    private String label;


    public int getIntegralShopPrice() {
        return integralShopPrice;
    }

    public void setIntegralShopPrice(int integralShopPrice) {
        this.integralShopPrice = integralShopPrice;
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

    public String getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(String specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public int getSpecialOfferType() {
        return specialOfferType;
    }

    public void setSpecialOfferType(int specialOfferType) {
        this.specialOfferType = specialOfferType;
    }

    public long getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(long additionalFee) {
        this.additionalFee = additionalFee;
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

    /**
     * Returns the stored list itself, not a copy, and setType stores the caller's list as given,
     * so changes made on either side are shared.
     */
    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Discounted price: the stored price passed through getLimitTimeDiscount, so with price 2000
     * and productDiscount 80 this returns 1600; it is recomputed on every call from the current
     * fields.
     */
    public long getPrice() {
        return getLimitTimeDiscount(price);
    }

    /**
     * Raw stored price with no discount applied, the same value setPrice received.
     */
    public long getLocalOriginPrice() {
        return price;
    }

    /**
     * Stores the pre-discount price; getPrice derives the discounted value later, so an already
     * discounted amount passed here would be discounted twice.
     */
    public void setPrice(long price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores the count as given; nothing in this class checks it against stock, stockControl,
     * minBuyNumber, addNumber or limitBuyNumber.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getStockControl() {
        return stockControl;
    }

    public void setStockControl(int stockControl) {
        this.stockControl = stockControl;
    }

    /**
     * Equal means same class, same id, and, when this object's customAttrKey is non-empty, the
     * same customAttrKey too. The same product in two attribute variants therefore compares
     * unequal, while an entry with no key matches any other entry that has its id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductData that = (ProductData) o;

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty key both fall
        // back to comparing ids only.
        if (TextUtils.isEmpty(customAttrKey)) {
            return id.equals(that.id);
        } else {
            if (!id.equals(that.id)) return false;
            return customAttrKey.equals(that.customAttrKey);
        }
    }

    /**
     * Uses id alone, which keeps it consistent with equals: any two equal entries share an id and
     * so a hash; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }



    public String getAttrText() {
        return attrText;
    }

    public void setAttrText(String attrText) {
        this.attrText = attrText;
    }

    public boolean isIntegralExchangePermit() {
        return integralExchangePermit;
    }

    public void setIntegralExchangePermit(boolean integralExchangePermit) {
        this.integralExchangePermit = integralExchangePermit;
    }

    public int getIntegralExchangeScale() {
        return integralExchangeScale;
    }

    public void setIntegralExchangeScale(int integralExchangeScale) {
        this.integralExchangeScale = integralExchangeScale;
    }

    public String getAttrContent() {
        return attrContent;
    }

    public void setAttrContent(String attrContent) {
        this.attrContent = attrContent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    //购物车编辑时会联动选中同商户所有购物车商品，后台计算运费时需要找出未选中的购物车商品去除
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    private String freightId;

    public String getFreightId() {
        return freightId;
    }

    public void setFreightId(String freightId) {
        this.freightId = freightId;
    }

    public boolean isNeedPost() {
        return isNeedPost;
    }

    public void setNeedPost(boolean needPost) {
        isNeedPost = needPost;
    }

    public boolean isPanic() {
        return panic;
    }

    public void setPanic(boolean panic) {
        this.panic = panic;
    }

    private boolean panic;

    public boolean isHideBalancePay() {
        return isHideBalancePay;
    }

    public void setHideBalancePay(boolean hideBalancePay) {
        isHideBalancePay = hideBalancePay;
    }

    private boolean isHideBalancePay;//是否不支持余额支付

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

    private String mallId;

    private String mallTitle;

    /**
     * 邮费类型 1统一邮费模式,2模版邮费模式
     */
    private int postType;

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    private MallScope mallScope;

    public MallScope getMallScope() {
        return mallScope;
    }

    public void setMallScope(MallScope mallScope) {
        this.mallScope = mallScope;
    }

    public boolean isLimitBuy() {
        return isLimitBuy;
    }

    public void setLimitBuy(boolean limitBuy) {
        isLimitBuy = limitBuy;
    }

    public int getLimitBuyNumber() {
        return limitBuyNumber;
    }

    public void setLimitBuyNumber(int limitBuyNumber) {
        this.limitBuyNumber = limitBuyNumber;
    }

    private boolean isLimitBuy;

    private int limitBuyNumber;

    private int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isCanNotUseGiftCardSwitch() {
        return canNotUseGiftCardSwitch;
    }

    public void setCanNotUseGiftCardSwitch(boolean canNotUseGiftCardSwitch) {
        this.canNotUseGiftCardSwitch = canNotUseGiftCardSwitch;
    }

    public boolean isSupportShopCommunityGroupSwitch() {
        return supportShopCommunityGroupSwitch;
    }

    public void setSupportShopCommunityGroupSwitch(boolean supportShopCommunityGroupSwitch) {
        this.supportShopCommunityGroupSwitch = supportShopCommunityGroupSwitch;
    }


    public long getProductDiscount() {
        return productDiscount;
    }

    /**
     * Changes the result of later getPrice calls at once, since the discount is never baked into
     * price.
     */
    public void setProductDiscount(long productDiscount) {
        this.productDiscount = productDiscount;
    }

    /**
     * Percentage multiplier applied by getLimitTimeDiscount: 0 means no discount and price is
     * returned as is, 80 means 80% of price, and 100 leaves the price unchanged.
     */
    private long productDiscount;

    /**
     * 计算折后价Price
     *
     * @param price 折前
     * @return 折后
     */
    private long getLimitTimeDiscount(long price) {
        // A zero discount would otherwise make the product free, and a zero price needs no work,
        // so both return price untouched.
        if (productDiscount == 0 || price == 0) {
            return price;
        } else {
            BigDecimal priceBigDecimal = new BigDecimal(price);
            BigDecimal discountBigDecimal = BigDecimal.valueOf(productDiscount);
            // Divides the percentage by 100 to two decimals with half-up rounding, multiplies, and
            // truncates with longValue: price 1999 with discount 85 gives 1999 × 0.85 = 1699.15,
            // returned as 1699.
            return priceBigDecimal.multiply(discountBigDecimal.divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP)).longValue();
        }
    }

    private boolean gift;

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    private long giftId;

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    private int conditionsAmount;

    public int getConditionsAmount() {
        return conditionsAmount;
    }

    public void setConditionsAmount(int conditionsAmount) {
        this.conditionsAmount = conditionsAmount;
    }
}
