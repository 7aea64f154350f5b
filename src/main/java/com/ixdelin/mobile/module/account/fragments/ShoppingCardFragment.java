/*
 * Shows the shopping cards of one requestType in a RecyclerView, each as a two-line row: the name,
 * then the card number and balance. refresh fetches them through
 * CommonApiManager.loadShoppingCards, replaces the cards list the adapter reads, and switches the
 * progress bar and empty view. When the host is MyShoppingCardActivity, it also reports the
 * server's count for the tab at the given index. refresh runs when the view is created and can be
 * called again from outside.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.account.activities.MyShoppingCardActivity;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the member's shopping cards (requestType 3 usable, 4 used up, 5 expired): name, number
 * and balance of each; the tab at index shows how many there are.
 */
public class ShoppingCardFragment extends Fragment {
    /**
     * Backing list for the adapter; every successful reload clears and refills it.
     */
    private final List<ShoppingCard> cards = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private View emptyView;
    private View progressBar;

    /**
     * index picks the tab whose count is updated; requestType chooses which cards are fetched.
     */
    public static ShoppingCardFragment newInstance(int index, int requestType) {
        ShoppingCardFragment fragment = new ShoppingCardFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("requestType", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonResources.LayoutResources.mcommon_fragment_shopping_card_list, container, false);
        emptyView = view.findViewById(CommonResources.IdResources.ll_empty_view);
        progressBar = view.findViewById(CommonResources.IdResources.progress_bar);
        // The shared layout's tv_ok view is hidden on this page.
        view.findViewById(CommonResources.IdResources.tv_ok).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) view.findViewById(CommonResources.IdResources.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the framework
                // two-line row; binding finds text1 and text2 in it.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ShoppingCard card = cards.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(card.getName());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(card.getCardNo() + "  ¥" + DensityUtils.formatPrice(card.getBalance()));
            }

            @Override
            public int getItemCount() {
                return cards.size();
            }
        };
        list.setAdapter(adapter);
        refresh();
        return view;
    }

    /** Loads the cards again (after a card is bound). */
    public void refresh() {
        // adapter is set only in onCreateView, so a call before the view exists does nothing. Past
        // this check, progressBar and emptyView are also set.
        if (adapter == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        CommonApiManager.getInstance().loadShoppingCards(getArguments().getInt("requestType"), new ApiCallbacks.ApiCallback<MaxResponse<ShoppingCard>>() {
            @Override
            public void onSuccess(MaxResponse<ShoppingCard> response) {
                progressBar.setVisibility(View.GONE);
                cards.clear();
                // The rows shown are the results of this response; any earlier cards are already
                // cleared.
                cards.addAll(response.getResults());
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
                // The tab gets the response's count, not cards.size(). The check is also false
                // once the fragment has no activity, so no count is reported then.
                if (getActivity() instanceof MyShoppingCardActivity) {
                    ((MyShoppingCardActivity) getActivity()).updateTabCount(getArguments().getInt("index"), response.getCount());
                }
            }

            @Override
            public void onFail(Throwable error) {
                // A failure hides the progress bar but keeps the cards already shown.
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        });
    }
}
