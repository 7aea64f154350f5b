/*
 * Lets the shopper tick, remove and pay for cart lines through a ProductCartAdapter built over the
 * products list inherited from DeliverFragment. createAdapter builds the adapter and also wires
 * the long-press removal and the pay button, so rootView must already be set when it runs. Edit
 * mode, held by the base class, swaps the delete and pay buttons. Both showBottomBar and refresh
 * end in showTotal, so the shown sum follows every rebuild.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.adapters.ProductCartAdapter;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

/**
 * The cart page of the lines sent by express (any post type but 2), grouped by mall
 * (ProductCartAdapter). Its bar shows the ticked total less the promotions and checks out all
 * ticked lines at once: OrderConfirmActivity picks them from the cart.
 */
public class ExpressFragment extends DeliverFragment implements ProductCartAdapter.OnCartChangedListener {

    /**
     * Kept so the pay handler, refresh and showTotal can reach the mall groups and the promotion
     * total; it is null until createAdapter runs.
     */
    private ProductCartAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new ProductCartAdapter(getActivity(), products, this);
        adapter.setLongClickListener(new ProductCartAdapter.OnProductLongClickListener() {
            @Override
            public void onProductLongClick(ProductData product) {
                // A long press removes just that one line, wrapped in a one-element list because
                // confirmRemove takes a list of lines.
                java.util.ArrayList<ProductData> one = new java.util.ArrayList<>();
                one.add(product);
                confirmRemove(one);
            }
        });
        rootView.findViewById(R.id.cart_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: with nothing ticked the toast shows even for a
                // logged-out user, and the login screen opens only when lines are ticked but
                // nobody is logged in.
                if (checkedProducts().isEmpty()) {
                    ToastUtils2.show(getActivity(), R.string.bbc_cart_adapter_no_check);
                } else if (!UserManager.getInstance().isLogin(getActivity())) {
                    LoginNavigator.navigateToLogin(getActivity());
                } else {
                    // The gifts picked in each offer group holding a ticked line go with the order.
                    java.util.ArrayList<Gift.GiftProduct> gifts = new java.util.ArrayList<>();
                    // Gifts are added once per offer group, because the break stops at the first
                    // ticked line. A group with three ticked lines adds its gifts once, and a
                    // group whose giftProducts is null adds nothing.
                    for (ProductCartAdapter.MallGroup mallGroup : adapter.getMallGroups()) {
                        for (ProductCartAdapter.SpecialOfferGroup group : mallGroup.offers) {
                            for (ProductData product : group.products) {
                                if (product.isChecked() && group.giftProducts != null) {
                                    gifts.addAll(group.giftProducts);
                                    break;
                                }
                            }
                        }
                    }
                    // Only the gift list travels in the intent, under the key spelled exactly as
                    // shown.
                    startActivity(new Intent(getActivity(), OrderConfirmActivity.class).putExtra("gift_date", gifts));
                }
            }
        });
        return adapter;
    }

    @Override
    protected int editButtonId() {
        return R.id.edit_express;
    }

    @Override
    protected void showBottomBar() {
        rootView.findViewById(R.id.cart_bottom_bar).setVisibility(View.VISIBLE);
        // In edit mode only delete shows and otherwise only pay, so the two buttons never show
        // together.
        rootView.findViewById(R.id.cart_delete_btn).setVisibility(editMode ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.cart_pay_btn).setVisibility(editMode ? View.GONE : View.VISIBLE);
        showTotal();
    }

    @Override
    protected void refresh() {
        // Regroups first, so the total is recomputed from the regrouped lines and their
        // promotions.
        adapter.refreshGroups();
        showTotal();
    }

    private void showTotal() {
        // Sums in the long units the price getters return. Two ticked lines of price 1000, fee 200
        // and count 2 give (1000+200)*2 + (1000+200)*2 = 4800 before promotions.
        long total = 0;
        for (ProductData product : checkedProducts()) {
            // An integral-shop line costs its integral price in money (its points aside).
            long price = product.isIntegralShopFlag() ? product.getIntegralShopPrice() : product.getPrice();
            total += (price + product.getAdditionalFee()) * product.getCount();
        }
        // The promotion total is taken off once from the whole sum, not per line.
        total -= adapter.getTotalPreferential();
        ((TextView) rootView.findViewById(R.id.cart_total)).setText(getString(R.string.cart_total, DensityUtils.formatPrice(total)));
    }
}
