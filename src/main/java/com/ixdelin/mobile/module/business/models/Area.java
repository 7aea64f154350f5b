/*
 * Base data model shared by AdvArea, ArticleArea, BannerArea and ChannelArea, and read from JSON
 * through Gson. It holds the area's id, naming and remark, display type, the PanicPeriod list with
 * its show type, the enable flag, timestamps, a separator height, a layout config block and
 * visual-management data. Most fields are private behind getters and setters. mallHomePageBgType,
 * indexUIStyle, shopBlockes and managementId are public, so other code may read or write them
 * directly.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;

import java.util.List;

/**
 * 区域模型基类
 */
public class Area {
    private int id;
    private String alias;
    private String remark;
    private String recommendArea;
    private String defaultName;
    private int showType;
    private List<PanicPeriod> panicPeriodList;
    private int panicShowType;
    /**
     * When the JSON omits this value, it stays false, the Java default for a boolean field.
     */
    private boolean enable;
    private long createdAt;
    private long updatedAt;

    public int mallHomePageBgType;// 设置背景类型
    public int indexUIStyle;// 首页样式
    /**
     * Public, yet it also has getShopBlockes and setShopBlockes; direct access and the accessors
     * both touch this same field.
     */
    public ShopManagement.BlocksBean shopBlockes;// 可视化管理板块的数据
    /**
     * Gson reads and writes this field under the JSON key storeVisualManagementId, not
     * managementId, so renaming the Java field does not change the wire format.
     */
    @SerializedName("storeVisualManagementId")
    public int managementId;

    //分割线高度
    private int separateHeight;

    public int getSeparateHeight() {
        return separateHeight;
    }

    public void setSeparateHeight(int separateHeight) {
        this.separateHeight = separateHeight;
    }

    /**
     * Reuses the config type nested in HPVisualConfigBBC.Block; it stays null unless the JSON
     * carries a config object.
     */
    private HPVisualConfigBBC.Block.Config config;

    public HPVisualConfigBBC.Block.Config getConfig() {
        return config;
    }

    public void setConfig(HPVisualConfigBBC.Block.Config config) {
        this.config = config;
    }

    public List<PanicPeriod> getPanicPeriodList() {
        return panicPeriodList;
    }

    public void setPanicPeriodList(List<PanicPeriod> panicPeriodList) {
        this.panicPeriodList = panicPeriodList;
    }

    public int getPanicShowType() {
        return panicShowType;
    }

    public void setPanicShowType(int panicShowType) {
        this.panicShowType = panicShowType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecommendArea() {
        return recommendArea;
    }

    public void setRecommendArea(String recommendArea) {
        this.recommendArea = recommendArea;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public ShopManagement.BlocksBean getShopBlockes() {
        return shopBlockes;
    }

    public void setShopBlockes(ShopManagement.BlocksBean shopBlockes) {
        this.shopBlockes = shopBlockes;
    }
}
