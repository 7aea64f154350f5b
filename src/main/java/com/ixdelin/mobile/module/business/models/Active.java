package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One promotion line of a cart group or product (type 1 full reduction, 2 discount, 4 giveaway):
 * its special offer id, label, what is reached (title), the rules (content), the ticked amount
 * it was made for (condition, cents) and the action offered (doWhat, e.g. "add more").
 */
public class Active implements Serializable {
    private String id;
    private int type;
    private String label;
    private String title;
    private String content;
    private int condition;
    private String doWhat;
    private long preferential;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getDoWhat() {
        return doWhat;
    }

    public void setDoWhat(String doWhat) {
        this.doWhat = doWhat;
    }

    /** What the promotion reached takes off, in cents. */
    public long getPreferential() {
        return preferential;
    }

    public void setPreferential(long preferential) {
        this.preferential = preferential;
    }
}
