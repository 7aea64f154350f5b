package com.ixdelin.mobile.module.business.models;

/**
 * 新版首页领域显示模型
 */
@Deprecated
public class ShopEasyBuy extends Area {
}
