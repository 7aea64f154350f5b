/*
 * Shows a shop's product categories in two linked lists. The presenter's result fills firsts. A
 * click on a first-level row calls select, which copies that row's secondary list into seconds for
 * the three-column grid. A grid click starts ProductsActivity with the category id, its name as
 * title and the shop id. Both adapters wrap firsts and seconds directly, so these final lists are
 * only cleared and refilled in place, each change followed by a notify call.
 */
package com.ixdelin.mobile.module.business.fragments.custom;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.adapters.shop.ShopSecondCategoryAdapter;
import com.ixdelin.mobile.module.business.contract.ShopCategoryContract;
import com.ixdelin.mobile.module.business.contract.presenter.ShopCategoryPresenter;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tab of the custom-layout shop home (ShopActivity): the shop's own categories, the
 * first level down the side and the second level of the chosen one as a grid; a second-level
 * category opens its products (ProductsActivity, from_shop).
 */
public class CategoryFragment extends BaseFragment implements ShopCategoryContract.View {

    /**
     * Read from the "shopId" argument set by newInstance. It is null when the fragment has no
     * arguments and is passed on unchanged to the fetch and to ProductsActivity.
     */
    private String shopId;
    private ShopCategoryPresenter presenter;
    /**
     * Final because the adapters hold these exact list objects and must see each refill.
     */
    private final List<ProductType> firsts = new ArrayList<>();
    private final List<SecondCategory> seconds = new ArrayList<>();
    private FirstCategoryAdapter firstAdapter;
    private ShopSecondCategoryAdapter secondAdapter;
    private View emptyView;

    public static CategoryFragment newInstance(String shopId) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = getArguments() != null ? getArguments().getString("shopId") : null;
        presenter = new ShopCategoryPresenter();
        // Attached in onCreate so the view is already set when onCreateView calls
        // fetchProductTypes.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_custom_category, container, false);
        emptyView = view.findViewById(R.id.empty);
        RecyclerView firstList = view.findViewById(R.id.recycler_first_category);
        firstList.setLayoutManager(new LinearLayoutManager(getContext()));
        firstAdapter = new FirstCategoryAdapter(firsts);
        firstList.setAdapter(firstAdapter);
        firstAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View v, int position) {
                select(position);
            }
        });
        RecyclerView secondList = view.findViewById(R.id.recycler_second_category);
        secondList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        secondAdapter = new ShopSecondCategoryAdapter(R.layout.mbusiness_item_category_grid, seconds);
        secondList.setAdapter(secondAdapter);
        secondAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View v, int position) {
                // The position indexes seconds directly because secondAdapter was built over that
                // same list.
                SecondCategory category = seconds.get(position);
                Intent intent = new Intent(getContext(), ProductsActivity.class);
                intent.putExtra("id", category.getId());
                intent.putExtra("from_shop", true);
                intent.putExtra("shop_id", shopId);
                intent.putExtra("title", category.getName());
                startActivity(intent);
            }
        });
        // The second argument is passed as null. The reply arrives in onGetProductTypeSucc or
        // onGetProductTypeErr.
        presenter.fetchProductTypes(shopId, null);
        return view;
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /** Shows the second level of the first-level category at position. */
    private void select(int position) {
        // The selection index lives in the adapter so convert can style each row. A full notify is
        // used because both the previously chosen row and the new one change look.
        firstAdapter.selected = position;
        firstAdapter.notifyDataSetChanged();
        seconds.clear();
        // A first-level category without a secondary list leaves the grid empty instead of
        // failing.
        List<SecondCategory> children = firsts.get(position).getSecondary();
        if (children != null) {
            seconds.addAll(children);
        }
        secondAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetProductTypeSucc(MaxResponse<ProductType> response) {
        // While isPrepared is false the reply is dropped, so the adapters and emptyView are not
        // touched.
        if (!isPrepared) {
            return;
        }
        firsts.clear();
        if (response != null && response.getResults() != null) {
            firsts.addAll(response.getResults());
        }
        firstAdapter.notifyDataSetChanged();
        emptyView.setVisibility(firsts.isEmpty() ? View.VISIBLE : View.GONE);
        // Each successful load resets the choice to the first row. For example, three categories
        // returned show the second level of category 0 with its row in bold.
        if (!firsts.isEmpty()) {
            select(0);
        }
    }

    @Override
    public void onGetProductTypeErr() {
        if (isPrepared) {
            // On failure firsts keeps what an earlier load gave, so the empty view appears only if
            // firsts is still empty.
            emptyView.setVisibility(firsts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showError(String msg) {
        if (isPrepared) {
            ToastUtils2.showToast(getContext(), msg);
        }
    }

    /** The first-level categories; the chosen one is bold on white. */
    private static class FirstCategoryAdapter extends BaseQuickAdapter<ProductType, BaseViewHolder> {
        /**
         * Index of the chosen row. It defaults to 0 and is changed only by select.
         */
        int selected;

        FirstCategoryAdapter(List<ProductType> data) {
            super(R.layout.mbusiness_item_custom_first_category, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ProductType item) {
            TextView name = holder.getView(R.id.tv_first_category);
            name.setText(item.getName());
            // Compares the holder's adapter position with the index, so the highlight follows the
            // position rather than the item. After a reload, select(0) moves it back to the top
            // row.
            boolean chosen = holder.getAdapterPosition() == selected;
            name.setTypeface(Typeface.defaultFromStyle(chosen ? Typeface.BOLD : Typeface.NORMAL));
            name.setBackgroundResource(chosen ? android.R.color.white : R.color.bg_main);
        }
    }
}
