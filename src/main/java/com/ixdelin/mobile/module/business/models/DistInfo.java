/*
 * A Serializable record of delivery tracking data: the delivery point, the shipper, the receiver
 * and the mall, each with its coordinates and contact details, plus an expected delivery time and
 * an express alias. Every field has a plain getter and setter, with two exceptions. shipperIcon
 * has only a getter. getDeliveryPointAddress cleans the stored address before returning it, so the
 * value read back can differ from the value set.
 */
package com.ixdelin.mobile.module.business.models;

import android.text.TextUtils;

import java.io.Serializable;

public class DistInfo implements Serializable {

    /**
     * Two fields share one declaration; the address is stored raw and is only cleaned when it is
     * read.
     */
    private String deliveryPointId, deliveryPointAddress;
    /**
     * All coordinates are primitive doubles, so any that are never set read as 0.0.
     */
    private double deliveryPointLatitude;
    private double deliveryPointLongitude;
    private String deliveryPointName;
    /**
     * The server time is kept as a string; nothing here parses it.
     */
    private String deliveryPointServerTime;

    private double shipperLatitude;
    private double shipperLongitude;
    private String shipperName;
    private String shipperPhone;
    private String shipperIcon;

    private double receiverLatitude;
    private double receiverLongitude;
    private String receiverAddress;
    private String receiverPhone;

    private double mallLatitude;
    private double mallLongitude;
    private String mallAddress;
    private String mallPhone;
    private String mallImage;

    /**
     * An int with no unit fixed by this class.
     */
    private int expectedDeliveryTime;
    private String expressAlias;

    public int getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(int expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }

    public String getMallAddress() {
        return mallAddress;
    }

    public void setMallAddress(String mallAddress) {
        this.mallAddress = mallAddress;
    }

    public String getMallImage() {
        return mallImage;
    }

    public void setMallImage(String mallImage) {
        this.mallImage = mallImage;
    }

    public double getMallLatitude() {
        return mallLatitude;
    }

    public void setMallLatitude(double mallLatitude) {
        this.mallLatitude = mallLatitude;
    }

    public double getMallLongitude() {
        return mallLongitude;
    }

    public void setMallLongitude(double mallLongitude) {
        this.mallLongitude = mallLongitude;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public double getReceiverLatitude() {
        return receiverLatitude;
    }

    public void setReceiverLatitude(double receiverLatitude) {
        this.receiverLatitude = receiverLatitude;
    }

    public double getReceiverLongitude() {
        return receiverLongitude;
    }

    public void setReceiverLongitude(double receiverLongitude) {
        this.receiverLongitude = receiverLongitude;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public double getShipperLatitude() {
        return shipperLatitude;
    }

    public void setShipperLatitude(double shipperLatitude) {
        this.shipperLatitude = shipperLatitude;
    }

    public double getShipperLongitude() {
        return shipperLongitude;
    }

    public void setShipperLongitude(double shipperLongitude) {
        this.shipperLongitude = shipperLongitude;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getShipperPhone() {
        return shipperPhone;
    }

    public void setShipperPhone(String shipperPhone) {
        this.shipperPhone = shipperPhone;
    }

    public String getMallPhone() {
        return mallPhone;
    }

    public String getDeliveryPointAddress() {
        // Null or empty gives "" rather than null. Otherwise every "_0" is removed first, then
        // every remaining "_". The order matters: "A_0B_C" becomes "AB_C" after the first pass and
        // "ABC" after the second, while removing "_" first would leave "A0BC". replaceAll takes a
        // regex, but neither pattern contains special characters.
        return TextUtils.isEmpty(deliveryPointAddress) ? "" :
                (deliveryPointAddress.replaceAll("_0", "").replaceAll("_", ""));
    }

    /**
     * Stores the value unchanged; the cleaning happens only in the getter.
     */
    public void setDeliveryPointAddress(String deliveryPointAddress) {
        this.deliveryPointAddress = deliveryPointAddress;
    }

    public String getDeliveryPointId() {
        return deliveryPointId;
    }

    public void setDeliveryPointId(String deliveryPointId) {
        this.deliveryPointId = deliveryPointId;
    }

    public double getDeliveryPointLatitude() {
        return deliveryPointLatitude;
    }

    public void setDeliveryPointLatitude(double deliveryPointLatitude) {
        this.deliveryPointLatitude = deliveryPointLatitude;
    }

    public double getDeliveryPointLongitude() {
        return deliveryPointLongitude;
    }

    public void setDeliveryPointLongitude(double deliveryPointLongitude) {
        this.deliveryPointLongitude = deliveryPointLongitude;
    }

    public String getDeliveryPointName() {
        return deliveryPointName;
    }

    public void setDeliveryPointName(String deliveryPointName) {
        this.deliveryPointName = deliveryPointName;
    }

    public String getDeliveryPointServerTime() {
        return deliveryPointServerTime;
    }

    public void setDeliveryPointServerTime(String deliveryPointServerTime) {
        this.deliveryPointServerTime = deliveryPointServerTime;
    }

    public void setMallPhone(String mallPhone) {
        this.mallPhone = mallPhone;
    }

    public String getExpressAlias() {
        return expressAlias;
    }

    public void setExpressAlias(String expressAlias) {
        this.expressAlias = expressAlias;
    }

    /**
     * There is no setter for shipperIcon here, so it stays null unless the field is written
     * directly.
     */
    public String getShipperIcon() {
        return shipperIcon;
    }
}
