package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop a BBC product belongs to.
 */
public class MallScope extends MallScopeBase implements Serializable {
    private int distScopeType;
    private List<DistScope> distScope;
    private double latitude;
    private double longitude;
    private String objectId;
    private String name;
    private String logo;
    private ArrayList<String> tags;
    private int type;
    @SerializedName("score")
    private float scope;
    private int openUp;
    private int beginMoney;
    private int distMoney;
    private boolean needAuditUnreceived;
    private boolean supportShopCommunityGroupSwitch;

    /**
     * 2 when distScope is a polygon; otherwise a circle of distScope.get(0).getR() around the shop.
     */
    public int getDistScopeType() {
        return distScopeType;
    }

    public List<DistScope> getDistScope() {
        return distScope;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getBeginMoney() {
        return beginMoney;
    }

    public int getDistMoney() {
        return distMoney;
    }

    public boolean isNeedAuditUnreceived() {
        return needAuditUnreceived;
    }

    public boolean isSupportShopCommunityGroupSwitch() {
        return supportShopCommunityGroupSwitch;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * 1 a self-run shop, otherwise a shop that joined the mall.
     */
    public int getType() {
        return type;
    }

    /**
     * The shop's rating, 0 to 5.
     */
    public float getScope() {
        return scope;
    }

    /**
     * 1 while the shop is closed (resting).
     */
    public int getOpenUp() {
        return openUp;
    }
}
