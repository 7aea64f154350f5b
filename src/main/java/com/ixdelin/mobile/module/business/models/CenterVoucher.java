package com.ixdelin.mobile.module.business.models;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Implements MultiItemEntity so a multi-type list adapter picks a layout from getItemType.
 */
public class CenterVoucher implements MultiItemEntity {

    public String describe;
    public String discountStr;

    public static final int GIVE_SCOPE_TYPE_MEMBER = 1;
    public static final int GIVE_SCOPE_TYPE_LEVEL = 2;

    public boolean enable;
    public boolean delete;
    public String objectId;//": "String",  //id
    public String name;//": "String",  //名称
    public int sort;//": Number,  //顺序
    public int voucherType;//": Number,  //券类型 0- 面值券， 1- 折扣券
    public long faceValue;//": Number 面值或折扣百分比
    public int useType;//": Number,  //抵扣类型，0 - 品类， 1- 商品
    public String remark;//": "String",  //备注
    public List<Integer> usingScope;//": [Number]非必填，使用范围
    public int getType;//": Number,  //领取类型，0 - 手领优惠券， 1 - 发券，2 - 活动，3 - 分享 ，如果是活动，跳到活动落地页，如果是分享，出分享弹窗
    public int giveType;//": Number,  //发放方式，0 - 一次性发放，1 - 周期发放
    public List<Integer> giveScope;// 非必填，发放对象
    public int giveScopeType;// 非必填，发放对象类型 1-会员 2-vip等级
    public long manJianMoney;//": Number,  //满减金额
    public boolean manJian;//": Boolean,  //满减开关
    public int giveItemType;//": Number,  //赠送元素，0 - 赠送，1 - 消息，2 - 服务号
    public int giveSource;//": Number,  //赠券来源，0 - 免费赠送，1 - 限时抢购
    public int maxGetCount;//": Number,  //最大领取张数
    public String image;//": String,   //活动图片
    public boolean outdatedPush;//": Boolean,  //过期推送
    public String outdatedPushContent;//": String,  //过期推送内容
    public List<String> outdatedPushType;//": [Number] 过期推送类型 0 - 消息 1 - 服务号
    public int usingSite;//": Number,   //使用场景，0 - 全场通用，1 - 积分商城
    public int getCount;
    public int gotCount;

    public int showOn;
    public List<String> zoneCodeIds;// 禁用券的地区id的集合
    public List<EffectiveTimesBean> effectiveTimes;// 券生效日期（集合）

    public int voucherEffectiveDateType;//：0：xxxx年x月x日-xxxx年x月x日   1：xx天后生效,领取后x天有效 可用日期：xxxx年x月x日-xxxx年x月x日  
    public List<UsableMall> usableMalls;
    public List<UsableProduct> usableProducts;
    public static final int VOUCHER_TYPE_FACE_VALUE = 0;// 面值券
    public static final int VOUCHER_TYPE_DISCOUNT = 1;// 折扣券

    public boolean isGet;

    public float distance;
    public String address;
    public double latitude;
    public double longitude;

    public static class EffectiveTimesBean {
        public long begin;
        public long end;
    }

    public static final int MALL = 1;// 商城
    public static final int PRODUCT = 2;// 单个商品
    public static final int NEW_MALL = 3;// 新商城

    /**
     * The checks run in order. Example: usableProducts with 2 entries and usableMalls with 1 gives
     * PRODUCT. Null and empty lists are skipped, so with nothing set the result is NEW_MALL.
     */
    @Override
    public int getItemType() {
        if (usableProducts != null && usableProducts.size() > 0)
            return PRODUCT;
        if (usableMalls != null && !usableMalls.isEmpty())
            return NEW_MALL;
        // Only the first nested voucher is checked, and it gives MALL only when it has exactly one
        // usable mall. Later vouchers never change the type.
        if (vouchers != null && !vouchers.isEmpty()
                && vouchers.get(0).usableMalls != null && vouchers.get(0).usableMalls.size() == 1) {
            return MALL;
        }
        return NEW_MALL;
    }

    /**
     * A voucher can group other vouchers here; getItemType reads only the first one.
     */
    public List<CenterVoucher> vouchers;

    public static class UsableMall {
        public String objectId;
        public String name;
        public String logo;
        public String address;
        public float distance;

        public UsableMall(String objectId, String name, String logo, String address, float distance) {
            this.objectId = objectId;
            this.name = name;
            this.logo = logo;
            this.address = address;
            this.distance = distance;
        }
    }

    public static class UsableProduct {
        public String id;
        public String title;
        public String mallObjectId;
        public long price;
        public String coverIcon;
    }
}
