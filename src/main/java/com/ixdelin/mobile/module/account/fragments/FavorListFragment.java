/*
 * Lists the favorites of the type given to newInstance in a ListView, loading them once when the
 * view is created, through AccountApi.getFavors, into the favors list that backs the adapter.
 * Tapping a row opens the product detail activity with the favorite object's id. A long press asks
 * for confirmation and, once the server deletes the favorite by its own id, drops it from the
 * list. The empty text view shows whenever the list has no rows.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.content.Intent;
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

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorProduct;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * One tab of the member's favorites, of one kind (1 products, 0 reservations, 4 mall products,
 * 3 bookings): a row each (title and price), opening the product; a long press removes it.
 */
public class FavorListFragment extends Fragment {
    /**
     * The activity is named by a string rather than a class literal, so this module needs no
     * compile-time reference to it.
     */
    private static final String PRODUCT_DETAIL = "com.ixdelin.mobile.module.business.activities.ProductDetailActivity";
    /**
     * The adapter wraps this list directly, so rows change only by editing this list and then
     * calling notifyDataSetChanged.
     */
    private final List<FavorProduct> favors = new ArrayList<>();
    private ArrayAdapter<FavorProduct> adapter;
    private TextView emptyView;

    /**
     * The type is kept in the arguments so load can read it again after the fragment is recreated.
     */
    public static FavorListFragment newInstance(int type) {
        FavorListFragment fragment = new FavorListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_favor_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.favor_list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // super.getView fills text1 with the item's toString; the override then writes the title
        // into text1 and the formatted price, prefixed with a yuan sign, into text2.
        adapter = new ArrayAdapter<FavorProduct>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, favors) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                FavorProduct favor = favors.get(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(favor.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText("¥" + DensityUtils.formatPrice(favor.getPrice()));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setEmptyView(emptyView);
        // Opening uses getFavorObjectId, the favorited product, while deletion uses getSelfId, the
        // favorite record itself.
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(new Intent().setClassName(getActivity(), PRODUCT_DETAIL)
                .putExtra("id", String.valueOf(favors.get(position).getFavorObjectId()))));
        // Returning true consumes the long press so no item click follows it.
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            confirmRemove(favors.get(position));
            return true;
        });
        load();
        return view;
    }

    private void load() {
        // Needs the arguments set by newInstance; the type chooses which favorites the server
        // returns.
        AccountApi.getInstance().getFavors(getArguments().getInt("type"), new ApiCallbacks.ApiCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList result) {
                // Each success replaces the list. A missing result list or product list leaves it
                // empty, which brings up the empty view.
                favors.clear();
                if (result.getResultList() != null && result.getResultList().getProduceBBCResults() != null) {
                    favors.addAll(result.getResultList().getProduceBBCResults());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                // The reply may arrive after the fragment has left its activity, so no toast is
                // shown then.
                if (getActivity() != null) {
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        });
    }

    private void confirmRemove(final FavorProduct favor) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.maccount_favor_remove, favor.getTitle()))
                .setPositiveButton(R.string.maccount_favor_remove_confirm, (dialog, which) ->
                        AccountApi.getInstance().deleteFavor(favor.getSelfId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                // The list changes only after the server confirms the deletion; a
                                // failure keeps the row and shows the error.
                                favors.remove(favor);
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
