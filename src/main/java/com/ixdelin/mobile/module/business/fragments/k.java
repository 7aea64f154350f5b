/*
 * Lists the member's favourite shops in a ListView backed by the shops list. The list is loaded
 * once in onCreateView with getFavorShopList, using the member id from UserManager and the
 * arguments 0 and 100. A tap opens the shop page with the shop's objectId. A long press asks for
 * confirmation; on confirm it calls cancelShopFavor and removes the shop from the list once that
 * call succeeds.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The favourites tab of shops. account's FavorActivity loads it by this name
 * (Class.forName("...business.fragments.k")): a row each (name and address) opening the shop; a
 * long press removes it from the favourites.
 */
public class k extends Fragment {
    /**
     * The adapter wraps this same list, so it is only cleared, added to and removed from in place.
     */
    private final List<BusinessShop> shops = new ArrayList<>();
    private ArrayAdapter<BusinessShop> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_favor_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.favor_list);
        // Uses simple_list_item_2 with text1 as the field id. getView then overwrites both lines,
        // so the row shows name and address rather than BusinessShop's toString.
        adapter = new ArrayAdapter<BusinessShop>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, shops) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(shops.get(position).getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(shops.get(position).getAddress());
                return row;
            }
        };
        list.setAdapter(adapter);
        // The empty view shows whenever shops is empty, including before the load returns.
        list.setEmptyView(view.findViewById(R.id.empty_view));
        // Uses the same goto action string and module.business.shop URI as the other shop links,
        // with the objectId as extra "id".
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(new Intent("ixdelin.action.goto",
                Uri.parse(getString(R.string.app_id) + "://module.business.shop")).putExtra("id", shops.get(position).getObjectId())));
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            confirmRemove(shops.get(position));
            // Returning true consumes the long press, so the tap listener does not also run.
            return true;
        });
        BusinessApiManager.getInstance().getFavorShopList(memberId(), 0, 100, new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> result) {
                shops.clear();
                // A null result list leaves the list empty after the clear.
                if (result.getResults() != null) {
                    shops.addAll(result.getResults());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                if (getActivity() != null) {
                    // getActivity() is checked because the reply can arrive after the fragment has
                    // left its activity.
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        });
        return view;
    }

    private String memberId() {
        // Looked up on each call, so the id used is whatever UserManager holds at that moment.
        return UserManager.getInstance().getMemberId(getActivity());
    }

    /**
     * The shop object is passed in rather than its position, so a change to the list while the
     * dialog is open cannot shift which entry is removed.
     */
    private void confirmRemove(final BusinessShop shop) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.maccount_favor_remove, shop.getName()))
                .setPositiveButton(R.string.maccount_favor_remove_confirm, (dialog, which) ->
                        BusinessApiManager.getInstance().cancelShopFavor(memberId(), shop.getObjectId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                // Removal happens only after the server call succeeds; on failure
                                // the row stays and an error toast is shown.
                                shops.remove(shop);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(Throwable error) {
                                ToastUtils2.showError(getActivity(), error);
                            }
                        }))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
