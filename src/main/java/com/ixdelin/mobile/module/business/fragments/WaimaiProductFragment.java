/*
 * Builds a flat list of category headers and products from a shop's takeaway menu, and lets the
 * buyer change how many of each are in the cart. The adapter tells the row kinds apart by type: a
 * String becomes a plain TextView and anything else uses the cart item layout. Each product row
 * looks up its cart line on every bind. Plus and minus go through changeCount, which adds, removes
 * or updates that line in CartManager, redraws every row and posts a sticky WaimaiCart event. The
 * closed argument hides both buttons.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu tab of a takeaway shop: its categories, each followed by its products with the count
 * in the cart and minus/plus (not while the shop is closed). A change goes into the cart as a
 * takeaway line (post type 2) and is told to the shop screen (AMEvent.WaimaiCart).
 */
public class WaimaiProductFragment extends BaseFragment {

    /** Category names (String) and products, in menu order. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * An anonymous adapter over rows, kept in a field so refresh and changeCount can redraw it.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private String shopId;
    /**
     * Read from the arguments when the view is created; when true, rows show their counts but no
     * buttons.
     */
    private boolean closed;

    public static WaimaiProductFragment newInstance(String shopId, boolean closed) {
        WaimaiProductFragment fragment = new WaimaiProductFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        args.putBoolean("closed", closed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shopId = getArguments().getString("shopId");
        closed = getArguments().getBoolean("closed");
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // View type 0 is a header and 1 a product; onBindViewHolder repeats the same
                // instanceof test, so the two must agree.
                return rows.get(position) instanceof String ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = viewType == 0 ? new TextView(parent.getContext())
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_waimai_cart, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (rows.get(position) instanceof String) {
                    ((TextView) holder.itemView).setText((String) rows.get(position));
                } else {
                    bindProduct(holder.itemView, (Product) rows.get(position));
                }
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        recyclerView.setAdapter(adapter);
        BusinessApiManager.getInstance().getWaimaiProducts(shopId, new ApiCallbacks.ApiCallback<MaxResponse<WaimaiProductCategory>>() {
            @Override
            public void onSuccess(MaxResponse<WaimaiProductCategory> data) {
                rows.clear();
                // A category with no products gets no header, so no empty sections appear; the
                // rows are rebuilt from scratch on each reply.
                for (WaimaiProductCategory category : data.getResults()) {
                    if (category.getProducts() != null && !category.getProducts().isEmpty()) {
                        rows.add(category.getName());
                        rows.addAll(category.getProducts());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {
                onLoadError();
            }
        });
        return view;
    }

    /** Shows the cart counts again (the shop screen calls it after the cart sheet changed the cart). */
    public void refresh() {
        // adapter is null before onCreateView, so a call made earlier is ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindProduct(View row, final Product product) {
        // Looked up at bind time; because every change redraws all rows, each click handler works
        // on the line as it was at the last bind.
        final ProductData line = cartLine(product);
        ((TextView) row.findViewById(R.id.title)).setText(product.getTitle());
        ((TextView) row.findViewById(R.id.price)).setText(getString(R.string.product_price, DensityUtils.formatPrice(product.getPrice())));
        DensityUtils.showIntegralPrice((TextView) row.findViewById(R.id.price), product.isIntegralShopFlag(), product.getIntegralShopAmount(), product.getIntegralShopPrice());
        TextView count = (TextView) row.findViewById(R.id.count);
        // The count is blank while the product is not in the cart.
        count.setText(line == null ? "" : String.valueOf(line.getCount()));
        View minus = row.findViewById(R.id.minus);
        // Minus shows only when a cart line exists, so its handler can always read
        // line.getCount().
        minus.setVisibility(line == null || closed ? View.INVISIBLE : View.VISIBLE);
        row.findViewById(R.id.plus).setVisibility(closed ? View.INVISIBLE : View.VISIBLE);
        row.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap creates a line with count 1; a tap at count 3 sets 4.
                changeCount(product, line, line == null ? 1 : line.getCount() + 1);
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At count 1 this gives 0, which removes the line from the cart.
                changeCount(product, line, line.getCount() - 1);
            }
        });
    }

    private ProductData cartLine(Product product) {
        for (ProductData data : CartManager.getInstance(getContext()).getProducts()) {
            // A line counts only if it is a takeaway line (post type 2), belongs to this shop as
            // its mall id and has the same product id; the same product held as another type is
            // not counted here.
            if (data.getPostType() == 2 && shopId.equals(data.getMallId()) && product.getId().equals(data.getId())) {
                return data;
            }
        }
        return null;
    }

    private void changeCount(Product product, ProductData line, int count) {
        CartManager cart = CartManager.getInstance(getContext());
        // A new line copies price, credit, stock, freight and shop fields from the product, takes
        // its first icon as the image (null if it has none), and is marked valid and checked
        // before being added.
        if (line == null) {
            line = new ProductData();
            line.setId(product.getId());
            line.setTitle(product.getTitle());
            line.setPrice(product.getPrice());
            line.setIntegralShopFlag(product.isIntegralShopFlag());
            line.setIntegralShopPrice(product.getIntegralShopPrice());
            line.setIntegralShopAmount(product.getIntegralShopAmount());
            line.setStock(product.getStock());
            line.setFreightId(product.getFreightId());
            line.setNeedPost(product.isNeedPost());
            line.setImageUrl(product.getIcons() == null || product.getIcons().isEmpty() ? null : product.getIcons().get(0));
            line.setMallId(shopId);
            line.setMallTitle(product.getMall().getName());
            line.setMallScope(product.getMall());
            // Post type 2 is what cartLine matches on, so the new line is found on the next bind.
            line.setPostType(2);
            line.setValid(true);
            line.setChecked(true);
            line.setCount(count);
            cart.addProduct(line);
        } else if (count <= 0) {
            cart.removeProduct(line);
        } else {
            line.setCount(count);
            cart.updateProduct(line);
        }
        // All rows are redrawn to show the new counts; the event is sticky, so a subscriber that
        // registers later still gets the latest one.
        adapter.notifyDataSetChanged();
        EventBus.getDefault().postSticky(new AMEvent.WaimaiCart());
    }
}
