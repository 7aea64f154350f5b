/*
 * Loads the leader's team orders in one request of up to 1000 rows from offset 0 and shows each as
 * a product row with title, count, spec, pick-up point, price and thumbnail. Loading runs when the
 * view is created, on pull-to-refresh and each time the tab becomes visible once isPrepared is
 * set. Each success replaces the whole list. Load-more is turned off, so rows past the first 1000
 * never show.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.CommunityTeamOrder;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the community leader's open pick-up orders hold, one row per product and spec with
 * the count summed over the orders and the pick-up point it goes to.
 */
public class ProductListFragment extends BaseFragment {
    /**
     * Rows as the server sends them; the inline adapter reads this list directly.
     */
    private final List<CommunityTeamOrder> products = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecyclerView.Adapter adapter;

    public static ProductListFragment newInstance() {
        return new ProductListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_order, container, false);
        view.findViewById(R.id.sign_in_layout).setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.my_order_empty_view);
        emptyView.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An inline adapter over products that uses the shared small product-row holder.
        adapter = new RecyclerView.Adapter<ProductViewHelper.ProductViewHolder>() {
            @Override
            public ProductViewHelper.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ProductViewHelper.ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_product_small_one, parent, false));
            }

            @Override
            public void onBindViewHolder(ProductViewHelper.ProductViewHolder holder, int position) {
                CommunityTeamOrder product = products.get(position);
                // Title and count go through one string resource, so their order and wording come
                // from that resource.
                holder.name.setText(getString(R.string.mbusiness_community_product_count, product.productTitle, product.count));
                // With no spec text only the pick-up point shows; otherwise the spec, two spaces,
                // then the point.
                holder.subtitle.setText(TextUtils.isEmpty(product.customAttrInfo) ? product.deliveryPointName
                        : product.customAttrInfo + "  " + product.deliveryPointName);
                holder.price.setText(ProductViewHelper.formatPrice(product.price));
                // Asks for an 80 by 80 thumbnail URL of the product icon.
                ImageLoader2.with(getActivity()).load(ImageUrlUtils.getThumbnailUrl(getActivity(), product.productIcon, 80, 80)).into(holder.image);
            }

            @Override
            public int getItemCount() {
                return products.size();
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Everything comes in one request, so there is no next page to load.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadProducts();
            }
        });
        loadProducts();
        return view;
    }

    @Override
    public void dispatchUserVisibleHint(boolean isVisibleToUser) {
        super.dispatchUserVisibleHint(isVisibleToUser);
        // Reloads each time the tab becomes visible, but only once isPrepared has been set by the
        // base class.
        if (isVisibleToUser && isPrepared) {
            loadProducts();
        }
    }

    private void loadProducts() {
        String memberId = UserManager.getInstance().getMemberId(getActivity());
        BusinessApiManager.getInstance().getCommunityTeamOrders(memberId, 0, 1000, new ApiCallbacks.ApiCallback<MaxResponse<CommunityTeamOrder>>() {
            @Override
            public void onSuccess(MaxResponse<CommunityTeamOrder> response) {
                // Cleared and refilled in full on each success.
                products.clear();
                products.addAll(response.getResults());
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail(Throwable throwable) {
                // On failure the old rows stay and only the refresh indicator stops, marked as
                // failed.
                ToastUtils2.showToast(getActivity(), throwable);
                refreshLayout.finishRefresh(false);
            }
        });
    }
}
