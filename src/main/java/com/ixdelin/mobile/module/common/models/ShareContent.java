/*
 * Describes one piece of content to share: text, image sources, a link, a mini-program path,
 * amounts and several flags. Callers chain Builder setters, each returning the same Builder, and
 * then call build(). build() passes the Builder to the constructor, which copies all 23 values
 * across. After that only shareUrl can change, through setShareUrl, and every other field stays
 * fixed. getDesc is the one getter that alters what it returns: it caps long descriptions.
 */
package com.ixdelin.mobile.module.common.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareContent implements Serializable {
    private String title;
    private String desc;
    /**
     * Nothing in this class chooses between picUrl, imageRes, imagePath and shareQrCode. All four
     * can be set together, and each getter returns its own value.
     */
    private String picUrl;
    private String pickupId;
    private int imageRes;
    private String imagePath;
    private String shareUrl;
    private boolean circleShare;
    private boolean copyToShare;
    private int circleShareType;
    private String circleShareId;
    private String miniProgramPath;
    private boolean shareMember;
    /**
     * Stored exactly as given. No rounding, unit change or link to price or integral happens here.
     */
    private double earning;
    private boolean shareImage;
    private long price;
    private int integral;
    /**
     * Holds the same Bitmap object passed to the Builder; no copy is made.
     */
    private Bitmap shareQrCode;
    private boolean isProductShare;
    private boolean isNewMineProgramShare;
    private String productId;
    private String userId;
    private boolean onlyShareToMiniProgram;

    /**
     * Reads every Builder field at this moment. Later Builder calls therefore leave this object
     * unchanged, though the Bitmap is shared by reference. The constructor is public, so new
     * ShareContent(builder) gives the same result as builder.build().
     */
    public ShareContent(Builder builder) {
        this.title = builder.title;
        this.desc = builder.desc;
        this.picUrl = builder.picUrl;
        this.shareUrl = builder.shareUrl;
        this.circleShare = builder.circleShare;
        this.copyToShare = builder.copyToShare;
        this.circleShareType = builder.circleShareType;
        this.circleShareId = builder.circleShareId;
        this.miniProgramPath = builder.miniProgramPath;
        this.imageRes = builder.imageRes;
        this.imagePath = builder.imagePath;
        this.earning = builder.earning;
        this.shareImage = builder.shareImage;
        this.price = builder.price;
        this.integral = builder.integral;
        this.shareMember = builder.shareMember;
        this.shareQrCode = builder.shareQrCode;
        this.isProductShare = builder.isProductShare;
        this.isNewMineProgramShare = builder.isNewMineProgramShare;
        this.onlyShareToMiniProgram = builder.onlyShareToMiniProgram;
        this.productId = builder.productId;
        this.userId = builder.userId;
        this.pickupId = builder.pickupId;
    }

    public boolean isOnlyShareToMiniProgram() {
        return onlyShareToMiniProgram;
    }

    public boolean isCircleShare() {
        return circleShare;
    }

    public boolean isCopyToShare() {
        return copyToShare;
    }

    /**
     * A null or empty desc is returned as it is, because TextUtils.isEmpty is true for both. Text
     * of up to 100 chars also passes unchanged. Longer text keeps its first 100 chars and gains
     * one ellipsis character, so a 150-char desc comes back with 101 chars. The stored field is
     * never trimmed; each call works the result out again.
     */
    public String getDesc() {
        if (!TextUtils.isEmpty(desc)) {
            if (desc.length() > 100) {
                String temp = desc.substring(0, 100);
                return temp.concat("…");
            }
        }
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * The only setter on the built object. It replaces the link after build while every other
     * value stays as the Builder left it.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCircleShareId() {
        return circleShareId;
    }

    public int getCircleShareType() {
        return circleShareType;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public double getEarning() {
        return earning;
    }

    public boolean isShareImage() {
        return shareImage;
    }

    public long getPrice() {
        return price;
    }

    public int getIntegral() {
        return integral;
    }

    public boolean isShareMember() {
        return shareMember;
    }

    public Bitmap getShareQrCode() {
        return shareQrCode;
    }

    public boolean isProductShare() {
        return isProductShare;
    }

    public boolean isNewMineProgramShare() {
        return isNewMineProgramShare;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPickupId() {
        return pickupId;
    }

    /**
     * Collects values one field at a time. A setter that is never called leaves false, 0 or null
     * in the built object. Setters may be called in any order and repeated, and the last call
     * wins. The Builder keeps its values after build(), so one Builder can produce several objects
     * with the same settings.
     */
    public static class Builder {
        private String title;
        private String desc;
        private boolean onlyShareToMiniProgram;
        private String picUrl;
        private int imageRes;
        private String imagePath;
        private String shareUrl;
        private boolean circleShare;
        private boolean copyToShare;
        private int circleShareType;
        private String circleShareId;
        private String miniProgramPath;
        private double earning;
        private boolean shareImage;
        private long price;
        private int integral;
        private boolean shareMember;
        private Bitmap shareQrCode;
        private boolean isProductShare;
        private boolean isNewMineProgramShare;
        private String productId;
        private String userId;
        private String pickupId;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setOnlyShareToMiniProgram(boolean onlyShareToMiniProgram) {
            this.onlyShareToMiniProgram = onlyShareToMiniProgram;
            return this;
        }

        public Builder picUrl(String picUrl) {
            this.picUrl = picUrl;
            return this;
        }

        public Builder imageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder imagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder circleShare(boolean circleShare) {
            this.circleShare = circleShare;
            return this;
        }

        public Builder copyToShare(boolean copyToShare) {
            this.copyToShare = copyToShare;
            return this;
        }

        public Builder circleShareType(int circleShareType) {
            this.circleShareType = circleShareType;
            return this;
        }

        public Builder circleShareId(String circleShareId) {
            this.circleShareId = circleShareId;
            return this;
        }

        public Builder miniProgramPath(String miniProgramPath) {
            this.miniProgramPath = miniProgramPath;
            return this;
        }

        public Builder earning(double earning) {
            this.earning = earning;
            return this;
        }

        public Builder shareImage(boolean shareImage) {
            this.shareImage = shareImage;
            return this;
        }

        public Builder price(long price) {
            this.price = price;
            return this;
        }

        public Builder integral(int integral) {
            this.integral = integral;
            return this;
        }

        public Builder shareMember(boolean shareMember) {
            this.shareMember = shareMember;
            return this;
        }

        public Builder shareQrCode(Bitmap shareQrCode) {
            this.shareQrCode = shareQrCode;
            return this;
        }

        public Builder isProductShare(boolean isProductShare) {
            this.isProductShare = isProductShare;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder isNewMineProgramShare(boolean isNewMineProgramShare) {
            this.isNewMineProgramShare = isNewMineProgramShare;
            return this;
        }

        public Builder pickupId(String pickupId) {
            this.pickupId = pickupId;
            return this;
        }

        /**
         * Creates a new ShareContent on each call, so calling it twice gives two separate objects
         * with equal values.
         */
        public ShareContent build() {
            return new ShareContent(this);
        }
    }
}
