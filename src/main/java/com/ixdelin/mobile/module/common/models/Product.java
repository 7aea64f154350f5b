/*
 * Holds one shop product as Gson decodes it from JSON. Annotated fields map through
 * @SerializedName and the others through their own field names, and small nested value types cover
 * wholesale tiers, spec prices, group members, categories and videos. Most members are plain
 * accessors, and the logic sits in a few readers. getPrice scales the stored price by
 * productDiscount through getLimitTimeDiscount, while getLocalOriginPrice returns it raw, and
 * getPanicCount caps the panic quantity by stock when stockControl is 1. For multi-spec products,
 * the first call to getCustomAttr or getCustomAttrs runs initAttrs, which turns the customAttr
 * string into spec dimensions, enumerates every value combination and prices each one from
 * priceMap after convertKeyValueToJSON; combinations without a usable price record are dropped.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {

    /**
     * Also the only field set by the one-argument constructor.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("pics")
    private List<String> icons;
    /**
     * Stored base price. getPrice returns it after the productDiscount step, getLocalOriginPrice
     * returns it unchanged, and toString prints this raw value.
     */
    @SerializedName(value = "price")
    private long price;
    @SerializedName(value = "originalPrice")
    private long originalPrice;
    @SerializedName("subTitle")
    private String intro;
    @SerializedName("detail")
    private String detail;
    @SerializedName("baseSaleCount")
    private int baseSaleCount;
    @SerializedName("saleCount")
    private int saleCount;
    @SerializedName("serialNumber")
    private String serialNumber;
    @SerializedName("remark")
    private String remark;
    @SerializedName("banner")
    private boolean isBanner;
    @SerializedName("priorityBanner")
    private int priorityBanner;
    @SerializedName("bannerIcon")
    private String bannerIcon;
    @SerializedName("coverIcon")
    private String coverIcon;
    @SerializedName("commentNum")
    private int commentNum;
    /**
     * Besides being a plain value, stock caps getPanicCount whenever stockControl is 1.
     */
    @SerializedName(value = "stock")
    private int stock;
    @SerializedName(value = "valid")
    private boolean valid;
    @SerializedName(value = "stockControl")
    private int stockControl;//=1 时抢购数量受库存限制
    @SerializedName(value = "description")
    private String description;
    private List<Category> categories;
    /**
     * JSON array text read by initAttrs. Each element must carry id, text and a val array whose
     * items hold val and key strings; any other shape throws inside initAttrs and stops the parse.
     */
    @SerializedName("customAttr")
    private String customAttr;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("tagList")
    private List<ProductTag> tagList;
    @SerializedName(value = "subscript")
    private int subscript;
    /**
     * Declared as Object so Gson decodes the nested JSON object generically. initAttrs converts it
     * and walks it one level per spec id, expecting leaf objects with price and stock plus
     * optional image, integral, presell, panic and barcode entries.
     */
    @SerializedName("priceMap")
    private Object priceMap;
    /**
     * Chooses how getCustomAttr and getCustomAttrs behave: false hands out empty lists, true
     * parses customAttr and priceMap on first use.
     */
    @SerializedName("multiSpec")
    private boolean multiSpec;
    @SerializedName(value = "customService")
    private String customService;
    @SerializedName("expire")
    private boolean expire;
    /**
     * Priced spec combinations built lazily by initAttrs, with null meaning not built yet. If the
     * JSON itself carries attrs or customNames under these names, Gson fills them, and the getter
     * whose list is already non-null skips initAttrs.
     */
    private ArrayList<ProductAttrs> attrs;
    /**
     * One CustomAttr per spec dimension, filled by initAttrs in the same run as attrs.
     */
    private ArrayList<CustomAttr> customNames;
    @SerializedName("freightId")
    private String freightId;
    //计价方式
    @SerializedName("freMeasure")
    private int freMeasure;
    @SerializedName("integralExchangePermit")
    private boolean integralExchangePermit;
    @SerializedName("integralExchangeScale")
    private int integralExchangeScale;
    @SerializedName("freight")
    private Freight freight;
    @SerializedName("isNeedPost")
    private boolean isNeedPost;

    @SerializedName("simpleDetail")
    private String simpleDetail;
    @SerializedName("isHideOriginPrice")
    private boolean isHideOriginPrice;
    @SerializedName("isHideSerial")
    private boolean isHideSerial;
    @SerializedName("panicSwitch")
    private boolean panicSwitch;
    @SerializedName("panicBegin")
    private long panicBegin;
    @SerializedName("panicEnd")
    private long panicEnd;
    /**
     * Raw panic quantity; getPanicCount may return stock instead.
     */
    @SerializedName("panicCount")
    private int panicCount;
    @SerializedName("alreadyPanicCount")
    private int alreadyPanicCount;
    @SerializedName("panicPrice")
    private long panicPrice;
    @SerializedName("panicStatus")
    private int panicStatus;
    @SerializedName("levelSwitch")
    private boolean levelSwitch;
    /**
     * Read by getLevelsText, contain and hasLevels, which treat null and empty alike.
     */
    @SerializedName("levels")
    private List<Level> levels;
    @SerializedName("isHideBalancePay")
    private boolean isHideBalancePay;
    /**
     * 促销 类型
     */
    @SerializedName("promotionType")
    private int promotionType;

    //拼团
    @SerializedName("groupMems")
    private ArrayList<GroupMember> groupMems;
    @SerializedName("groupTimeInterval")
    private int groupTimeInterval;
    @SerializedName("groupPerson")
    private int groupPerson;
    @SerializedName("groupPrice")
    private int groupPrice;

    @SerializedName("groupBegin")
    private long groupBegin;
    @SerializedName("groupEnd")
    private long groupEnd;
    @SerializedName("groupStatus")
    private int groupStatus;
    @SerializedName("serverTime")
    private long serverTime;



    @SerializedName("mallObjectId")
    private String mallObjectId;

    @SerializedName("mallName")
    private String mallName;

    @SerializedName("mall")
    private MallScope mall;

    @SerializedName("postType")
    private int postType;

    private boolean isLimitBuy;
    private int limitBuyNumber;
    /**
     * 限时购当前时间价格
     */
    @SerializedName("currentPrice")
    private long currentPrice;

    private String widePic;
    private int singleUserLimitCount;

    @SerializedName("supportPrepayCard")
    private boolean supportPrepayCard;
    @SerializedName("groupRules")
    private GroupRule groupRules;
    private int marketingType;

    @SerializedName("additionalFee")
    private long additionalFee;// 加价购加价金额

    private long panicSignUpBegin;// 抢购报名开始时间
    private long panicSignUpEnd;// 抢购报名结束时间
    private int panicSignUpMinimum;// 抢购成团最小人数
    private int panicSignUpNumber;// 抢购最大报名人数
    private int panicType;// 抢购类型
    private Object customFields;// LinkedTreeMap

    private String attrText;
    private String customAttrKey;
    private List<ProductVideo> videos;
    private int minBuyNumber;
    private int addNumber;
    private double distributionBenefits;// 分销返利
    private int headIndex;// 分销团长
    private Map<String,Float> memberPriceMap;// 会员等级优惠
    //计量单位
    private String unit;
    //最大可消耗数量
    private int maxConsumeNum;
    private String consumeName;
    private int productType;

    //商品打折信息
    private long productDiscount;
    private float goodScale;

    private String mallTags;

    private long savedMoney;//立减金额
    //积分抵扣
    private boolean integralShopFlag;
    private int integralShopAmount;
    private int integralShopPrice;

    //预售
    private PreSell presell;

    /**
     * Gson builds Product through the public no-arg constructor, so this initializer leaves type
     * at 1 when the JSON has no type field. There is no setter.
     */
    @SerializedName("type")
    private int type = 1;

    private int expectedDeliveryTime;
    private boolean canNotUseGiftCardSwitch;

    //批发价数据
    private WholesalePricesData wholesalePricesMap;

    private int weighBase;          ///称重类商品基础单位
    private boolean weighSwitch;    ///是否为称重类商品

    private String storageId;
    private boolean supportDelivery;
    /**
     * JSONObject form of priceMap cached by initAttrs. Being transient keeps it out of Java
     * serialization, which JSONObject doesn't support, and out of Gson, so it stays null until
     * initAttrs runs on this instance.
     */
    private transient JSONObject priceMapJsonObject;

    public boolean isCanNotUseGiftCardSwitch() {
        return canNotUseGiftCardSwitch;
    }

    public void setCanNotUseGiftCardSwitch(boolean canNotUseGiftCardSwitch) {
        this.canNotUseGiftCardSwitch = canNotUseGiftCardSwitch;
    }

    public int getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(int expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public int getType() {
        return this.type;
    }

    /**
     * The accessor names differ from the field, which Gson still reads under the name
     * wholesalePricesMap.
     */
    public WholesalePricesData getWholesalePricesData() {
        return wholesalePricesMap;
    }

    public void setWholesalePricesData(WholesalePricesData wholesalePricesData) {
        this.wholesalePricesMap = wholesalePricesData;
    }

    public boolean isWeighSwitch() {
        return weighSwitch;
    }

    public void setWeighSwitch(boolean weighSwitch) {
        this.weighSwitch = weighSwitch;
    }

    public int getWeighBase() {
        return weighBase;
    }

    public void setWeighBase(int weighBase) {
        this.weighBase = weighBase;
    }

    public PreSell getPresell() {
        return presell;
    }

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

    public long getSavedMoney() {
        return savedMoney;
    }

    public void setSavedMoney(long savedMoney) {
        this.savedMoney = savedMoney;
    }

    public String getMallTags() {
        return mallTags;
    }

    public void setMallTags(String mallTags) {
        this.mallTags = mallTags;
    }

    public long getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(long additionalFee) {
        this.additionalFee = additionalFee;
    }

    public float getGoodScale() {
        return goodScale;
    }

    public void setGoodScale(float goodScale) {
        this.goodScale = goodScale;
    }

    public Map<String, Float> getMemberPriceMap() {
        return memberPriceMap;
    }

    public void setMemberPriceMap(Map<String, Float> memberPriceMap) {
        this.memberPriceMap = memberPriceMap;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    public double getDistributionBenefits() {
        return distributionBenefits;
    }

    public void setDistributionBenefits(double distributionBenefits) {
        this.distributionBenefits = distributionBenefits;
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

    public List<ProductVideo> getVideos() {
        return videos;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public void setCustomAttrKey(String customAttrKey) {
        this.customAttrKey = customAttrKey;
    }

    public String getAttrText() {
        return attrText;
    }

    public void setAttrText(String attrText) {
        this.attrText = attrText;
    }

    /**
     * One wholesale tier as decoded from JSON: the product and spec key it belongs to, a start and
     * end count, and the price for that range.
     */
    public static class WholesalePrices implements Serializable {
        private String customAttrKey;
        private String productId;
        private int startWholesaleCount;
        private int endWholesaleCount;
        private long wholesalePrice;

        public String getCustomAttrKey() {
            return customAttrKey;
        }

        public void setCustomAttrKey(String customAttrKey) {
            this.customAttrKey = customAttrKey;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public int getStartWholesaleCount() {
            return startWholesaleCount;
        }

        public void setStartWholesaleCount(int startWholesaleCount) {
            this.startWholesaleCount = startWholesaleCount;
        }

        public int getEndWholesaleCount() {
            return endWholesaleCount;
        }

        public void setEndWholesaleCount(int endWholesaleCount) {
            this.endWholesaleCount = endWholesaleCount;
        }

        public long getWholesalePrice() {
            return wholesalePrice;
        }

        public void setWholesalePrice(long wholesalePrice) {
            this.wholesalePrice = wholesalePrice;
        }
    }

    /**
     * Wholesale summary with a min and max price and tier lists grouped under String keys in
     * wholesalePrices.
     */
    public static class WholesalePricesData implements Serializable {
        private int minPrice;
        private int maxPrice;
        private Map<String, List<WholesalePrices>> wholesalePrices;

        public int getMinPrice() {
            return minPrice;
        }

        public void setMinPrice(int minPrice) {
            this.minPrice = minPrice;
        }

        public int getMaxPrice() {
            return maxPrice;
        }

        public void setMaxPrice(int maxPrice) {
            this.maxPrice = maxPrice;
        }

        public Map<String, List<WholesalePrices>> getWholesalePrices() {
            return wholesalePrices;
        }

        public void setWholesalePrices(Map<String, List<WholesalePrices>> wholesalePrices) {
            this.wholesalePrices = wholesalePrices;
        }
    }

    /**
     * Per-spec prices, stock and panic counts in public long fields mapped by Gson names. Unlike
     * the other nested types it doesn't implement Serializable.
     */
    public static class SpecificateWithPanic {
        @SerializedName("price")
        public long price;
        @SerializedName("panicPrice")
        public long panicPrice;
        @SerializedName("stock")
        public long stock;
        @SerializedName("panicCount")
        public long panicCount;
        @SerializedName("alreadyPanicCount")
        public long alreadyPanicCount;
        public String barcode;
        public String image;
    }

    /**
     * Has no setter; Gson writes icon directly.
     */
    public static class GroupMember implements Serializable {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }

    public static class Category implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Read-only video entry whose two URLs are filled by Gson directly.
     */
    public static class ProductVideo implements Serializable {
        private String coverUrl;
        private String sourceUrl;

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }
    }

    /**
     * Used by Gson as well as by callers; every field keeps its default value except type, which
     * starts at 1.
     */
    public Product() {
    }

    /**
     * Builds a product carrying only its id, with all other fields at their defaults and type at
     * 1.
     */
    public Product(String id) {
        this.id = id;
    }

    public long getPanicSignUpBegin() {
        return panicSignUpBegin;
    }

    public void setPanicSignUpBegin(long panicSignUpBegin) {
        this.panicSignUpBegin = panicSignUpBegin;
    }

    public long getPanicSignUpEnd() {
        return panicSignUpEnd;
    }

    public void setPanicSignUpEnd(long panicSignUpEnd) {
        this.panicSignUpEnd = panicSignUpEnd;
    }

    public int getPanicSignUpMinimum() {
        return panicSignUpMinimum;
    }

    public void setPanicSignUpMinimum(int panicSignUpMinimum) {
        this.panicSignUpMinimum = panicSignUpMinimum;
    }

    public int getPanicSignUpNumber() {
        return panicSignUpNumber;
    }

    public void setPanicSignUpNumber(int panicSignUpNumber) {
        this.panicSignUpNumber = panicSignUpNumber;
    }

    public int getPanicType() {
        return panicType;
    }

    public void setPanicType(int panicType) {
        this.panicType = panicType;
    }


    public boolean isSupportPrepayCard() {
        return supportPrepayCard;
    }

    public void setSupportPrepayCard(boolean supportPrepayCard) {
        this.supportPrepayCard = supportPrepayCard;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getIcons() {
        return icons;
    }

    public void setIcons(List<String> icons) {
        this.icons = icons;
    }

    /**
     * Discounted price: price passed through getLimitTimeDiscount, so price 1999 with
     * productDiscount 85 returns 1699. Code that needs the stored figure must use
     * getLocalOriginPrice.
     */
    public long getPrice() {
        return getLimitTimeDiscount(price);
    }

    /**
     * Returns price without the productDiscount step.
     */
    public long getLocalOriginPrice() {
        return price;
    }

    /**
     * Stores the undiscounted value; getPrice applies productDiscount again on every read, so a
     * discounted value must not be passed back in here.
     */
    public void setPrice(long price) {
        this.price = price;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setIsBanner(boolean isBanner) {
        this.isBanner = isBanner;
    }

    public int getPriorityBanner() {
        return priorityBanner;
    }

    public void setPriorityBanner(int priorityBanner) {
        this.priorityBanner = priorityBanner;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getStockControl() {
        return stockControl;
    }

    public void setStockControl(int stockControl) {
        this.stockControl = stockControl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Returns the spec dimensions held in customNames, not the customAttr string. Single-spec
     * products get an empty list that is kept for later calls, while multi-spec ones run initAttrs
     * whenever customNames is still null.
     */
    public ArrayList<CustomAttr> getCustomAttr() {
        if (!multiSpec) {
            if (customNames == null) {
                customNames = new ArrayList<>();
            }
        } else {
            if (customNames == null) {
                initAttrs();
            }
        }
        return customNames;
    }

    public List<String> getTag() {
        return tags;
    }

    public void setTag(List<String> tags) {
        this.tags = tags;
    }

    public List<ProductTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<ProductTag> tagList) {
        this.tagList = tagList;
    }

    public int getSubscript() {
        return subscript;
    }

    public void setSubscript(int subscript) {
        this.subscript = subscript;
    }

    public Object getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(JSONObject priceMap) {
        this.priceMap = priceMap;
    }

    public boolean isMultiSpec() {
        return multiSpec;
    }

    public void setMultiSpec(boolean multiSpec) {
        this.multiSpec = multiSpec;
    }

    public String getCustomService() {
        return customService;
    }

    public void setCustomService(String customService) {
        this.customService = customService;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    /**
     * Same lazy scheme as getCustomAttr but checks attrs for null and returns the priced
     * combinations. initAttrs rebuilds both lists, so whichever getter runs first also fills the
     * other.
     */
    public ArrayList<ProductAttrs> getCustomAttrs() {
        if (!multiSpec) {
            if (attrs == null) {
                attrs = new ArrayList<>();
            }
        } else {
            if (attrs == null) {
                initAttrs();
            }
        }
        return attrs;
    }

    // Builds every spec combination from customAttr and fills in its price data from priceMap
    private void initAttrs() {
        try {
            // Both lists are replaced before any parsing. From here on neither getter sees null,
            // so initAttrs won't run again for this instance even if a later step throws.
            attrs = new ArrayList<>();
            customNames = new ArrayList<>();
            // A null or malformed customAttr throws here, and the outer catch leaves both lists
            // empty.
            JSONArray jsonArray = new JSONArray(customAttr);
            // n is used only for its length. numbers holds the current value index of each
            // dimension and maxNumbers each dimension's value count, and together they work like
            // an odometer.
            String[] n = new String[jsonArray.length()];
            int[] numbers = new int[n.length];
            int[] maxNumbers = new int[n.length];

            // First pass: one CustomAttr per dimension with its id, text and every val/key pair,
            // plus the dimension's value count in maxNumbers.
            for (int i = 0; i < numbers.length; i++) {
                CustomAttr customAttr = new CustomAttr();
                customAttr.setId(jsonArray.getJSONObject(i).getString("id"));
                customAttr.setText(jsonArray.getJSONObject(i).getString("text"));

                JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("val");
                for (int j = 0; j < jsonArray1.length(); j++) {
                    customAttr.addVal(jsonArray1.getJSONObject(j).getString("val"), jsonArray1.getJSONObject(j).getString("key"));
                }
                customNames.add(customAttr);

                JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("val");
                if (jsonArray2 != null && jsonArray2.length() > 0) {
                    // A dimension with no values keeps maxNumbers at 0, and the enumeration below
                    // stops when it reaches such a dimension.
                    maxNumbers[i] = jsonArray2.length();
                }
            }

            // Enumerates the cartesian product with the last dimension changing fastest. Color
            // [red, blue] and Size [S, M, L] yield (red,S), (red,M), (red,L), (blue,S), (blue,M),
            // (blue,L): 2 × 3 = 6 combinations.
            boolean b = true;
            // n.length > 0 skips enumeration when customAttr is an empty array. b turns false once
            // the first dimension wraps back to index 0.
            while (n.length > 0 && b) {
                ProductAttrs attr = new ProductAttrs();
                for (int i = 0; i < numbers.length; i++) {
                    JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("val");
                    if (jsonArray2 != null && jsonArray2.length() > 0) {
                        // Appends the value at this dimension's current index to the combination
                        // being built.
                        attr.addAttr(jsonArray2.getJSONObject(numbers[i]).getString("val"), jsonArray2.getJSONObject(numbers[i]).getString("key"));

                        // After the last dimension is added, the odometer advances from the right:
                        // a digit at its last value resets to 0 and carries left, and any other
                        // digit increments and stops. After (blue,L), Size 2+1==3 resets, then
                        // Color 1+1==2 resets, and j==0 ends the loop.
                        if (i + 1 == numbers.length) {
                            for (int j = i; j >= 0; j--) {
                                if (numbers[j] + 1 == maxNumbers[j]) {
                                    numbers[j] = 0;
                                    if (j == 0) {
                                        b = false;
                                    }
                                } else {
                                    numbers[j]++;
                                    break;
                                }
                            }
                        }
                    } else {
                        // An empty dimension ends the enumeration after this pass. Whatever
                        // entries this pass collected are still added below if there are any.
                        b = false;
                    }
                }
                // Only combinations with at least one entry are kept.
                if (attr.getAttrs() != null && attr.getAttrs().size() > 0) {
                    attrs.add(attr);
                }
            }

            // priceMap must be a LinkedTreeMap here. Any other type throws ClassCastException into
            // the outer catch, which leaves the combinations built so far without prices.
            priceMapJsonObject = convertKeyValueToJSON((LinkedTreeMap<String, Object>) priceMap);
            // Second pass: each combination descends one level of priceMapJsonObject per id from
            // getIds(), so ids [a, b] read priceMap[a][b]. After a removal, i-- makes the loop
            // re-examine the element that shifted into slot i.
            for (int i = 0; i < attrs.size(); i++) {
                JSONObject jsonObject1 = null;
                for (int j = 0; j < attrs.get(i).getIds().size(); j++) {
                    try {
                        if (jsonObject1 == null) {
                            jsonObject1 = priceMapJsonObject.getJSONObject(attrs.get(i).getIds().get(j));
                        } else {
                            jsonObject1 = jsonObject1.getJSONObject(attrs.get(i).getIds().get(j));
                        }
                    } catch (JSONException e) {
                        attrs.remove(i);
                        i--;
                        break;
                    }

                    // At the deepest level the object reached is this combination's price record.
                    if (j + 1 == attrs.get(i).getIds().size()) {
                        try {
                            // price and stock must be present and non-empty. getString throws when
                            // either is absent, an empty one throws here explicitly, and both
                            // cases send the combination to the removal below. The optional
                            // entries that follow are copied only when present.
                            if (TextUtils.isEmpty(jsonObject1.getString("price"))) {
                                throw new Exception();
                            }
                            attrs.get(i).setPrice(jsonObject1.getLong("price"));
                            // Copies the product-wide discount onto the combination.
                            attrs.get(i).setProductDiscount(productDiscount);
                            if (TextUtils.isEmpty(jsonObject1.getString("stock"))) {
                                throw new Exception();
                            }
                            attrs.get(i).setStock(jsonObject1.getInt("stock"));
                            if (jsonObject1.has("image")) {
                                attrs.get(i).setImage(jsonObject1.getString("image"));
                            }
                            if (jsonObject1.has("integralShopAmount")) {
                                attrs.get(i).setIntegralShopAmount(jsonObject1.getInt("integralShopAmount"));
                            }
                            if (jsonObject1.has("integralShopPrice")) {
                                attrs.get(i).setIntegralShopPrice(jsonObject1.getInt("integralShopPrice"));
                            }

                            if (jsonObject1.has("presellPrice")) {
                                attrs.get(i).setPresellPrice(jsonObject1.getLong("presellPrice"));
                            }
                            if (jsonObject1.has("panicPrice")) {
                                attrs.get(i).setPanicPrice(jsonObject1.getLong("panicPrice"));
                            }
                            if (jsonObject1.has("panicCount")) {
                                attrs.get(i).setPanicCount(jsonObject1.getInt("panicCount"));
                            }
                            if (jsonObject1.has("alreadyPanicCount")) {
                                attrs.get(i).setAlreadyPanicCount(jsonObject1.getInt("alreadyPanicCount"));
                            }
                            // optString gives an empty string instead of throwing when barcode is
                            // absent.
                            attrs.get(i).setBarcode(jsonObject1.optString("barcode"));
                        } catch (Exception e) {
                            attrs.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure that reaches here is only printed, and whatever the lists held at that
            // point stays in place.
            e.printStackTrace();
        }
    }

    //把原来的数据处理为JSONObject
    private JSONObject convertKeyValueToJSON(LinkedTreeMap<String, Object> priceMap) {
        JSONObject jsonObject = new JSONObject();
        // Copies entries in the map's iteration order. Nested LinkedTreeMap values are converted
        // recursively so initAttrs can call getJSONObject at every level, and all other values,
        // lists included, are stored as they are.
        Object[] objects = priceMap.entrySet().toArray();
        for (int i = 0; i < objects.length; i++) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) objects[i];
            try {
                if (entry.getValue() instanceof LinkedTreeMap<?, ?>) {
                    jsonObject.put(entry.getKey().toString(), convertKeyValueToJSON((LinkedTreeMap<String, Object>) entry.getValue()));
                } else {
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                }
            } catch (JSONException e) {
                // An entry that JSONObject.put rejects, such as a non-finite number, is printed
                // and skipped, and the remaining entries still convert.
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public String getFreightId() {
        return freightId;
    }

    public void setFreightId(String freightId) {
        this.freightId = freightId;
    }

    public int getFreMeasure() {
        return freMeasure;
    }

    public void setFreMeasure(int freMeasure) {
        this.freMeasure = freMeasure;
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

    public int getBaseSaleCount() {
        return baseSaleCount;
    }

    public void setBaseSaleCount(int baseSaleCount) {
        this.baseSaleCount = baseSaleCount;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public Freight getFreight() {
        return freight;
    }

    public void setFreight(Freight freight) {
        this.freight = freight;
    }

    public boolean isNeedPost() {
        return isNeedPost;
    }

    public void setNeedPost(boolean needPost) {
        isNeedPost = needPost;
    }

    public String getSimpleDetail() {
        return simpleDetail;
    }

    public boolean isHideOriginPrice() {
        return isHideOriginPrice;
    }

    public void setHideOriginPrice(boolean hideOriginPrice) {
        isHideOriginPrice = hideOriginPrice;
    }

    public boolean isHideSerial() {
        return isHideSerial;
    }

    public void setHideSerial(boolean hideSerial) {
        isHideSerial = hideSerial;
    }

    public boolean isPanicSwitch() {
        return panicSwitch;
    }

    public void setPanicSwitch(boolean panicSwitch) {
        this.panicSwitch = panicSwitch;
    }

    public long getPanicBegin() {
        return panicBegin;
    }

    public void setPanicBegin(long panicBegin) {
        this.panicBegin = panicBegin;
    }

    public long getPanicEnd() {
        return panicEnd;
    }

    public void setPanicEnd(long panicEnd) {
        this.panicEnd = panicEnd;
    }

    /**
     * When stockControl is 1 the panic quantity is capped by stock: stock 3 with panicCount 10
     * gives 3, and stock 20 gives 10. Any other stockControl returns panicCount unchanged.
     */
    public int getPanicCount() {
        return stockControl == 1 && stock < panicCount ? stock : panicCount;
    }

    public void setPanicCount(int panicCount) {
        this.panicCount = panicCount;
    }

    public int getAlreadyPanicCount() {
        return alreadyPanicCount;
    }

    public void setAlreadyPanicCount(int alreadyPanicCount) {
        this.alreadyPanicCount = alreadyPanicCount;
    }

    public int getPanicStatus() {
        return panicStatus;
    }

    public void setPanicStatus(int panicStatus) {
        this.panicStatus = panicStatus;
    }

    public boolean isLevelSwitch() {
        return levelSwitch;
    }

    public void setLevelSwitch(boolean levelSwitch) {
        this.levelSwitch = levelSwitch;
    }

    /**
     * Joins level names with the 、 separator in list order, so Gold and Silver give Gold、Silver.
     * Null or empty levels give an empty string.
     */
    public String getLevelsText() {
        String result = "";
        if (this.levels != null && this.levels.size() > 0) {
            for (int i = 0; i < this.levels.size(); i++) {
                if (i != 0) {
                    result = result.concat("、");
                }
                result = result.concat(this.levels.get(i).getName());
            }
        }
        return result;
    }

    /**
     * True when any level's getId() matches the argument's under ==, and false when there are no
     * levels. The argument is dereferenced only when levels is non-empty.
     */
    public boolean contain(Level level) {
        if (!hasLevels()) {
            return false;
        }

        for (Level l : levels) {
            if (l.getId() == level.getId()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasLevels() {
        return this.levels != null && this.levels.size() > 0;
    }

    public long getPanicPrice() {
        return panicPrice;
    }

    public void setPanicPrice(long panicPrice) {
        this.panicPrice = panicPrice;
    }

    public boolean isHideBalancePay() {
        return isHideBalancePay;
    }

    public void setHideBalancePay(boolean hideBalancePay) {
        isHideBalancePay = hideBalancePay;
    }

    public String getMallObjectId() {
        return mallObjectId;
    }

    public void setMallObjectId(String mallObjectId) {
        this.mallObjectId = mallObjectId;
    }

    public String getMallName() {
        return mallName;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public MallScope getMall() {
        return mall;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public int getLimitBuyNumber() {
        return limitBuyNumber;
    }

    public void setLimitBuyNumber(int limitBuyNumber) {
        this.limitBuyNumber = limitBuyNumber;
    }

    public boolean isLimitBuy() {
        return isLimitBuy;
    }

    public void setLimitBuy(boolean limitBuy) {
        isLimitBuy = limitBuy;
    }

    public long getGroupBegin() {
        return groupBegin;
    }

    public long getGroupEnd() {
        return groupEnd;
    }

    public void setGroupEnd(long groupEnd) {
        this.groupEnd = groupEnd;
    }

    public ArrayList<GroupMember> getGroupMems() {
        return groupMems;
    }

    public void setGroupMems(ArrayList<GroupMember> groupMems) {
        this.groupMems = groupMems;
    }

    public int getGroupPerson() {
        return groupPerson;
    }

    public void setGroupPerson(int groupPerson) {
        this.groupPerson = groupPerson;
    }

    public int getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(int groupPrice) {
        this.groupPrice = groupPrice;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getGroupTimeInterval() {
        return groupTimeInterval;
    }

    public void setGroupTimeInterval(int groupTimeInterval) {
        this.groupTimeInterval = groupTimeInterval;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }


    public String getWidePic() {
        return widePic;
    }

    public void setWidePic(String widePic) {
        this.widePic = widePic;
    }

    public void setGroupBegin(long groupBegin) {
        this.groupBegin = groupBegin;
    }


    public int getSingleUserLimitCount() {
        return singleUserLimitCount;
    }

    public void setSingleUserLimitCount(int singleUserLimitCount) {
        this.singleUserLimitCount = singleUserLimitCount;
    }


    public GroupRule getGroupRules() {
        return groupRules;
    }

    public int getMarketingType() {
        return marketingType;
    }

    public void setMarketingType(int marketingType) {
        this.marketingType = marketingType;
    }

    /**
     * Returns customFields only when Gson decoded it as a LinkedTreeMap, and null otherwise. Only
     * the map type is checked; the String key and value types are assumed.
     */
    public LinkedTreeMap<String, String> getCustomFields() {
        if (customFields == null) {
            return null;
        }
        if (customFields instanceof LinkedTreeMap<?, ?>) {
            return ((LinkedTreeMap<String, String>) customFields);
        }
        return null;
    }


    public int getMaxConsumeNum() {
        return maxConsumeNum;
    }

    public String getConsumeName() {
        return consumeName;
    }

    public int getProductType() {
        return productType;
    }

    public String getStorageId() {
        return storageId;
    }

    public boolean isSupportDelivery() {
        return supportDelivery;
    }

    public long getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(long productDiscount) {
        this.productDiscount = productDiscount;
    }

    /**
     * Prints price as stored rather than the discounted getPrice value. It also includes the
     * transient priceMapJsonObject, which is null until initAttrs has run.
     */
    @Override
    public String toString() {
        return "Product{" +
            "id='" + id + '\'' +
            ", title='" + title + '\'' +
            ", icons=" + icons +
            ", price=" + price +
            ", originalPrice=" + originalPrice +
            ", intro='" + intro + '\'' +
            ", detail='" + detail + '\'' +
            ", saleCount=" + saleCount +
            ", serialNumber='" + serialNumber + '\'' +
            ", remark='" + remark + '\'' +
            ", isBanner=" + isBanner +
            ", priorityBanner=" + priorityBanner +
            ", bannerIcon='" + bannerIcon + '\'' +
            ", coverIcon='" + coverIcon + '\'' +
            ", commentNum=" + commentNum +
            ", stock=" + stock +
            ", valid=" + valid +
            ", stockControl=" + stockControl +
            ", description='" + description + '\'' +
            ", categories=" + categories +
            ", customAttr='" + customAttr + '\'' +
            ", tags=" + tags +
            ", tagList=" + tagList +
            ", subscript=" + subscript +
            ", priceMap=" + priceMap +
            ", multiSpec=" + multiSpec +
            ", customService='" + customService + '\'' +
            ", expire=" + expire +
            ", attrs=" + attrs +
            ", customNames=" + customNames +
            ", freightId='" + freightId + '\'' +
            ", freMeasure=" + freMeasure +
            ", integralExchangePermit=" + integralExchangePermit +
            ", integralExchangeScale=" + integralExchangeScale +
            ", baseSaleCount=" + baseSaleCount +
            ", freight=" + freight +
            ", isNeedPost=" + isNeedPost +
            ", simpleDetail='" + simpleDetail + '\'' +
            ", isHideOriginPrice=" + isHideOriginPrice +
            ", isHideSerial=" + isHideSerial +
            ", panicSwitch=" + panicSwitch +
            ", panicBegin=" + panicBegin +
            ", panicEnd=" + panicEnd +
            ", panicCount=" + panicCount +
            ", alreadyPanicCount=" + alreadyPanicCount +
            ", panicPrice=" + panicPrice +
            ", panicStatus=" + panicStatus +
            ", levelSwitch=" + levelSwitch +
            ", levels=" + levels +
            ", isHideBalancePay=" + isHideBalancePay +
            ", promotionType=" + promotionType +
            ", groupTimeInterval=" + groupTimeInterval +
            ", groupPerson=" + groupPerson +
            ", groupPrice=" + groupPrice +
            ", groupBegin=" + groupBegin +
            ", groupEnd=" + groupEnd +
            ", groupStatus=" + groupStatus +
            ", groupMems=" + groupMems +
            ", serverTime=" + serverTime +
            ", mallObjectId='" + mallObjectId + '\'' +
            ", mallName='" + mallName + '\'' +
            ", mall=" + mall +
            ", postType=" + postType +
            ", isLimitBuy=" + isLimitBuy +
            ", limitBuyNumber=" + limitBuyNumber +
            ", currentPrice=" + currentPrice +
            ", widePic='" + widePic + '\'' +
            ", singleUserLimitCount=" + singleUserLimitCount +
            ", supportPrepayCard=" + supportPrepayCard +
            ", groupRules=" + groupRules +
            ", marketingType=" + marketingType +
            ", additionalFee=" + additionalFee +
            ", panicSignUpBegin=" + panicSignUpBegin +
            ", panicSignUpEnd=" + panicSignUpEnd +
            ", panicSignUpMinimum=" + panicSignUpMinimum +
            ", panicSignUpNumber=" + panicSignUpNumber +
            ", panicType=" + panicType +
            ", customFields=" + customFields +
            ", attrText='" + attrText + '\'' +
            ", customAttrKey='" + customAttrKey + '\'' +
            ", videos=" + videos +
            ", minBuyNumber=" + minBuyNumber +
            ", addNumber=" + addNumber +
            ", distributionBenefits=" + distributionBenefits +
            ", headIndex=" + headIndex +
            ", memberPriceMap=" + memberPriceMap +
            ", unit='" + unit + '\'' +
            ", maxConsumeNum=" + maxConsumeNum +
            ", consumeName='" + consumeName + '\'' +
            ", productType=" + productType +
            ", goodScale=" + goodScale +
            ", mallTags='" + mallTags + '\'' +
            ", savedMoney=" + savedMoney +
            ", integralShopFlag=" + integralShopFlag +
            ", integralShopAmount=" + integralShopAmount +
            ", integralShopPrice=" + integralShopPrice +
            ", presell=" + presell +
            ", type=" + type +
            ", expectedDeliveryTime=" + expectedDeliveryTime +
            ", canNotUseGiftCardSwitch=" + canNotUseGiftCardSwitch +
            ", storageId='" + storageId + '\'' +
            ", supportDelivery=" + supportDelivery +
            ", wholesalePricesMap=" + wholesalePricesMap +
            ", priceMapJsonObject=" + priceMapJsonObject +
            '}';
    }

    /**
     * 处理限时折扣的价格
     */
    private long getLimitTimeDiscount(long price) {
        // A productDiscount of 0 means no discount rather than a free item, and a zero price needs
        // no arithmetic.
        if (0 == productDiscount || 0 == price) {// 不需要计算
            return price;
        }

        // BigDecimal keeps the multiplication exact until the final truncation.
        BigDecimal priceDecimal = new BigDecimal(price);
        BigDecimal productDiscountDecimal = BigDecimal.valueOf(productDiscount);
        BigDecimal radix = BigDecimal.valueOf(100);

        // productDiscount / 100 is taken at scale 2, which is exact for any whole long, so half-up
        // rounding never changes it: 85 becomes 0.85 and 120 becomes 1.20.
        priceDecimal = priceDecimal.multiply(productDiscountDecimal.divide(radix, 2, BigDecimal.ROUND_HALF_UP));// 乘以折扣值
        // longValue drops the fraction toward zero, so 1999 × 0.85 = 1699.15 returns 1699.
        return priceDecimal.longValue();

    }
}
