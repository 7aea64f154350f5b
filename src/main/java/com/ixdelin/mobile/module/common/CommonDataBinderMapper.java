/*
 * Data binding mapper that declares no layouts of its own and hands lookups to two dependency
 * mappers. Both tables start empty, so getDataBinder gives null and getLayoutId gives 0 for every
 * input. The binding framework then tries the mappers returned by collectDependencies.
 */
package com.ixdelin.mobile.module.common;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonDataBinderMapper extends DataBinderMapper {
    private static final SparseIntArray layoutIds;

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so with the empty table this test is
        // false and null is returned.
        if (layoutIds.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        } else {
            return null;
        }
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        } else {
            Integer tmpVal = LookupHolder.idMap.get(tag);
            return tmpVal == null ? 0 : tmpVal;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        return result;
    }

    static {
        layoutIds = new SparseIntArray(0);
    }

    /**
     * Holder class, so idMap is built only when getLayoutId first touches LookupHolder.
     */
    private static class LookupHolder {
        static final HashMap<String, Integer> idMap;

        static {
            idMap = new HashMap<>(0);
        }
    }
}
