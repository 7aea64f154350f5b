package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * A brand (label area) of the mall home page, from mall/homePage/client/labelsArea/{id}.
 */
public class Brand {

    private String objectId;
    private String name;
    private String logo;
    /** A shop home's label area: the brand's products, each wrapped. */
    public List<LabelsItemBean> storeLabelsAreaItemResultList;
    private List<Product> products;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public static class LabelsItemBean {
        public Product mallProduct;
    }
}
