/*
 * Lists stores passed in through the arguments and returns the one tapped to the host activity.
 * newInstance stores the list in the arguments; initView reads it back and gives it to a
 * StoreAdapter backing a ListView. A tap sets RESULT_OK with the row position under "store" and
 * finishes the host activity.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.ixdelin.mobile.module.reverse.ReserveResources;
import com.ixdelin.mobile.module.reverse.adapters.StoreAdapter;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;

import java.util.ArrayList;

public class StoreListFragment extends androidx.fragment.app.Fragment {
    private ArrayList<ReserveStore> stores;
    private StoreAdapter adapter;
    private ListView listView;
    private Context context;

    /**
     * The list is stored as a Serializable under "stores", and initView casts it back to an
     * ArrayList.
     */
    public static StoreListFragment newInstance(ArrayList<ReserveStore> stores) {
        Bundle args = new Bundle();
        args.putSerializable("stores", stores);

        StoreListFragment fragment = new StoreListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(ReserveResources.LayoutRes.mreserve_fragment_store_list, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Read again on every view creation; getArguments is dereferenced directly, so the
        // fragment must be built through newInstance.
        stores = (ArrayList<ReserveStore>) getArguments().getSerializable("stores");
        listView = (ListView) rootView.findViewById(ReserveResources.IdRes.store_list_view);
        adapter = new StoreAdapter(context, stores);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resultIntent = new Intent();
                // Only the row index is returned, so the caller must map it to its own list of
                // stores in the same order.
                resultIntent.putExtra("store", position);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        });
    }
}
