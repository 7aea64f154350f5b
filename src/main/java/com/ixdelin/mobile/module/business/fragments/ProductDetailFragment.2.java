package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.ProductAttrAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.ProductCalcData;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.bridge.JsBridge;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DataHelper;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.widget.ContentCache;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    private ProductDetailActivity activity;

    private ProductAttrAdapter adapter;
    private boolean available;
    private Product product;
    private ProductAttrs productAttrs;
    private int addNumber;
    private int minBuy;
    private int quantity;

    private List<Promotion> promotions;

    private LinearLayout bottomContainer;

    //商品图片相关
    private NumberIndicator indicator;
    private ViewPager viewPager;
    private TextView titleText;
    private ExpandableTextView descriptionView;
    private TagView tagView;
    private TextView stockView;
    private TextView memberBenefits;
    private TextView memberBuyLabel;
    //商品详情
    private WebView webView;
    private String detailUrl;
    private String content;
    private ProgressBar loadingBar;
    private ProgressBar loadingBar2;
    private RelativeLayout attrLayout;
    private View contentView;
    //团购
    private int groupId;
    private int groupPrice;
    private Level memberLevel;
    //批发
    private View wholesaleLayout;
    private View tier1Layout;
    private View tier2Layout;
    private View tier3Layout;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;

    private LinearLayout actionsLayout;
    private DataHelper chromeClient;
    private String addressId;

    public static class ProductOption {
        private String key;
        private String title;
        private String label;
        private int count;

        public ProductOption(String key, String title, String label, int count) {
            this.title = title;
            this.key = key;
            this.label = label;
            this.count = count;
        }

        public String getLabel() {
            return label;
        }

        public String getCode() {
            return key;
        }

        public String getTitle2() {
            return title;
        }

        public int getCount2() {
            return count;
        }
    }

    private void bindWholesaleViews(View view) {
        wholesaleLayout = view.findViewById(BusinessResource.ViewIds.rl_wholesale_price);
        tier1Layout = view.findViewById(BusinessResource.ViewIds.ll_wholesale1);
        tier2Layout = view.findViewById(BusinessResource.ViewIds.ll_wholesale2);
        tier3Layout = view.findViewById(BusinessResource.ViewIds.ll_wholesale3);
        textView1 = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_price1);
        textView2 = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_limit1);
        textView3 = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_price2);
        textView4 = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_limit2);
        memberBenefits = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_price3);
        memberBuyLabel = (TextView) view.findViewById(BusinessResource.ViewIds.tv_wholesale_limit3);
        wholesaleLayout.setVisibility(View.GONE);
        tier1Layout.setVisibility(View.INVISIBLE);
        tier2Layout.setVisibility(View.INVISIBLE);
        tier3Layout.setVisibility(View.INVISIBLE);
    }

    private void initWebView(View contentView) {
        FrameLayout webContainer = (FrameLayout) contentView.findViewById(BusinessResource.ViewIds.webview_container);
        loadingBar = new ProgressBar(activity);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //居中
        progressBarParams.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(progressBarParams);

        String cachedHtml = ContentCache.getInstance(activity).get(detailUrl);
        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setDomStorageEnabled(true);//开启DOM 存储功能
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
            webSettings.setLoadWithOverviewMode(true);//默认加载时为否，为true时>加载的网页适应手机屏幕
            webSettings.setBuiltInZoomControls(false);//是否使用内置的缩放机制
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//允许混合内容
            }
        }
        webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);    //缩放至屏幕的大小
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);   //支持js功能
        webSettings.setUseWideViewPort(true);        //将图片调整到适合webView的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        final JsBridge jsBridge = new JsBridge(activity);
        webView.addJavascriptInterface(jsBridge, "android_bridge");

        //add web view
        webContainer.addView(webView);
        //add loading bar
        webContainer.addView(loadingBar);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.setVisibility(View.GONE);
                ToastUtils2.debug("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ActionUtil.handleUrl(activity, url, "");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
            }
        });

        setupChromeClient();
        String data = String.format(getString(BusinessResource.StringIds.com_web_mobile_adapter), JsBridge.formatHtml(content));
        // Prefer the cached detail page, fall back to the product content
        if (TextUtils.isEmpty(cachedHtml)) {
            loadHtml(data);
        } else {
            loadHtml(cachedHtml);
        }
    }

    public void loadHtml(String content) {
        loadingBar.setVisibility(View.VISIBLE);
        String adaptedContent = fitVideoHtml(content);
        webView.loadDataWithBaseURL("", adaptedContent, "text/html", "UTF-8", "");
    }

    public static String fitVideoHtml(String originHtml){
        if (!originHtml.contains("</video>")){
            return originHtml;
        }
        return originHtml.replaceAll("height=\"auto\"", "height=\"100%\"");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.removeAllViews();
        webView.destroy();
    }

    private void setupChromeClient() {
        chromeClient = new DataHelper(this);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    private void setTags(List<String> tagList) {
        List<TagView.Tag> tags = new ArrayList<>();
        for (String tagLabel : tagList) {
            TagView.Tag tag = new TagView.Tag(tagLabel, activity.getResources().getColor(BusinessResource.ColorIds.r_color_divider_product));
            tags.add(tag);
        }
        tagView.setTags(tags, " ");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resume();
        }
        loadVouchers();
        int levelId = -1;
        Object levelObject = UserManager.getInstance().getValue(activity, "level", "id");
        if (levelObject instanceof Integer) {
            levelId = (Integer) levelObject;
        }

        if (memberLevel == null && levelId > 0) {
            memberLevel = new Level();
            memberLevel.setId(levelId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (activity != null) {
            activity = null;
        }
        super.onDestroy();

        if (adapter != null) {
            adapter.destroy();
        }
    }

    private void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.f() {
            @Override
            public void a(int position) {
                indicator.setIndex(position + 1);
            }

            @Override
            public void a(int i, float v, int i1) {
            }

            @Override
            public void b(int i) {

            }
        });
    }

    private boolean checkFavorState() {
        available = WholesaleUtils.isAvailable(product);
        return available;
    }

    private void loadProduct(String productId) {
        androidx.fragment.app.e_2 fragmentActivity = getActivity();
        if (fragmentActivity instanceof ProductDetailActivity) {
            Product localProduct = ((ProductDetailActivity) fragmentActivity).getProduct();
            if (localProduct != null) {
                loadingBar2.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                product = localProduct;
                addNumber = product.getAddNumber();
                if (addNumber < 1) {
                    addNumber = 1;
                }
                minBuy = product.getMinBuyNumber();
                if (minBuy < 1) {
                    minBuy = 1;
                }
                quantity = minBuy;
                bindProduct();
                hideUnusedSections(product);

                if (groupId != 0) {
                    int levelId = -1;
                    Object levelObject = UserManager.getInstance().getValue(activity, "level", "id");
                    if (levelObject instanceof Integer) {
                        levelId = (Integer) levelObject;
                    }
                    if (memberLevel == null && levelId > 0) {
                        memberLevel = new Level();
                        memberLevel.setId(levelId);
                    }
                    ArrayList<ProductAttrs> productAttrsList = product.getCustomAttrs();
                    if (productAttrsList != null && !productAttrsList.isEmpty()) {
                        showSelectDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }

                if (product.isPanicSwitch() && product.getPromotionType() == 3) {
                    showPanicCountdown();
                }
                return;
            }
        }
        BusinessApiManager.getInstance().getProduct(productId, new ApiCallbacks.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                ToastUtils2.debug("fetchProductData product : " + product);
                loadingBar2.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                ProductDetailFragment.this.product = product;
                addNumber = ProductDetailFragment.this.product.getAddNumber();
                if (addNumber < 1) {
                    addNumber = 1;
                }
                minBuy = ProductDetailFragment.this.product.getMinBuyNumber();
                if (minBuy < 1) {
                    minBuy = 1;
                }
                quantity = minBuy;
                bindProduct();
                hideUnusedSections(ProductDetailFragment.this.product);

                if (groupId != 0) {
                    ArrayList<ProductAttrs> productAttrsList = ProductDetailFragment.this.product.getCustomAttrs();
                    if (productAttrsList != null && !productAttrsList.isEmpty()) {
                        showSelectDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }

                if (ProductDetailFragment.this.product.isPanicSwitch() && ProductDetailFragment.this.product.getPromotionType() == 3) {
                    showPanicCountdown();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                loadingBar2.setVisibility(View.GONE);
            }
        });
    }

    private void queryGifts(final int axis) {
        if (promotions == null || promotions.isEmpty()) {
            goToOrderConfirm(axis);
            return;
        }

        List<ProductCalcData> calcDataList = new ArrayList<>();
        ProductCalcData calcData = new ProductCalcData();
        calcData.setCount(quantity);
        if (productAttrs != null) {
            calcData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), productAttrs.getPrice()));
        } else {
            calcData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()));
        }
        calcData.setProductId(Integer.parseInt(product.getId()));
        final int total = (int) (calcData.getCount() * calcData.getPrice());
        calcDataList.add(calcData);
        BusinessApiManager.getInstance().getGifts(product.getMall().getObjectId(), calcDataList, new ApiCallbacks.ApiCallback<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> gifts) {
                if (gifts == null || gifts.isEmpty()) {
                    goToOrderConfirm(axis);
                    return;
                }
                ArrayList<Gift> resultGifts = new ArrayList<>();
                for (Gift gift : gifts) {
                    if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                        resultGifts.add(gift);
                    }
                }
                if (resultGifts.isEmpty()) {
                    goToOrderConfirm(axis);
                    return;
                }
                String offerId = promotions.get(0).getSpecialOfferObjectId();
                addGiftOffers(axis, resultGifts, offerId, total);
            }

            @Override
            public void onFail(Throwable throwable) {
                goToOrderConfirm(axis);
            }
        });
    }

    private void goToOrderConfirm(int axis) {
        if (!canBuy(axis)) {
            return;
        }
        ProductData productData = buildProductData(quantity);
        if (axis == 2) {
            if (groupId == 0 || groupId == -1) {
                productData.setGroupId(-1);
                productData.setPrice(product.getGroupPrice());
            } else {
                productData.setGroupId(groupId);
                productData.setPrice(groupPrice);
            }

        }
        long diff = productData.getPrice() * productData.getCount() - product.getMall().getBeginMoney();
        if (productData.getPostType() == 2 && diff < 0) {
            String _string = activity.getString(BusinessResource.StringIds.bbc_cart_adapter_little_than_deliver);
            String diff_text = String.format(_string, DensityUtils.formatPrice(-diff));
            if (diff_text.contains("\u00A5")) {
                diff_text = diff_text.replace("\u00A5", activity.getResources().getString(BusinessResource.StringIds.money_unit));
            } else {
                diff_text = diff_text.replace("\uFFE5", activity.getResources().getString(BusinessResource.StringIds.money_unit));
            }
            ToastUtils2.showToast(activity, diff_text);
            return;
        }
        productData.setProducttype2(product.getType());
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("mall_id", productData.getMallId());
        intent.putExtra("freight_id", productData.getFreightId());
        intent.putExtra("passed_address_id", addressId);
        startActivity(intent);
    }

}
