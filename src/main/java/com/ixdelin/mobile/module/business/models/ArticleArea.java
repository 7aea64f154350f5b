/*
 * Gson data model for an area of articles. It adds a list of Cms items to the fields inherited
 * from Area.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.cms.models.Cms;

import java.util.List;

/**
 * POST区域
 */
public class ArticleArea extends Area {
    /**
     * Gson maps either an items key or an articles key onto this list.
     */
    @SerializedName(value = "items", alternate = "articles")
    private List<Cms> articles;

    public List<Cms> getArticles() {
        return articles;
    }

    public void setArticles(List<Cms> articles) {
        this.articles = articles;
    }
}
