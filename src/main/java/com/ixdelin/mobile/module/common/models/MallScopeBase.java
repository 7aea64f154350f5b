package com.ixdelin.mobile.module.common.models;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.business.models.ShopGetTimeBase;
import com.tianma.yigou.R;

import java.io.Serializable;
import java.util.List;

/**
 * A shop's delivery settings from mall/scope/{mallId}: the shipping types it offers (1 delivery,
 * 2 pick-up point, 4 pick up in store), delivery days and time slots, the expected delivery time
 * in minutes, and the names the shop gives each way.
 */
public class MallScopeBase implements Serializable {
    private List<Integer> shippingType;
    private List<DayTime> deliveryTime;
    private int expectedDeliveryTime;
    private int pickUpType;
    private boolean hideExpectedDeliveryTime;
    private boolean mallCommunity;
    private String selfGetAlias;
    private String pickUpAlias;
    private String deliverGoodsAlias;
    private ShopGetTimeBase getBySelfFromStoreConfigEntity;

    /**
     * One slot of a day, in seconds from midnight, with the label shown for it.
     */
    public class TimeDuration implements Serializable {
        private long startTime;
        private long endTime;
        private String remark;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * The slots that apply on the listed weekdays (1 Monday ... 7 Sunday).
     */
    public class DayTime implements Serializable {
        private List<Integer> weekday;
        private List<TimeDuration> time;

        public List<Integer> getWeekday() {
            return weekday;
        }

        public List<TimeDuration> getTime() {
            return time;
        }
    }

    public List<Integer> getShippingType() {
        return shippingType;
    }

    public List<DayTime> getDeliveryTime() {
        return deliveryTime;
    }

    public int getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public int getPickUpType() {
        return pickUpType;
    }

    public boolean isHideExpectedDeliveryTime() {
        return hideExpectedDeliveryTime;
    }

    public boolean isMallCommunity() {
        return mallCommunity;
    }

    public void setMallCommunity(boolean mallCommunity) {
        this.mallCommunity = mallCommunity;
    }

    public ShopGetTimeBase getGetBySelfFromStoreConfigEntity() {
        return getBySelfFromStoreConfigEntity;
    }

    public String getSelfGetAlias(Context context) {
        return TextUtils.isEmpty(selfGetAlias) ? context.getString(R.string.mall_scope_self_get) : selfGetAlias;
    }

    public String getPickUpAlias(Context context) {
        return TextUtils.isEmpty(pickUpAlias) ? context.getString(R.string.mall_scope_pick_up) : pickUpAlias;
    }

    /**
     * What the pick-up agreement is called: the shop's own name for it, or "agreement".
     */
    public String getAgreementAlias(Context context) {
        String alias = getBySelfFromStoreConfigEntity == null ? null : getBySelfFromStoreConfigEntity.getAgreementAlias();
        return TextUtils.isEmpty(alias) ? context.getString(R.string.text_agreement_shop_get) : alias;
    }

    public String getDeliverGoodsAlias(Context context) {
        return TextUtils.isEmpty(deliverGoodsAlias) ? context.getString(R.string.mall_scope_deliver_goods) : deliverGoodsAlias;
    }
}
