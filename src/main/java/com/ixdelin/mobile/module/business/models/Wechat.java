/*
 * A mutable bean for the WeChat code of an order: title, description, code type and kind, image
 * url, an enabled flag and a nested pair of code urls. Getters and setters pass values through
 * unchecked, so an unset field reads as null, 0 or false. Both classes implement Serializable so
 * an instance can go through Java serialization together with its nested code.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A WeChat group or live code set up for an order (mall/enterpriseWx/personal/setting/...):
 * codeType "group" or "channel", type 2 for a live code image at url.
 */
public class Wechat implements Serializable {
    private String title;
    private String desc;
    private String codeType;
    private String url;
    /**
     * Per the class comment, 2 marks a live code whose image is at url; this class gives no other
     * value a meaning.
     */
    private int type;
    /**
     * A primitive defaulting to false, so a code counts as disabled unless enable is set true.
     */
    private boolean enable;
    private QrCodeSimpleEO qrCodeSimpleEO;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public QrCodeSimpleEO getQrCodeSimpleEO() {
        return qrCodeSimpleEO;
    }

    public void setQrCodeSimpleEO(QrCodeSimpleEO qrCodeSimpleEO) {
        this.qrCodeSimpleEO = qrCodeSimpleEO;
    }

    /**
     * Must stay Serializable: serializing a Wechat whose qrCodeSimpleEO is not null would
     * otherwise throw NotSerializableException.
     */
    public static class QrCodeSimpleEO implements Serializable {
        private String originalQrCodeUrl;
        private String showQrCode;

        public String getOriginalQrCodeUrl() {
            return originalQrCodeUrl;
        }

        public void setOriginalQrCodeUrl(String originalQrCodeUrl) {
            this.originalQrCodeUrl = originalQrCodeUrl;
        }

        public String getShowQrCode() {
            return showQrCode;
        }

        public void setShowQrCode(String showQrCode) {
            this.showQrCode = showQrCode;
        }

}

}
