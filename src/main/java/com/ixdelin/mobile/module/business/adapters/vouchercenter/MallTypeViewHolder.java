/*
 * Subclasses BaseViewHolder with a protected no-argument constructor passing a null item view.
 */
package com.ixdelin.mobile.module.business.adapters.vouchercenter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class MallTypeViewHolder extends BaseViewHolder {
    protected MallTypeViewHolder() {
        super(null);
    }
}
