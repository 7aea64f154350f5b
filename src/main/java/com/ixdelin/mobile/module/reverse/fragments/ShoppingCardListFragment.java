/*
 * Lists the shopping cards for one tab of ShoppingCardDialog and lets the user confirm a
 * selection. In onCreate it copies the parent's selected ids, unusable ids, max amount and this
 * tab's id list. The cards are requested once the view is built, and again whenever the parent
 * calls refresh. Tab 0 drops unusable cards, pre-checks selected ones and adjusts the status of
 * unchecked cards against the max amount. Tab 1 adds every returned card. After each load the
 * fragment updates its views, the confirm button and the parent's tab count.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.adapters.ShoppingCardAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShoppingCard;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCardListFragment extends BaseFragment {
    /**
     * 0 for the usable tab and anything else for the unusable one. It picks the parent's id list,
     * the load rules and the title format.
     */
    private int index;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place and the adapter
     * is notified; the field is never reassigned.
     */
    private List<ShoppingCard> cards = new ArrayList<>();
    private RecyclerView recyclerView;
    private ShoppingCardAdapter adapter;
    private String mallId;
    private TextView confirmButton;
    private LinearLayout emptyView;
    private ArrayList<Long> selectedIds;//勾选了的购物卡
    private ArrayList<Long> excludedIds;//不可用的购物卡
    /**
     * The parent's max gift-card fee; it stays 0 if the parent had no fee object.
     */
    private long amount;//金额
    private List<Long> cardIds;//购物卡id
    /**
     * Written onto each card as its use status; only type 1 shows the confirm button.
     */
    private int useType;//1：可用，2：不可用

    /**
     * Parameters travel in the arguments bundle so they are available again when the fragment is
     * recreated.
     */
    public static ShoppingCardListFragment newInstance(int index, int useType, String mallId) {
        ShoppingCardListFragment fragment = new ShoppingCardListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("type", useType);
        bundle.putString("mallId", mallId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        // useType falls back to 1 if the key is missing; index and mallId come straight from
        // newInstance.
        useType = bundle.getInt("type", 1);
        mallId = bundle.getString("mallId");
        // Data is copied only when this fragment is a child of ShoppingCardDialog. Otherwise the
        // id lists stay null and amount stays 0, so nothing is pre-checked or excluded.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ShoppingCardDialog) {
            ShoppingCardDialog parent = (ShoppingCardDialog) fragment;
            this.selectedIds = parent.getGiftCardIds();
            this.excludedIds = parent.getUnusableCardIds();
            if (index == 0) {
                cardIds = parent.getAvailableGiftCardIds();
            } else {
                cardIds = parent.getNotAvailableGiftCardIds();
            }
            this.amount = parent.getMaxGiftCardFee();
        }

    }

    private View rootView;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and kept in rootView, so initViews and the first load run once per
        // fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(LayoutResources.mcommon_fragment_shopping_card_list, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        emptyView = rootView.findViewById(IdResources.ll_empty_view);
        progressBar = rootView.findViewById(IdResources.progress_bar);
        recyclerView = rootView.findViewById(IdResources.recycler_view);
        confirmButton = rootView.findViewById(IdResources.tv_ok);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ShoppingCardAdapter(getContext(), cards, amount);
        recyclerView.setAdapter(adapter);
        // Loading starts as soon as the views exist; loadCards needs progressBar and emptyView
        // found first.
        loadCards();
    }

    /**
     * Collects the ids of every checked card in list order and hands them to the parent dialog,
     * which notifies its listener and closes.
     */
    private void confirmSelection() {
        ArrayList<Long> ids = new ArrayList<>();
        for (ShoppingCard card : cards) {
            if (card.isSelect()) {
                ids.add(card.getId());
            }
        }
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ShoppingCardDialog) {
            ShoppingCardDialog parent = (ShoppingCardDialog) fragment;
            parent.confirmSelection(ids);
        }
    }

    /**
     * Called by the parent after a fee recompute. It re-reads this tab's id list, empties the list
     * and reloads it. The pre-check and exclusion lists are not re-read.
     */
    public void refresh() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ShoppingCardDialog) {
            ShoppingCardDialog parent = (ShoppingCardDialog) fragment;
            if (index == 0) {
                cardIds = parent.getAvailableGiftCardIds();
            } else {
                cardIds = parent.getNotAvailableGiftCardIds();
            }
        }
        cards.clear();
        loadCards();
    }

    /**
     * Shows the spinner and hides the empty view, then requests page 1 with this tab's usable
     * flag, mall id and card ids. Success and failure both end in updateViews.
     */
    private void loadCards() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        CommonApiManager.getInstance()
                .loadSelectShoppingCards(index == 0, mallId, 1, cardIds, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        onCardsLoaded((MaxResponse<ShoppingCard>) object);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        ToastUtils2.showError(getContext(), throwable);
                        updateViews();
                    }

                    public void onCardsLoaded(MaxResponse<ShoppingCard> response) {
                        if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                            for (ShoppingCard card : response.getResults()) {
                                // For tab 0 the checked total is recomputed over all cards after
                                // each add. Once it reaches amount, unchecked cards with status 1
                                // become status 6; while it is below, unchecked status-6 cards go
                                // back to 1. For example, with amount 100 and checked cards worth
                                // 60 and 50, the total is 110 after the second card, so any
                                // unchecked card added later is set to 6.
                                if (index == 0) {
                                    if (isAvailable(card)) {
                                        card.setUseStatus(useType);
                                        markSelected(card);
                                        cards.add(card);
                                        long selectedTotal = 0L;
                                        for (ShoppingCard addedCard : cards) {
                                            if (addedCard.isSelect()) {
                                                selectedTotal += addedCard.getUsableValue();
                                            }
                                        }
                                        if (selectedTotal >= amount) {
                                            for (ShoppingCard addedCard : cards) {
                                                if (!addedCard.isSelect() && addedCard.getUseStatus() == 1) {
                                                    addedCard.setUseStatus(6);
                                                }
                                            }
                                        } else {
                                            for (ShoppingCard addedCard : cards) {
                                                if (!addedCard.isSelect() && addedCard.getUseStatus() == 6) {
                                                    addedCard.setUseStatus(1);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Tab 1 keeps every returned card, with no exclusion or
                                    // pre-check.
                                    card.setUseStatus(useType);
                                    cards.add(card);
                                }
                            }
                        }
                        updateViews();
                    }
                });
    }

    private void markSelected(ShoppingCard card) {
        if (selectedIds != null && selectedIds.size() > 0) {
            for (Long id : selectedIds) {
                // Each matching id checks the card; this never unchecks a card.
                if (id == card.getId()) {
                    card.setSelect(true);
                }
            }
        }
    }

    /**
     * A card counts as available unless its id appears in excludedIds; a null or empty list leaves
     * every card available.
     */
    private boolean isAvailable(ShoppingCard card) {
        boolean isAvailable = true;
        if (excludedIds != null && excludedIds.size() > 0) {
            for (Long id : excludedIds) {
                if (id == card.getId()) {
                    isAvailable = false;
                    break;
                }
            }
        }
        return isAvailable;
    }


    /**
     * Hides the spinner and shows either the empty view or the list, notifying the adapter. The
     * usable tab also shows the confirm button. The count is pushed to the parent's tab title only
     * while the parent is visible and not being removed, so a load that finishes during dismissal
     * leaves the titles alone.
     */
    private void updateViews() {
        progressBar.setVisibility(View.GONE);
        if (cards.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            if (useType == 1) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmSelection();
                    }
                });
            }
        }
        Fragment fragment = getParentFragment();
        if (fragment != null && !fragment.isRemoving() && fragment.isVisible() && fragment instanceof ShoppingCardDialog) {
            ShoppingCardDialog parent = (ShoppingCardDialog) fragment;
            parent.updateTabText(index, cards.size());
        }
    }
}
