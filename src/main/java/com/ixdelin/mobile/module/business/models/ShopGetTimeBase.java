/*
 * Serializable holder of a shop's pickup settings, read by ShopGetTime's constructor and getters;
 * timeType 1 uses openCloseTimeConfigs as time points, and 2 uses timeConfigs as weekday
 * durations.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.io.Serializable;
import java.util.List;

public class ShopGetTimeBase implements Serializable {
    /**
     * Minutes added to the current time before the first pickup slot.
     */
    protected int prepareTimeMin;
    protected List<BusinessShop.OpenCloseTime> openCloseTimeConfigs;
    protected List<MallScopeBase.DayTime> timeConfigs;
    protected String objectId;
    protected String mallId;
    protected int timeType;
    protected String agreement;
    protected String agreementAlias;
    protected String address;

    public int getPrepareTimeMin() {
        return prepareTimeMin;
    }

    public int getTimeType() {
        return timeType;
    }

    public List<MallScopeBase.DayTime> getTimeConfigs() {
        return timeConfigs;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getMallId() {
        return mallId;
    }

    public String getAgreement() {
        return agreement;
    }

    public String getAgreementAlias() {
        return agreementAlias;
    }

    /**
     * Removes "_0" first, then every other underscore, the same as ShopGetTime.getAddress.
     */
    public String getAddress() {
        return address.replaceAll("_0", "").replaceAll("_", "");
    }
}
