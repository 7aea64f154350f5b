/*
 * Groups nested event classes that are told apart only by their type; every one is an empty marker
 * except UpdateAdapter, which can carry a chapter id string.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * 应用中EventBus事件
 */
public class AMEvent {

    /**
     * 用户登出
     */
    public static class LoginOut {
    }

    /**
     * 用户登录
     */
    public static class Logined {
    }

    /**
     * 更新章节
     */
    public static class UpdateAdapter {
        /**
         * Stays null when the no-argument constructor is used.
         */
        private String chapterId;

        /**
         * Builds an event with no chapter id, so getChapterId returns null for it.
         */
        public UpdateAdapter() {

        }

        public UpdateAdapter(String chapterId) {
            this.chapterId = chapterId;
        }

        public String getChapterId() {
            return chapterId;
        }
    }

    /**
     * 定位失败
     */
    public static class LocateFail {
    }

    /**
     * Empty marker; only its type matters to whatever handles it.
     */
    public static class FEED {
    }

    public static class NameMark {
    }

    /**
     * 首页配置
     */
    public static class BBCHomeUiConfig {
    }

    /**
     * 百货首页配置
     */
    public static class BCHomeUiConfig {
    }

    /**
     * 购物车
     */
    public static class WaimaiCart {
    }

    /**
     * 订单
     */
    public static class BBCOrder {
    }

    /**
     * 百货订单
     */
    public static class BCOrder {
    }

    /**
     * 社区订单核销
     */
    public static class CommunityOrderVerified {
    }

    /**
     * 论坛关注状态改变
     */
    public static class ForumFollowStatusChanged {
    }

    /**
     * 售后刷新
     */
    public static class AfterSaleRefresh {
    }
}
