package com.ixdelin.mobile.module.common.models;

/**
 * A member level, from GET levels/client/{id} and the level lists. memberCodeBackground is the
 * image URL drawn behind the member card.
 */
public class MemberLevel {
    private String memberCodeBackground;

    public String getMemberCodeBackground() {
        return memberCodeBackground;
    }
}
