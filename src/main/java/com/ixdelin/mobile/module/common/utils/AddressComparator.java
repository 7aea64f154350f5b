package com.ixdelin.mobile.module.common.utils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;

import java.util.Comparator;

/**
 * Orders cities by the pinyin of their names (A to Z), as the side bar's letters run.
 */
public class AddressComparator implements Comparator<CityItem> {

    @Override
    public int compare(CityItem a, CityItem b) {
        return Pinyin.toPinyin(a.name, "").compareTo(Pinyin.toPinyin(b.name, ""));
    }
}
