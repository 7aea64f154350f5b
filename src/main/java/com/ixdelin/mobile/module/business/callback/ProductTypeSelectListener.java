/*
 * Callback that hands a selected ProductType item back to whoever listens for the choice.
 */
package com.ixdelin.mobile.module.business.callback;

import com.ixdelin.mobile.module.common.models.ProductType;

public interface ProductTypeSelectListener {

    void onProductTypeSelected(ProductType item);
}
