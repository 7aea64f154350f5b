/*
 * Loads the orders once when the view is built, flattens them into one spinner row per order item,
 * and submits an application for the chosen row. items and itemNames are filled in step, so one
 * spinner position indexes both, and the type spinner's position indexes SERVICE_TYPES. submit
 * checks the selection and the description, builds the request JSON from the chosen order and item
 * plus the signed-in member's details from UserManager, and posts it through AccountApi.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Applies for after-sale service on an item of the member's delivered orders (of the bill billNum
 * when one is given): return and refund, exchange, or refund only, with a description of the problem.
 */
public class AfterSaleApplyFragment extends BaseFragment {
    /**
     * Server values for the type spinner by position: row 0 sends 1, row 1 sends 2, row 2 sends 4;
     * the order must match the string array maccount_after_sale_types.
     */
    private static final int[] SERVICE_TYPES = {1, 2, 4};
    /**
     * Each element pairs an order with one of its items as [order, item], kept in the same order
     * as itemNames and the spinner rows.
     */
    private final List<JSONObject[]> items = new ArrayList<>();
    /**
     * Spinner labels: bill number, a space, then the item title.
     */
    private final List<String> itemNames = new ArrayList<>();
    private ArrayAdapter<String> itemAdapter;
    private Spinner itemSpinner;
    private Spinner typeSpinner;
    private EditText describeInput;

    public static AfterSaleApplyFragment newInstance(String billNum) {
        AfterSaleApplyFragment fragment = new AfterSaleApplyFragment();
        Bundle args = new Bundle();
        args.putString("bill_num", billNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_after_sale_apply, container, false);
        itemSpinner = (Spinner) view.findViewById(R.id.after_sale_item);
        // The adapter wraps itemNames itself, so loadItems fills that list in place and only has
        // to call notifyDataSetChanged.
        itemAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemNames);
        itemSpinner.setAdapter(itemAdapter);
        typeSpinner = (Spinner) view.findViewById(R.id.after_sale_type);
        typeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.maccount_after_sale_types)));
        describeInput = (EditText) view.findViewById(R.id.after_sale_describe);
        view.findViewById(R.id.after_sale_submit).setOnClickListener(v -> submit());
        loadItems();
        return view;
    }

    /** The items of the orders delivered (status 3) or received (4), one entry per order item. */
    private void loadItems() {
        AccountApi.getInstance().getAfterSaleOrders(getArguments().getString("bill_num"), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    JSONArray orders = new JSONObject(body.string()).getJSONArray("results");
                    // Both lists are cleared only after the response parses, so a body that is not
                    // JSON leaves the earlier rows in place.
                    items.clear();
                    itemNames.clear();
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject order = orders.getJSONObject(i);
                        JSONArray orderItems = order.optJSONArray("items");
                        // An order with no items array adds no rows; the null check sits in the
                        // loop condition.
                        for (int j = 0; orderItems != null && j < orderItems.length(); j++) {
                            // An order with two items adds two rows, and both point at the same
                            // order object.
                            items.add(new JSONObject[]{order, orderItems.getJSONObject(j)});
                            itemNames.add(order.optString("billNum") + " " + orderItems.getJSONObject(j).optString("title"));
                        }
                    }
                } catch (Exception e) {
                    // A parse error partway through keeps the rows added so far, and the adapter
                    // is still refreshed below.
                    e.printStackTrace();
                }
                itemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                if (getActivity() != null) {
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        });
    }

    private void submit() {
        int position = itemSpinner.getSelectedItemPosition();
        String describe = describeInput.getText().toString().trim();
        // An empty spinner gives position -1, and the range check also covers a selection beyond
        // the current list; an empty description fails the same check and shows the same toast.
        if (position < 0 || position >= items.size() || TextUtils.isEmpty(describe)) {
            ToastUtils2.showToast(getActivity(), R.string.maccount_after_sale_no_item);
            return;
        }
        JSONObject order = items.get(position)[0];
        JSONObject item = items.get(position)[1];
        UserManager user = UserManager.getInstance();
        JSONObject apply = new JSONObject();
        try {
            // The applicant's name, phone and id come from the stored sign-in, the order fields
            // from the chosen order JSON, and the item and product ids from its item.
            apply.put("applyName", user.getUserName(getActivity()))
                    .put("applyPhone", user.getUserInfo(getActivity(), "phone"))
                    .put("memberId", user.getUserId(getActivity()))
                    .put("orderId", order.optString("id"))
                    .put("billNum", order.optString("billNum"))
                    .put("mallId", order.optString("mallId"))
                    .put("itemId", item.optInt("id"))
                    .put("productId", item.optInt("productId"))
                    .put("serviceType", SERVICE_TYPES[typeSpinner.getSelectedItemPosition()])
                    .put("refundType", 3)
                    .put("serviceDescribe", describe);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountApi.getInstance().applySaleService(apply, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Only the description is cleared after a success; the chosen item and type stay
                // selected.
                describeInput.setText("");
                ToastUtils2.showToast(getActivity(), R.string.ac_activity_after_sale_return_type_submit_success);
            }

            @Override
            public void onFail(Throwable error) {
                if (getActivity() != null) {
                    ToastUtils2.showError(getActivity(), error, getString(R.string.ac_activity_after_sale_return_type_submit_fail));
                }
            }
        });
    }
}
