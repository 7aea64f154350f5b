/*
 * One tab of a card-picking screen hosted by ShoppingCardHostFragment. onCreate reads the tab
 * index, use type and mall id from the arguments, and takes the selected, excluded and filter id
 * lists and the owner id from the host parent. The first onCreateView builds the list and starts
 * loadCards, whose results go into the cards list that the adapter also displays. updateViews then
 * switches between the empty and list views, shows the confirm button for type 1, and reports the
 * card count back to the host. Tab 0 alone drops excluded cards and pre-marks selected ones.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.adapters.ShoppingCardAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShoppingCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物卡列表
 */

public class ShoppingCardListFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private TextView confirmButton;
    private ShoppingCardAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and appended to,
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private List<ShoppingCard> cards = new ArrayList<>();
    /**
     * Written into every loaded card as its use status; a value of 1 also enables the confirm
     * button. Defaults to 1 when the argument is absent.
     */
    private int type;
    /**
     * Tab 0 sends true as the first flag to the API, uses the host's first-tab filter ids, and
     * applies exclusion and preselection; any other index does neither.
     */
    private int index;
    private long ownerId;
    private String mallId;
    private ArrayList<Long> selectedIds;
    private ArrayList<Long> excludedIds;
    /**
     * Stays an empty list when there is no host parent; otherwise it is replaced by the host's
     * list on create and on every refresh.
     */
    private List<Long> filterIds = new ArrayList<>();

    public static ShoppingCardListFragment newInstance(int index, int type, String mallId) {
        ShoppingCardListFragment fragment = new ShoppingCardListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("type", type);
        args.putString("mallId", mallId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        index = arguments.getInt("index");
        type = arguments.getInt("type", 1);
        mallId = arguments.getString("mallId");
        Fragment fragment = getParentFragment();
        // Without a ShoppingCardHostFragment parent, selectedIds and excludedIds stay null and
        // ownerId stays 0; markSelected and isNotExcluded then treat nothing as selected or
        // excluded.
        if (fragment != null && fragment instanceof ShoppingCardHostFragment) {
            selectedIds = ((ShoppingCardHostFragment) fragment).getSelectedIds();
            excludedIds = ((ShoppingCardHostFragment) fragment).getExcludedIds();
            if (index == 0) {
                filterIds = ((ShoppingCardHostFragment) fragment).getFirstTabFilterIds();
            } else {
                filterIds = ((ShoppingCardHostFragment) fragment).getOtherTabFilterIds();
            }
            ownerId = ((ShoppingCardHostFragment) fragment).getOwnerId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view returns the same hierarchy and
        // initViews, with its first load, runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(CommonResources.LayoutResources.mcommon_fragment_shopping_card_list, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        emptyView = rootView.findViewById(CommonResources.IdResources.ll_empty_view);
        progressBar = rootView.findViewById(CommonResources.IdResources.progress_bar);
        recyclerView = rootView.findViewById(CommonResources.IdResources.recycler_view);
        confirmButton = rootView.findViewById(CommonResources.IdResources.tv_ok);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // ownerId is already filled here because onCreate runs before onCreateView.
        adapter = new ShoppingCardAdapter(getContext(), cards, ownerId);
        recyclerView.setAdapter(adapter);
        loadCards();
    }

    private void submitSelection() {
        // Collects the ids of flagged cards in list order; the host receives an empty list when
        // none are flagged.
        ArrayList<Long> ids = new ArrayList<>();
        for (ShoppingCard card : cards) {
            if (card.isSelect()) {
                ids.add(card.getId());
            }
        }
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ShoppingCardHostFragment) {
            ((ShoppingCardHostFragment) fragment).onCardsSelected(ids);
        }
    }

    /**
     * The adapter exists only after initViews, so refresh must not be called before the view is
     * created. Filter ids are re-read because the host may have changed them since the last load.
     */
    public void refresh() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ShoppingCardHostFragment) {
            if (index == 0) {
                filterIds = ((ShoppingCardHostFragment) fragment).getFirstTabFilterIds();
            } else {
                filterIds = ((ShoppingCardHostFragment) fragment).getOtherTabFilterIds();
            }
        }
        // Clearing and notifying before the request keeps stale cards from showing while the new
        // ones load.
        cards.clear();
        adapter.notifyDataSetChanged();
        loadCards();
    }

    private void loadCards() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Always requests page 1, so only a single page of cards is ever shown.
        CommonApiManager.getInstance().loadSelectShoppingCards(index == 0, mallId, 1, filterIds, new ApiCallbacks.ApiCallback<MaxResponse<ShoppingCard>>() {
            @Override
            public void onSuccess(MaxResponse<ShoppingCard> response) {
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    for (ShoppingCard result : response.getResults()) {
                        // Example: excludedIds [5], selectedIds [7], results 5, 7, 9. On tab 0 the
                        // list becomes 7 (selected) and 9. On another tab all three are added and
                        // none is marked.
                        if (index == 0) {
                            if (isNotExcluded(result)) {
                                result.setUseStatus(type);
                                markSelected(result);
                                cards.add(result);
                            }
                        } else {
                            result.setUseStatus(type);
                            cards.add(result);
                        }
                    }
                }
                updateViews();
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(getContext(), e);
                // On failure the progress bar is still hidden, and the empty view is shown if
                // nothing was loaded before.
                updateViews();
            }
        });
    }

    private void markSelected(ShoppingCard shoppingCard) {
        // Only ever sets the flag to true, never clears it; a duplicate id in selectedIds just
        // sets it again.
        if (selectedIds == null || selectedIds.size() <= 0) return;
        for (Long id : selectedIds) {
            if (id.longValue() == shoppingCard.getId()) {
                shoppingCard.setSelect(true);
            }
        }
    }

    private boolean isNotExcluded(ShoppingCard shoppingCard) {
        if (excludedIds == null || excludedIds.size() <= 0) return true;
        for (Long id : excludedIds) {
            if (id.longValue() == shoppingCard.getId()) {
                // Stops at the first matching id; a card is kept unless some excluded id equals
                // its id.
                return false;
            }
        }
        return true;
    }

    private void updateViews() {
        progressBar.setVisibility(View.GONE);
        if (cards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            // For other types the button keeps its layout visibility. The listener is replaced on
            // each load, so repeated loads do not stack clicks.
            if (type == 1) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitSelection();
                    }
                });
            }
        }
        Fragment fragment = getParentFragment();
        // The count, zero included, is sent only while the host is visible and not being removed,
        // so no update reaches a host that is tearing down.
        if (fragment != null && !fragment.isRemoving() && fragment.isVisible() && fragment instanceof ShoppingCardHostFragment) {
            ((ShoppingCardHostFragment) fragment).updateTabCount(index, cards.size());
        }
    }
}
