/*
 * Shows one product category. The category id comes from the intent, the presenter loads it, and
 * the content area then holds either a sub-category fragment, when the category has secondary
 * entries, or a product list for the category id. The toolbar shows the intent title, links to the
 * cart and search screens, and has a cart badge. The badge is refreshed on resume and by a cart
 * listener, which initToolbar registers and onDestroy removes. The progress bar shows during
 * loading and is hidden by either the success callback or the empty state.
 */
package com.ixdelin.mobile.module.business.activities.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.contract.ShopMultiCategoryContract;
import com.ixdelin.mobile.module.business.contract.presenter.ShopMultiCategoryPresenter;
import com.ixdelin.mobile.module.business.fragments.category.FindPersonFragment;
import com.ixdelin.mobile.module.business.fragments.category.ProductListFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.base.activity.BasePresenterActivity;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

public class ShopMultiCategoryActivity extends BasePresenterActivity<ShopMultiCategoryPresenter> implements ShopMultiCategoryContract.View {

    private Toolbar toolbar;
    private TextView emptyView;
    private ProgressBar progressBar;
    private int categoryId;
    private Button cartNumButton;
    private String title;

    @Override
    protected int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_activity_shop_muti_category;
    }

    @Override
    protected void loadData() {
        // A missing extra reads as -1, and only a positive id starts a request; anything else
        // shows the empty view. This uses progressBar, so initViews must already have run.
        if (getIntent() != null && getIntent().getIntExtra("categoryId", -1) > 0) {
            categoryId = getIntent().getIntExtra("categoryId", -1);
            progressBar.setVisibility(View.VISIBLE);
            presenter.getMallCategoryById(categoryId);
        } else {
            findViewById(BusinessResource.ViewIds.empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(BusinessResource.ViewIds.progress);
        emptyView = (TextView) findViewById(BusinessResource.ViewIds.empty);
    }

    @Override
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView titleText = (TextView) toolbar.findViewById(BusinessResource.ViewIds.title);
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
        }

        toolbar.findViewById(BusinessResource.ViewIds.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopMultiCategoryActivity.this, CartActivity.class));
            }
        });

        //是否隐藏购物车
        if (getResources().getBoolean(BusinessResource.BoolIds.hideHomeCart)) {
            toolbar.findViewById(BusinessResource.ViewIds.cart_layout).setVisibility(View.GONE);
        }

        //搜索
        toolbar.findViewById(BusinessResource.ViewIds.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopMultiCategoryActivity.this, SearchActivity.class));
            }
        });

        cartNumButton = (Button) findViewById(BusinessResource.ViewIds.cart_num);
        // cartListener is a field initializer, so it already exists here. onDestroy must remove
        // this same instance, or CartManager keeps a reference to the destroyed activity.
        CartManager.getInstance(this).addCartChangeListener(cartListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCartBadge();
    }

    /**
     * Sums the count of every cart product, not the number of distinct products. For example,
     * counts 60 and 45 give 105, shown as 99+. Zero or a null list hides the badge, and every
     * non-zero update replays the bounce animation.
     */
    public void updateCartBadge() {
        List<ProductData> datas = CartManager.getInstance(this).getCartProducts();
        int cartNum = 0;
        if (datas != null) {
            for (ProductData data : datas) {
                cartNum += data.getCount();
            }
        }
        if (cartNum == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            cartNumButton.startAnimation(AnimationUtils.loadAnimation(this, BusinessResource.AnimIds.scale_bounce));
            if (cartNum > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(cartNum));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartManager.getInstance(this).removeCartChangeListener(cartListener);
    }

    @Override
    protected void createPresenter() {
        presenter = new ShopMultiCategoryPresenter();
    }

    private CartManager.CartChangeListener cartListener = new CartManager.CartChangeListener() {

        @Override
        public void onCartChanged() {
            updateCartBadge();
        }
    };

    /**
     * 加载碎片导航界面
     */
    @Override
    public void onGetCategoryDetailSuss(ProductType category) {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // replace swaps out any fragment from an earlier result instead of stacking a new one on
        // top. The secondary cast requires the model to hold an actual ArrayList.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (category.getSecondary() != null && category.getSecondary().size() > 0) {
            ft.replace(BusinessResource.ViewIds.container, FindPersonFragment.newInstance((ArrayList<SecondCategory>) category.getSecondary()));
            ft.commit();
        } else {
            ft.replace(BusinessResource.ViewIds.container, ProductListFragment.newInstance(category.getId()));
            ft.commit();
        }
    }

    @Override
    public void showEmptyState(String msg) {
        super.showEmptyState(msg);
        progressBar.setVisibility(View.GONE);
        // Unlike loadData's else branch, this also hides the progress bar started for the request.
        findViewById(BusinessResource.ViewIds.empty).setVisibility(View.VISIBLE);
    }
}
