/*
 * Pairs a voucher response with a list of special offers. Both start null and are stored and
 * returned exactly as given, with no copying or checks.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Voucher;

import java.util.List;

public class ShopActiveContent {

    private MaxResponse<Voucher> findMsg;

    private List<MallActive.MallSpecialOffer> specialOfferEntities;

    public MaxResponse<Voucher> getFindMsg() {
        return findMsg;
    }

    public void setFindMsg(MaxResponse<Voucher> findMsg) {
        this.findMsg = findMsg;
    }

    public List<MallActive.MallSpecialOffer> getSpecialOfferEntities() {
        return specialOfferEntities;
    }

    public void setSpecialOfferEntities(List<MallActive.MallSpecialOffer> specialOfferEntities) {
        this.specialOfferEntities = specialOfferEntities;
    }
}
