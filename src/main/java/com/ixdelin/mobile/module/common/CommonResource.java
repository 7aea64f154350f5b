package com.ixdelin.mobile.module.common;

/**
 * Resource ids of this module under the names its classes use; each field is the R value it names.
 */
public final class CommonResource {

    public static final class DrawableIds {
        public static final int def_item_details = R.drawable.def_item_details;
    }

    private CommonResource() {
    }
}
