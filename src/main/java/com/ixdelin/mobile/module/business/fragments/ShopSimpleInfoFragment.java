/*
 * Loads one shop's details by the shopId argument and fills a fixed layout with them. The request
 * starts in onCreateView and the view is returned at once; bindShop fills in the texts and click
 * handlers when the reply arrives. Tapping the address opens MallMapActivity for the shop's object
 * id, and tapping the phone opens the dialer.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.MallMapActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.tianma.yigou.R;

/**
 * A shop's details (the takeaway shop's merchant tab, ShopSimpleInfoActivity): name, description,
 * address (opens the map), the operator's phone (dials it) and business scope.
 */
public class ShopSimpleInfoFragment extends BaseFragment {

    /**
     * Kept so the callback can find the views after onCreateView has returned.
     */
    private View rootView;

    public static ShopSimpleInfoFragment newInstance(String shopId) {
        ShopSimpleInfoFragment fragment = new ShopSimpleInfoFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mbusiness_fragment_shop_simple_info, container, false);
        BusinessApiManager.getInstance().getShopDetail(getArguments().getString("shopId"), new ApiCallbacks.ApiCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop shop) {
                // A null shop leaves the layout's default texts in place.
                if (shop != null && rootView != null) {
                    bindShop(shop);
                }
            }

            @Override
            public void onFail(Throwable e) {
                onLoadError();
            }
        });
        return rootView;
    }

    /**
     * Sets each text straight from the shop's getters; shop is final so the click listeners can
     * read it later.
     */
    private void bindShop(final BusinessShop shop) {
        ((TextView) rootView.findViewById(R.id.shop_name)).setText(shop.getName());
        ((TextView) rootView.findViewById(R.id.shop_desc)).setText(shop.getDesc());
        ((TextView) rootView.findViewById(R.id.shop_scope)).setText(shop.getBusinessScope());
        TextView address = (TextView) rootView.findViewById(R.id.shop_address);
        address.setText(shop.getAddress());
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen receives the shop's object id under the "id" extra.
                startActivity(new Intent(getContext(), MallMapActivity.class).putExtra("id", shop.getObjectId()));
            }
        });
        TextView phone = (TextView) rootView.findViewById(R.id.shop_phone);
        phone.setText(shop.getOperatorPhone());
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty phone number makes the tap do nothing; ACTION_DIAL only opens
                // the dialer with the number filled in and places no call.
                if (!TextUtils.isEmpty(shop.getOperatorPhone())) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.getOperatorPhone())));
                }
            }
        });
    }
}
