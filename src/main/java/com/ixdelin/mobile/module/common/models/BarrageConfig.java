/*
 * Holds two public integer lists, each null until assigned.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * 弹幕配置
 */
public class BarrageConfig {
    public List<Integer> showPositionList;//内容显示位置
    public List<Integer> triggerTypeList;//弹幕触发类型
}
