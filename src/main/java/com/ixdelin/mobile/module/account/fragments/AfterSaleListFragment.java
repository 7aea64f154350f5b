/*
 * Shows one list of after-sale applications, chosen by the type argument, in a stock two-line row.
 * load fetches the whole list through AccountApi and replaces the contents of services, which the
 * adapter wraps. It runs once when the view is built and again each time the pager marks the page
 * visible. A tap opens the progress detail through an implicit action whose URI scheme is the
 * app_id string.
 */
package com.ixdelin.mobile.module.account.fragments;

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

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's after-sale applications being handled (type 1: progress 1 waiting, 4 waiting for the
 * parcel) or handled (type 2: 2 refused, 3 passed), newest first; a row opens its progress. Loaded
 * again each time its tab is shown, so an application just made appears.
 */
public class AfterSaleListFragment extends BaseFragment {
    /**
     * Indexed by applyProgress: 1 and 4 give the waiting text, 2 the unpass text and 3 the pass
     * text; index 0 is a placeholder that getView never reads.
     */
    private static final int[] STATES = {0, R.string.ac_activity_after_sale_progress_type_wait, R.string.ac_activity_after_sale_progress_type_unpass,
            R.string.ac_activity_after_sale_progress_type_pass, R.string.ac_activity_after_sale_progress_type_wait};
    /**
     * Filled in place by load; the adapter shows this list directly.
     */
    private final List<SaleServiceProgress> services = new ArrayList<>();
    private ArrayAdapter<SaleServiceProgress> adapter;

    public static AfterSaleListFragment newInstance(int type) {
        AfterSaleListFragment fragment = new AfterSaleListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_after_sale_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.after_sale_list);
        list.setEmptyView(view.findViewById(R.id.empty_view));
        // ArrayAdapter fills text1 itself with the item's text, and getView then overwrites both
        // lines.
        adapter = new ArrayAdapter<SaleServiceProgress>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, services) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                SaleServiceProgress service = services.get(position);
                // The title line shows the product's title, or the apply number when no product
                // info came. The second line shows the apply number, two spaces and the state
                // text; a progress of 0 or less, or of 5 and more, shows the number alone.
                int progress = service.getApplyProgress();
                ((TextView) row.findViewById(android.R.id.text1)).setText(service.getProductInfo() == null ? service.getApplyNumber() : service.getProductInfo().getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(service.getApplyNumber() + "  "
                        + (progress > 0 && progress < STATES.length ? getString(STATES[progress]) : ""));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // Implicit intent: whichever activity handles this action and URI opens, with the
            // app_id string as the scheme.
            Intent intent = new Intent("ixdelin.action.goto", Uri.parse(getString(R.string.app_id) + "://module.account.progress.detail"));
            // The mall's applications: the screen loads the one of this order item itself.
            intent.putExtra("order_id", String.valueOf(services.get(position).getOrderId()));
            intent.putExtra("item_id", services.get(position).getItemId());
            intent.putExtra("is_mall", true);
            startActivity(intent);
        });
        load();
        return view;
    }

    /** The pager tells its page it is shown: the list is loaded again then. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is null until onCreateView runs; the pager may call this earlier, and
        // onCreateView then does the first load anyway.
        if (isVisibleToUser && adapter != null) {
            load();
        }
    }

    private void load() {
        // Type 1 asks for the applications being handled, and any other type for those already
        // handled.
        AccountApi.getInstance().getSaleServices(getArguments().getInt("type") == 1, new ApiCallbacks.ApiCallback<MaxResponse<SaleServiceProgress>>() {
            @Override
            public void onSuccess(MaxResponse<SaleServiceProgress> response) {
                // The list is replaced, not appended to, because each load brings the full list.
                services.clear();
                services.addAll(response.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                if (getActivity() != null) {
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        });
    }
}
