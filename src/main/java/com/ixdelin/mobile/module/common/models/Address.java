/*
 * Serializable address model whose accessors assemble display strings from stored parts.
 * getZoneAddress first copies the raw province, city and district values into any empty name
 * fields, then, if zoneAddress is empty, builds a region string from those names without storing
 * it. isFromMap tests whether the building text already contains zoneAddress, and getDetailAddress
 * and getDetailAddressWithOutDoor use that test to put the street before or after the building.
 * getStreet appends the zipcode in locale type 1, and getBuildingAndStreetNum picks building or
 * street by whether the locale is Chinese.
 */
package com.ixdelin.mobile.module.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.LocationUtils;

import java.io.Serializable;

public class Address  implements Serializable {

    /**
     * Each SerializedName value equals its field name; unannotated fields below are matched by
     * whatever naming policy the Gson instance uses.
     */
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "tel")
    private String tel;
    @SerializedName(value = "street")
    private String street;
    @SerializedName(value = "zoneCode")
    private int zoneCode;
    @SerializedName(value = "latitude")
    private double latitude;
    @SerializedName(value = "longitude")
    private double longitude;
    @SerializedName(value = "building")
    private String building;
    @SerializedName(value = "streetNum")
    private String streetNum;
    @SerializedName(value = "zoneAddress")
    private String zoneAddress;
    /**
     * Shown only through getStreet, which appends it directly after the street in locale type 1.
     */
    private String zipcode;
    /**
     * Raw province, city and district values; getZoneAddress copies each into its matching name
     * field when that field is empty.
     */
    private String province;//省
    private String city;//市
    private String district;//区县

    private String provinceName;//省
    private String cityName;//市
    private String directionName;//区县
    private String snippet;

    private boolean inRange;//是否在配送范围内

    private boolean eleRange;//饿了么配送是否在配送范围内

    public boolean isInStorageRange() {
        return inStorageRange;
    }

    public void setInStorageRange(boolean inStorageRange) {
        this.inStorageRange = inStorageRange;
    }

    private boolean inStorageRange;//是否在门店配送范围内

    //是否为地图选择的内容     其他为手动创建
    private boolean fromMap;

    /**
     * Returns true when zoneAddress is null, or when building, after trimming and dropping
     * underscores and spaces, does not contain zoneAddress normalized the same way. It reads the
     * field, not getZoneAddress, so a derived region string is ignored, and an empty zoneAddress
     * always counts as contained and gives false. Example: building "Block_B Riverside" becomes
     * "BlockBRiverside", which contains zoneAddress "Riverside", so the result is false.
     */
    public boolean isFromMap() {
        // A null or empty building becomes "" so the trim and replace calls never run on null.
        String building_ = TextUtils.isEmpty(getBuilding()) ? "" : getBuilding();
        return zoneAddress == null || !building_.trim().replaceAll("_", "").replaceAll(" ", "").contains(zoneAddress.trim().replaceAll("_", "").replaceAll(" ", ""));
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDirectionName() {
        return directionName;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //返回的是街道，语言类型为1时加邮编
    public String getStreet() {
        // Concatenates with no separator, so street "Main St" and zipcode "10001" give "Main
        // St10001"; a null street with a zipcode gives "null10001".
        return zipcode != null && LocaleUtils.getLocaleType(CommonLibApp.getInstance()) == 1 ? street + zipcode : street;
    }

    //返回的是楼，街道，街道号
    public String getDetailAddress() {
        String building_;
        if (TextUtils.isEmpty(getBuilding())) {
            building_ = "";
        } else {
            building_ = getBuilding();
        }

        String streetNum_;
        if (TextUtils.isEmpty(streetNum)) {
            streetNum_ = "";
        } else {
            streetNum_ = streetNum;
        }

        // When isFromMap is true the street comes first, otherwise the building. Example with no
        // zipcode added: zoneAddress null, building "Room 5", street "Main St", streetNum "12"
        // gives "Main StRoom 512".
        if (isFromMap()) {
            return getStreet() + building_ + streetNum_;
        }
        return building_ + getStreet() + streetNum_;

    }

    //返回的是楼和街道，不含门牌号
    public String getDetailAddressWithOutDoor() {
        String building_;
        if (TextUtils.isEmpty(getBuilding())) {
            building_ = "";
        } else {
            building_ = getBuilding();
        }
        // The same test as isFromMap, written out here; street then building when it holds,
        // otherwise building then street, and streetNum is never added.
        if (zoneAddress == null || !building_.trim().replaceAll("_", "").replaceAll(" ", "").contains(zoneAddress.trim().replaceAll("_", "").replaceAll(" ", ""))) {
            return getStreet() + building_;
        }
        return building_ + getStreet();
    }

    //返回的是楼（或街道）和街道号
    public String getBuildingAndStreetNum() {
        String building_;
        if (TextUtils.isEmpty(getBuilding())) {
            building_ = "";
        } else {
            building_ = getBuilding();
        }

        String streetNum_;
        if (TextUtils.isEmpty(streetNum)) {
            streetNum_ = "";
        } else {
            streetNum_ = streetNum;
        }
        //只有中文的情况才按building来处理
        if (LocationUtils.isChineseLocale(CommonLibApp.getInstance().getApplicationContext())) {
            return building_ + streetNum_;
        }

        return getStreet() + streetNum_;
    }

    //返回的是街道
    public String getOnlyStreet() {
        // Raw street, without the zipcode that getStreet may add.
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public String getZoneAddress() {
        // These three checks write into the name fields, so calling this getter changes what
        // getProvinceName, getCityName, getDirectionName and toString return afterwards.
        if (TextUtils.isEmpty(provinceName) && !(TextUtils.isEmpty(province))) {
            provinceName = province;
        }
        if (TextUtils.isEmpty(cityName) && !(TextUtils.isEmpty(city))) {
            cityName = city;
        }
        if (TextUtils.isEmpty(directionName) && !(TextUtils.isEmpty(district))) {
            directionName = district;
        }
        if (TextUtils.isEmpty(zoneAddress)) {
            // The built string is returned but never saved into zoneAddress, so it is rebuilt on
            // each call and isFromMap keeps seeing the stored field.
            String fullZoneAddress = "";
            if (!TextUtils.isEmpty(provinceName)) {
                fullZoneAddress += provinceName;
                // Skips the city when the province name already contains it, and uses the city in
                // place of the province when the city contains the province. Example: province
                // "Guangdong", city "Shenzhen", district "Nanshan" gives
                // "GuangdongShenzhenNanshan"; province and city both "Beijing" give "Beijing" plus
                // the district.
                if (!TextUtils.isEmpty(cityName) && !provinceName.contains(cityName)) {
                    if (cityName.contains(provinceName)) {
                        fullZoneAddress = cityName;
                        fullZoneAddress += TextUtils.isEmpty(directionName) ? "" : directionName;
                    } else {
                        fullZoneAddress += cityName;
                        fullZoneAddress += TextUtils.isEmpty(directionName) ? "" : directionName;
                    }
                } else {
                    fullZoneAddress += TextUtils.isEmpty(directionName) ? "" : directionName;
                }

            } else {
                // With no province name, the result is the city (if any) followed by the district
                // (if any), and may be "".
                if (!TextUtils.isEmpty(cityName)) {
                    fullZoneAddress += cityName;
                }
                fullZoneAddress += TextUtils.isEmpty(directionName) ? "" : directionName;
            }
            return fullZoneAddress;
        }
        return zoneAddress;
    }

    public void setZoneAddress(String zoneAddress) {
        this.zoneAddress = zoneAddress;
    }

    @Override
    public String toString() {
        // Leaves out the raw province, city and district values and all range flags.
        return "Address{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", tel='" + tel + '\'' +
                ", street='" + street + '\'' +
                ", zoneCode=" + zoneCode +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", building='" + building + '\'' +
                ", streetNum='" + streetNum + '\'' +
                ", zoneAddress='" + zoneAddress + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", directionName='" + directionName + '\'' +
                ", snippet='" + snippet + '\'' +
                '}';
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public boolean isEleRange() {
        return eleRange;
    }

    public void setEleRange(boolean eleRange) {
        this.eleRange = eleRange;
    }
}
