package com.ixdelin.mobile.module.business.models;

/**
 * A member's binding to a shop's membership (mems/checkMemberBindStatus/{mallId}).
 */
public class MallMember {

    /** A shop's membership settings (mallMember/setting/{mallId}), with its recharge agreement. */
    public static class MallMemberSetting {
    }
}
