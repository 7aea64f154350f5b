/*
 * Shows the vouchers of one status in a RecyclerView built in code and backed by the vouchers list
 * handed to VoucherAdapter. refresh calls AccountApi.getMyVouchers with the status and the mall id
 * from setMallId, then parses the results array of the raw JSON body with Gson. It then writes the
 * count into the title of the tab at tabIndex in the TabLayout from setTabLayout. setMallId and
 * setTabLayout must be called before the view is created for that first load to use them.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * One tab of the member's vouchers: those of one status (0 usable, 1 used, 2 expired), of the
 * mall or of the products; the tab at tabIndex shows how many there are.
 */
public class VoucherFragment extends Fragment {
    /**
     * Indexed by status, so status must be 0, 1 or 2. Each string takes the voucher count as its
     * format argument, so status 1 with 4 vouchers gives the used title filled with 4.
     */
    private static final int[] TITLES = {R.string.acc_fragment_my_voucher_tab_title_usable,
            R.string.acc_fragment_my_voucher_tab_title_used, R.string.acc_fragment_my_voucher_tab_title_scrap};
    /**
     * Shared with VoucherAdapter, which reads this same list, so it is refilled in place rather
     * than replaced.
     */
    private final List<Voucher> vouchers = new ArrayList<>();
    private RecyclerView list;
    private TabLayout tabLayout;
    private String mallId;

    public static VoucherFragment newInstance(boolean mall, int status, int tabIndex) {
        VoucherFragment fragment = new VoucherFragment();
        Bundle args = new Bundle();
        args.putBoolean("mall", mall);
        args.putInt("status", status);
        args.putInt("tabIndex", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new VoucherAdapter(inflater.getContext(), vouchers));
        refresh();
        return list;
    }

    /** Loads the vouchers again and shows their number on the tab. */
    public void refresh() {
        final int status = getArguments().getInt("status");
        AccountApi.getInstance().getMyVouchers(status, mallId, new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // Only the results array is kept from the body.
                    String results = new JSONObject(body.string()).getJSONArray("results").toString();
                    // The fixed-size list from Arrays.asList is copied into vouchers by addAll, so
                    // vouchers stays editable.
                    List<Voucher> parsed = Arrays.asList(new Gson().fromJson(results, Voucher[].class));
                    vouchers.clear();
                    vouchers.addAll(parsed);
                } catch (Exception e) {
                    ToastUtils2.log(e.getMessage());
                    if (isAdded()) ToastUtils2.showError(getActivity(), e);
                    return;
                }
                if (list != null) list.getAdapter().notifyDataSetChanged();
                // With no TabLayout, or no tab at that index, the count is not shown; isAdded is
                // needed because getString uses the fragment's context.
                TabLayout.Tab tab = tabLayout == null ? null : tabLayout.getTabAt(getArguments().getInt("tabIndex"));
                if (tab != null && isAdded()) tab.setText(getString(TITLES[status], vouchers.size()));
            }

            @Override
            public void onFail(Throwable e) {
                if (isAdded()) ToastUtils2.showError(getActivity(), e);
            }
        });
    }
}
