package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheet in which a buyer picks the gift cards that pay for one order of the checkout: the
 * cards that can pay for it (a ShoppingCardListFragment child), those picked already ticked, and
 * the cards other orders of the checkout use left out.
 */
public class ShoppingCardHostFragment extends BottomSheetDialogFragment {

    /**
     * The ids of the cards ticked when the buyer confirms.
     */
    public interface OnCardsSelectedListener {
        void onCardsSelected(ArrayList<Long> ids);
    }

    private ArrayList<Long> selectedIds;
    private ArrayList<Long> excludedIds;
    private String mallId;
    private OnCardsSelectedListener listener;
    private TextView titleView;

    public static ShoppingCardHostFragment newInstance(String mallId, ArrayList<Long> selectedIds, ArrayList<Long> excludedIds,
                                                       OnCardsSelectedListener listener) {
        ShoppingCardHostFragment fragment = new ShoppingCardHostFragment();
        fragment.mallId = mallId;
        fragment.selectedIds = selectedIds;
        fragment.excludedIds = excludedIds;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getContext());
        titleView.setPadding(32, 32, 32, 16);
        titleView.setText(R.string.order_confirm_gift_card);
        layout.addView(titleView);
        LinearLayout list = new LinearLayout(getContext());
        list.setId(R.id.recycler_view_container);
        layout.addView(list);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.recycler_view_container, ShoppingCardListFragment.newInstance(0, 1, mallId)).commit();
        }
        return layout;
    }

    public ArrayList<Long> getSelectedIds() {
        return selectedIds;
    }

    public ArrayList<Long> getExcludedIds() {
        return excludedIds;
    }

    /**
     * The cards ticked so far are sent along, so the list answers for them too.
     */
    public List<Long> getFirstTabFilterIds() {
        return selectedIds == null ? new ArrayList<Long>() : selectedIds;
    }

    public List<Long> getOtherTabFilterIds() {
        return new ArrayList<>();
    }

    /**
     * The cards are the signed-in member's own; no other owner is shown.
     */
    public long getOwnerId() {
        return 0;
    }

    public void onCardsSelected(ArrayList<Long> ids) {
        if (listener != null) {
            listener.onCardsSelected(ids);
        }
        dismiss();
    }

    public void updateTabCount(int index, int count) {
        titleView.setText(getString(R.string.shopping_card_title, count));
    }
}
