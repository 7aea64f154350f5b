/*
 * Response model holding one MaxResponse page of products and one of categories, read by Gson
 * under the keys products and categories. convertToBannerList merges both pages into a single list
 * of Banner objects ordered by banner priority, so callers can show products and categories in one
 * carousel-style list.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BannerResponse {
    @SerializedName("products")
    private MaxResponse<Product> products;
    @SerializedName("categories")
    private MaxResponse<ProductType> categories;

    public MaxResponse<Product> getProducts() {
        return products;
    }

    public void setProducts(MaxResponse<Product> products) {
        this.products = products;
    }

    public MaxResponse<ProductType> getCategories() {
        return categories;
    }

    public void setCategories(MaxResponse<ProductType> categories) {
        this.categories = categories;
    }

    @Override
    public String toString() {
        return "BannerResponse{" +
                "products=" + products +
                ", categories=" + categories +
                '}';
    }

    /**
     * 把Product列表转和ProductType列表转换为Banner
     */
    public ArrayList<Banner> convertToBannerList() {
        ArrayList<Banner> bannerArrayList = new ArrayList<>();
        // Requires products and its getResults list to be non-null; otherwise this loop throws
        // NullPointerException. Product ids are already Strings and are copied as they are.
        for (Product product : products.getResults()) {
            Banner banner = new Banner();
            banner.setId(product.getId());
            banner.setPriority(product.getPriorityBanner());
            banner.setUrl(product.getBannerIcon());
            banner.setIsProduct(true);
            banner.setTitle(product.getTitle());
            bannerArrayList.add(banner);
        }
        // The same non-null rule holds for categories. Category banners also carry parent, seq,
        // recommend, all-category and secondary-count values, which product banners leave at their
        // defaults.
        for (ProductType t : categories.getResults()) {
            Banner banner = new Banner();
            // Concatenation turns the category's id into the String form that Banner stores.
            banner.setId("" + t.getId());
            banner.setPriority(t.getPriorityBanner());
            banner.setUrl(t.getBannerIcon());
            banner.setIsProduct(false);
            banner.setTitle(t.getName());
            banner.setParent(t.getParent());
            banner.setSeq(t.getSeq());
            banner.setRecommend(t.isRecommend());
            banner.setAllCategory(t.isAllCategory());
            banner.setSecondCount(t.getSecondaryCount());
            bannerArrayList.add(banner);
        }

        // Sorts ascending by priority. Collections.sort is stable, so banners with equal priority
        // keep products ahead of categories, each in input order. Example: products with
        // priorities 3 and 1 and a category with priority 2 come out as 1, 2, 3.
        Collections.sort(bannerArrayList, new Comparator<Banner>() {
            @Override
            public int compare(Banner o1, Banner o2) {
                return o1.getPriority() - o2.getPriority();
            }
        });

        return bannerArrayList;
    }
}
