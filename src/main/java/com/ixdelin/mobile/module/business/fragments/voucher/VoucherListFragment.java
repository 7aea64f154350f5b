/*
 * Shows one voucher list, to claim or to share depending on type, under a row of category tabs.
 * onCreateView starts with only an "All" tab and then asks for the categories. Each category that
 * arrives is appended both to the categories list and as a tab, so tab position p (p > 0) maps to
 * categories.get(p - 1). Selecting a tab replaces the child page in voucher_list_container.
 */
package com.ixdelin.mobile.module.business.fragments.voucher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.fragments.VoucherCenterFragment2;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the voucher center: the platform's top categories as tabs, "All" first, each showing
 * its vouchers (VoucherCenterFragment2). Type 1 lists the vouchers to claim, type 2 the ones to
 * share.
 */
public class VoucherListFragment extends BaseFragment {

    private int type;
    private TabLayout tabLayout;
    private final List<ProductType> categories = new ArrayList<>();

    public static VoucherListFragment newInstance(int type) {
        VoucherListFragment fragment = new VoucherListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments or no "type" key the list falls back to type 1.
        type = getArguments() == null ? 1 : getArguments().getInt("type", 1);
        View view = inflater.inflate(R.layout.mbusiness_fragment_voucher_list, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        // The listener is registered before any tab exists, so adding the selected All tab below
        // already fires onTabSelected and loads the all-categories page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showCategory(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.voucher_center_all), true);
        loadCategories();
        return view;
    }

    private void loadCategories() {
        BusinessApiManager.getInstance().loadProductTypes(0, 100, new ApiCallbacks.ApiCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> response) {
                // A reply that arrives after the fragment is no longer active is dropped, so no
                // tab is added to a gone view; a null list adds nothing.
                if (!isActive() || response.getResults() == null) {
                    return;
                }
                for (ProductType category : response.getResults()) {
                    // The list entry and the tab are added together to keep positions aligned;
                    // tabs go in unselected, so the page on show does not change.
                    categories.add(category);
                    tabLayout.addTab(tabLayout.newTab().setText(category.getName()), false);
                }
            }

            @Override
            public void onFail(Throwable error) {
                showError();
            }
        });
    }

    /** Position 0 is every category (id 0, no secondary row). */
    private void showCategory(int position) {
        // Position 0 is the All tab; the other positions shift by one into categories, e.g. tab 2
        // gives categories.get(1).
        ProductType category = position == 0 ? null : categories.get(position - 1);
        VoucherCenterFragment2 page = VoucherCenterFragment2.newInstance(category == null ? 0 : category.getId(),
                category == null ? 0 : category.getSecondaryCount(), type == 2);
        // commitAllowingStateLoss lets a tab switch go through even after the state has been
        // saved, but that transaction may be lost if the state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.voucher_list_container, page).commitAllowingStateLoss();
    }
}
