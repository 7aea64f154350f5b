/*
 * Loads a member level's products page by page into a two-column grid. setLevelId must be called
 * first; until then refreshData and scroll events do nothing. refreshData loads from offset 0.
 * ScrollToBottomEvent posts, received through EventBus only between onStart and onStop, append the
 * next page starting at the current list size. Each request records a generation number and the
 * level it was made for, so a reply overtaken by a newer request or a level change is dropped. The
 * type argument chooses the bargain endpoint or the exclusive endpoint.
 */
package com.ixdelin.mobile.appmaker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.models.LevelBenefitBBCProductAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ScrollToBottomEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a member level on the benefits page, in two columns: type 0 its bargain goods,
 * type 1 its exclusive goods. The page's scroll to the bottom (ScrollToBottomEvent naming this
 * tab) loads the next 20.
 */
public class ProductListFragment extends Fragment {

    /**
     * The adapter reads this same list. It is cleared and appended in place, then the adapter is
     * notified.
     */
    private final List<Product> products = new ArrayList<>();
    private LevelBenefitBBCProductAdapter adapter;
    private int type;
    /**
     * -1 means no level has been set yet; load returns at once while this value stays negative.
     */
    private int levelId = -1;
    private boolean loading;
    private boolean hasMore = true;
    /**
     * Each load raises this number, and only the reply whose number still matches may change
     * loading or the list.
     */
    private int requestGeneration;

    public static ProductListFragment newInstance(int type) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments() == null ? 0 : getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        list.setNestedScrollingEnabled(false);
        adapter = new LevelBenefitBBCProductAdapter(products, inflater.getContext());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    /** Loads the first page of the level's products again. */
    public void refreshData() {
        load(0);
    }

    @Subscribe
    public void onScrollToBottom(ScrollToBottomEvent event) {
        // The event's tab index must equal this fragment's type, so one event pages only the
        // matching tab. hasMore and loading block requests that would repeat or overlap.
        if (event.getmCurrentFragment() == type && hasMore && !loading) {
            load(products.size());
        }
    }

    private void load(final int skip) {
        if (levelId < 0) {
            return;
        }
        loading = true;
        final int requestedLevel = levelId;
        // For example, a refresh made while a scroll load is still out raises the generation to 2.
        // The older reply still carries 1, so it returns without touching the list or the loading
        // flag.
        final int generation = ++requestGeneration;
        ApiCallbacks.ApiCallback<MaxResponse<Product>> callback = new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> model) {
                if (generation != requestGeneration) {
                    return;
                }
                loading = false;
                // loading is cleared before this check, so a reply for a level that has since
                // changed does not leave paging blocked.
                if (requestedLevel != levelId) {
                    return;
                }
                if (skip == 0) {
                    products.clear();
                }
                List<Product> results = model == null ? null : model.getResults();
                if (results != null) {
                    products.addAll(results);
                }
                // A page shorter than 20 ends paging. A page of 20 results keeps hasMore true,
                // while 13 results or a null list set it false.
                hasMore = results != null && results.size() >= 20;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A failed stale request leaves loading to the newer request. hasMore is not
                // changed, so the next scroll event tries the same offset again.
                if (generation == requestGeneration) {
                    loading = false;
                }
            }
        };
        if (type == 0) {
            CommonApiManager.getInstance().loadBargainGoodsByLevelId(skip, levelId, callback);
        } else {
            CommonApiManager.getInstance().loadExclusiveGoodsByLevelId(skip, levelId, callback);
        }
    }
}
