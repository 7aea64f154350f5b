/*
 * Shows cart lines held in products through ProductCartAdapter2, with this fragment as the
 * adapter's change listener. setProducts refills the list and redraws once the view exists. Both
 * the delete button (all ticked lines) and the adapter's long-press (one line) go through
 * confirmRemove. After confirmation each line is removed from CartManager, and onCartChanged asks
 * CartFragmentDataManager to rebuild the cart data. createAdapter, editButtonId and showBottomBar
 * are protected and can be overridden to change the adapter, the edit button and the bar.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductCartAdapter2;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartFragmentDataManager;
import com.ixdelin.mobile.module.business.utils.CartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart page of the lines a mall delivers itself (post type 2), grouped by mall and freight;
 * each mall group checks out on its own (ProductCartAdapter2). The parent's edit button turns on
 * the delete bar, which removes the ticked lines; a long press removes one line.
 */
public class DeliverFragment extends Fragment implements ProductCartAdapter2.CartChangeListener {

    /**
     * The same list object goes to the adapter in createAdapter, so setProducts clears and refills
     * it in place instead of replacing it.
     */
    protected final ArrayList<ProductData> products = new ArrayList<>();
    protected View rootView;
    private ProductCartAdapter2 adapter;
    /**
     * Starts false; only the edit button toggles it.
     */
    protected boolean editMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mbusiness_fragment_cart_page, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.cart_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // createAdapter also stores the adapter in the field that refresh uses.
        recyclerView.setAdapter(createAdapter());
        rootView.findViewById(R.id.cart_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove(checkedProducts());
            }
        });
        // Binds only if the parent fragment's view already exists and holds the button; otherwise
        // edit mode cannot be turned on.
        bindEditButton();
        // Applies the current editMode to the bottom bar and its two buttons.
        showBottomBar();
        return rootView;
    }

    protected RecyclerView.Adapter createAdapter() {
        adapter = new ProductCartAdapter2(getActivity(), products, this);
        adapter.setLongClickListener(new ProductCartAdapter2.ProductLongClickListener() {
            @Override
            public void onProductLongClick(ProductData product) {
                // Wrapping the one line in a list lets it share the confirm-and-remove path of the
                // delete button.
                ArrayList<ProductData> one = new ArrayList<>();
                one.add(product);
                confirmRemove(one);
            }
        });
        return adapter;
    }

    protected int editButtonId() {
        return R.id.edit_deliver;
    }

    /**
     * The edit button sits in the parent CartFragment's toolbar.
     */
    private void bindEditButton() {
        View parent = getParentFragment() == null ? null : getParentFragment().getView();
        final android.widget.TextView edit = parent == null ? null : (android.widget.TextView) parent.findViewById(editButtonId());
        if (edit == null) {
            return;
        }
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = !editMode;
                edit.setText(editMode ? R.string.cart_edit_done : R.string.cart_edit);
                showBottomBar();
            }
        });
    }

    /**
     * The deliver page pays per mall group, so its bar shows only in edit mode, for deleting.
     */
    protected void showBottomBar() {
        rootView.findViewById(R.id.cart_bottom_bar).setVisibility(editMode ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.cart_delete_btn).setVisibility(editMode ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.cart_pay_btn).setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    public void setProducts(List<ProductData> data) {
        products.clear();
        products.addAll(data);
        // Before onCreateView there is no view to redraw; the adapter created there gets the
        // already-filled list.
        if (rootView != null) {
            refresh();
        }
    }

    protected void refresh() {
        adapter.refreshAll();
    }

    protected ArrayList<ProductData> checkedProducts() {
        ArrayList<ProductData> checked = new ArrayList<>();
        for (ProductData product : products) {
            if (product.isChecked()) {
                checked.add(product);
            }
        }
        return checked;
    }

    protected void confirmRemove(final List<ProductData> toRemove) {
        // An empty selection opens no dialog.
        if (toRemove.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_cart_delete_confirm_notice)
                .setNegativeButton(R.string.dialog_cart_delete_confirm_cancel, null)
                .setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Removal goes through CartManager only; this list is not edited here, and
                        // onCartChanged then asks for the cart data to be rebuilt.
                        for (ProductData product : toRemove) {
                            CartManager.getInstance(getActivity()).removeProduct(product);
                        }
                        onCartChanged();
                    }
                }).show();
    }

    @Override
    public void onCartChanged() {
        // Also called by ProductCartAdapter2 through CartChangeListener when it changes the cart.
        CartFragmentDataManager.getInstance(getActivity()).updateCartData(getActivity());
    }
}
