/*
 * Carries one store as Gson deserializes it. The server's objectId reaches id through the
 * annotation, and every other field maps by its own name. The getters are read-only.
 * getTrueAddress turns null into an empty string, and every other getter returns its raw field,
 * null included.
 */
package com.ixdelin.mobile.module.store.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A store as the stores endpoints return it. address is shown to the user; trueAddress is the
 * "province_city_district" key the address filter matches.
 */
public class Store implements Serializable {
    /**
     * Without this annotation Gson would look for an id key and leave the field null.
     */
    @SerializedName("objectId")
    private String id;
    private String name;
    private String desc;
    private String address;
    private String trueAddress;
    private String tels;
    private String email;
    private String website;
    private String pic;
    private String frontPic;
    private double latitude;
    private double longitude;
    private List<String> categoryIds;
    private String openDate;
    private String openTime;
    private String openDuration;
    private String openDurationDesc;
    private StoreMall mall;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDesc() { return desc; }
    public String getAddress() { return address; }
    /**
     * For example, a store sent without trueAddress yields "" here, so matching it against a
     * filter key simply fails instead of throwing.
     */
    public String getTrueAddress() { return trueAddress == null ? "" : trueAddress; }
    public String getTels() { return tels; }
    public String getEmail() { return email; }
    public String getWebsite() { return website; }
    public String getPic() { return pic; }
    public String getFrontPic() { return frontPic; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public List<String> getCategoryIds() { return categoryIds; }
    public String getOpenDate() { return openDate; }
    public String getOpenTime() { return openTime; }
    public String getOpenDuration(Context context) { return openDuration; }
    public String getOpenDurationDesc() { return openDurationDesc; }
    public StoreMall getMall() { return mall; }
}
