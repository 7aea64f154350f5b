/*
 * A public-field record of one danmaku message that links a member, a product and an order. equals
 * and hashCode give it value equality, so two records with the same key fields act as one in
 * hash-based collections.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.Objects;

public class DanmakuInfo {
    public String id;
    public long createdAt;
    public int channel;
    public String productId;
    public String memberId;
    public String memberImage;
    public String memberName;
    public int triggerType;
    public String orderId;
    public String message;
    public String productName;
    public String productImage;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof rejects null and also accepts subclasses of DanmakuInfo.
        if (!(obj instanceof DanmakuInfo)) return false;
        DanmakuInfo that = (DanmakuInfo) obj;
        // Compares ten fields and ignores productName and productImage, so two messages that
        // differ only in those two fields count as equal.
        return createdAt == that.createdAt
                && channel == that.channel
                && Objects.equals(memberId, that.memberId)
                && triggerType == that.triggerType
                && Objects.equals(id, that.id)
                && Objects.equals(productId, that.productId)
                && Objects.equals(memberImage, that.memberImage)
                && Objects.equals(memberName, that.memberName)
                && Objects.equals(orderId, that.orderId)
                && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, which keeps equal objects at equal hash
        // codes; if a field is added to one method, add it to the other too.
        return Objects.hash(id, createdAt, channel, productId, memberId, memberImage, memberName, triggerType, orderId, message);
    }

    @Override
    public String toString() {
        // Like equals, the output leaves out productName and productImage, and memberId prints
        // without quotes.
        return "DanmakuInfo{" +
                "id='" + id + '\'' +
                ", createdAt=" + createdAt +
                ", channel=" + channel +
                ", productId='" + productId + '\'' +
                ", memberId=" + memberId +
                ", memberImage='" + memberImage + '\'' +
                ", memberName='" + memberName + '\'' +
                ", triggerType=" + triggerType +
                ", orderId='" + orderId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
