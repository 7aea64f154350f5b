/*
 * Presents a bottom dialog where the user sets a quantity for each specification combination of
 * one product. Each change is checked against stock, purchase limits, member level and pay
 * settings, and a running total with the promotion discount is shown. Tabs choose every attribute
 * except the last, and list rows cover the last one. buildKeyAndAttrs joins the selected keys into
 * the composite key that indexes both the pending cartItems map and the spec cache. On confirm the
 * pending entries are either merged into the persistent cart or, for an immediate purchase,
 * checked for wholesale minimums, offered gifts when a promotion applies, and sent to order
 * confirmation.
 */
package com.ixdelin.mobile.module.business.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.GiftGroupAdapter;
import com.ixdelin.mobile.module.business.adapters.GiftProductAdapter;
import com.ixdelin.mobile.module.business.adapters.ProductCartAdapter2;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.ProductCalcData;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartFragmentDataManager;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.CartPromotionHelper;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapters.base.ViewHolder;
import com.ixdelin.mobile.module.common.adapters.base.ViewHolderAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ViewStyleUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrValue;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The whole view is built in the constructor, which calls initView last, so the product and all
 * options must be set before that call.
 */
public class AddCartDialog extends BaseDialog {
    //加入购物车
    public static final int ADD_CART = 1;
    //立即购买
    public static final int ADD_BUY_NOW = 3;

    /**
     * Wholesale tier views. initView hides the three tier rows, and it hides the whole block for
     * non-wholesale products.
     */
    private View wholesalePriceLayout;
    private View wholesaleLayout1;
    private View wholesaleLayout2;
    private View wholesaleLayout3;
    private TextView wholesalePrice1;
    private TextView wholesalePrice2;
    private TextView wholesalePrice3;
    private TextView wholesaleLimit1;
    private TextView wholesaleLimit2;
    private TextView wholesaleLimit3;
    private TextView showPriceView;
    /**
     * Set from the constructor flag and read once by initView to choose the price display.
     * isWholesale() later overwrites it with the answer from WholesaleUtils.
     */
    private boolean isWholesale = false;

    private ImageView productImage;//订单中的商品图片
    private ImageView productImage2;
    private TextView priceText;//价格
    private TextView depositPriceText;//定金价格
    private TextView stockControlText;//库存控制
    private TextView attrText;//属性
    private TextView totalCountText;
    private TextView totalPriceText;
    private Product product;
    /**
     * Step used by the plus and minus buttons, taken from the product and raised to at least 1.
     */
    private int addNumber;
    /**
     * ADD_CART or ADD_BUY_NOW. Any other value makes the confirm button do nothing.
     */
    private int dialogType;
    //商品属性标签
    private List<CustomAttr> customAttrs;
    private List<ProductAttrs> productAttrs;
    /**
     * One key per attribute dimension, parallel to customAttrs. Tabs write the leading slots, and
     * buildKeyAndAttrs overwrites the last slot with the key of the row being handled.
     */
    private String[] selectedKeys;
    private LinearLayout tabContainer;
    private ListView contentListView;
    private ViewHolderAdapter<ProductAttrValue> adapter;
    /**
     * Copied onto every ProductData built here.
     */
    private String label;
    /**
     * Member level compared with the product's level restriction in checkStock. A null level
     * counts as outside any restricted range.
     */
    private Level level;
    /**
     * When true, a notice is shown and both action buttons are disabled.
     */
    private boolean notInDelivery = false;

    /**
     * Parallel lists for the image viewer: entry i of imageDescs captions entry i of imageUrls.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> imageDescs = new ArrayList<>();
    /**
     * Quantities pending in this dialog, keyed by composite spec key. An entry exists only while
     * its count is above zero, and goToOrder clears the map.
     */
    private HashMap<String, ProductData> cartItems = new HashMap<>();
    /**
     * Maps a composite spec key to its matching ProductAttrs and is filled lazily by
     * buildKeyAndAttrs. Misses are not cached, so a missing combination is searched for again on
     * every call.
     */
    private HashMap<String, ProductAttrs> attrsCache = new HashMap<>();
    private CartPromotionHelper promotionCalculator;
    /**
     * Only the first element is read, for its special offer id.
     */
    private List<Promotion> promotions;
    /**
     * When set, it is called in place of the default dismiss after a successful add to cart or
     * order hand-off.
     */
    private OnConfirmListener confirmListener;
    /**
     * Forwarded to OrderConfirmActivity as passed_address_id; it stays null if never set.
     */
    private String passedAddressId;

    public void setPassedAddressId(String passedAddressId) {
        this.passedAddressId = passedAddressId;
    }

    public AddCartDialog(Activity activity, int themeResId, int type, Level level, final List<Promotion> promotions, String label, boolean isWholesale, boolean notInDelivery, Product product) {
        super(activity, themeResId);
        this.dialogType = type;
        this.isWholesale = isWholesale;
        this.label = label;
        this.level = level;
        this.notInDelivery = notInDelivery;
        promotionCalculator = new CartPromotionHelper(context);
        this.promotions = promotions;
        this.product = product;
        // A step below 1 is raised to 1 (for example, 0 becomes 1), so the plus and minus buttons
        // always change the count.
        addNumber = this.product.getAddNumber();
        addNumber = addNumber < 1 ? 1 : addNumber;
        customAttrs = this.product.getCustomAttr();
        productAttrs = this.product.getCustomAttrs();
        // Each attribute starts on its first value, so every attribute needs at least one value.
        // customAttrs must also be non-empty, because initView builds the list from its last
        // element.
        selectedKeys = new String[customAttrs.size()];
        for (int i = 0; i < selectedKeys.length; i++) {
            selectedKeys[i] = customAttrs.get(i).getVal().get(0).getKey();
        }
        // The cover image comes first with the default caption, followed by every spec that has
        // its own image.
        imageUrls.clear();
        imageDescs.clear();
        imageUrls.add(this.product.getCoverIcon());
        imageDescs.add(context.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
        for (ProductAttrs spec : productAttrs) {
            if (!TextUtils.isEmpty(spec.getImage())) {
                imageUrls.add(spec.getImage());
                if (spec.getAttrs() != null && spec.getAttrs().size() > 0) {
                    // The caption quotes each attribute value and follows it with a space; for
                    // example, attrs red and L give "red" "L" with a trailing space.
                    String attrDesc = "";
                    for (String s : spec.getAttrs()) {
                        attrDesc = attrDesc + "\"" + s + "\" ";
                    }
                    imageDescs.add(attrDesc);
                } else
                    imageDescs.add(context.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
            }
        }
        // Runs last because the view setup reads customAttrs, selectedKeys, product and the flags
        // assigned above.
        initView(activity);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mbusiness_dialog_add_cart;
    }

    /**
     * Binds the views, builds the attribute tabs and the spec list, wires the confirm button and
     * sizes the window. It ends with refreshTotal, so the footer starts from the current pending
     * entries.
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);

        totalCountText = (TextView) findViewById(R.id.tv_total_count);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);

        productImage = findViewById(R.id.dialog_product_image);
        productImage2 = findViewById(R.id.dialog_product_image2);
        priceText = (TextView) findViewById(R.id.dialog_product_price);
        depositPriceText = (TextView) findViewById(R.id.dialog_deposit_price);
        stockControlText = (TextView) findViewById(R.id.dialog_stock_control);

        attrText = (TextView) findViewById(R.id.dialog_attr);
        wholesalePriceLayout = findViewById(R.id.rl_wholesale_price);

        wholesaleLayout1 = findViewById(R.id.ll_wholesale1);
        wholesaleLayout2 = findViewById(R.id.ll_wholesale2);
        wholesaleLayout3 = findViewById(R.id.ll_wholesale3);
        wholesalePrice1 = findViewById(R.id.tv_wholesale_price1);
        wholesalePrice2 = findViewById(R.id.tv_wholesale_price2);
        wholesalePrice3 = findViewById(R.id.tv_wholesale_price3);
        wholesaleLimit1 = findViewById(R.id.tv_wholesale_limit1);
        wholesaleLimit2 = findViewById(R.id.tv_wholesale_limit2);
        wholesaleLimit3 = findViewById(R.id.tv_wholesale_limit3);

        showPriceView = findViewById(R.id.tv_show_price);
        // Tier rows start invisible rather than gone, so they keep their space in the layout.
        wholesaleLayout1.setVisibility(View.INVISIBLE);
        wholesaleLayout2.setVisibility(View.INVISIBLE);
        wholesaleLayout3.setVisibility(View.INVISIBLE);
        showPriceView = findViewById(R.id.tv_show_price);
        wholesaleLayout1.setVisibility(View.INVISIBLE);
        wholesaleLayout2.setVisibility(View.INVISIBLE);
        wholesaleLayout3.setVisibility(View.INVISIBLE);

        tabContainer = (LinearLayout) findViewById(R.id.layout_tab_layout);
        contentListView = (ListView) findViewById(R.id.list_view_content);

        // Only the leading attributes become tab rows; the last attribute is listed row by row
        // below. A product with a single attribute therefore gets no tabs.
        if (customAttrs.size() > 1) { //判断是否存在标签
            for (int i = 0; i < customAttrs.size() - 1; i++) { //过滤最后一个标签
                View view = LayoutInflater.from(this.context).inflate(R.layout.mbusiness_item_dialog_add_cart_list_head, null);
                TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
                CustomAttr attr = customAttrs.get(i);
                for (int j = 0; j < attr.getVal().size(); j++) {
                    ProductAttrValue v = attr.getVal().get(j);
                    // The value key is kept in the tab tag, so the listener can store it without
                    // looking the value up again.
                    TabLayout.Tab tab = tabLayout.newTab().setText(v.getVal()).setTag(v.getKey());
                    tabLayout.addTab(tab);
                }
                // A captured copy of i, so each listener writes its own slot of selectedKeys.
                final int index = i;
                tabLayout.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Switching a leading attribute changes the composite key of every row.
                        // The list therefore scrolls to the top and rebinds to show counts and
                        // stock for the new combination.
                        selectedKeys[index] = (String) tab.getTag();
                        if (contentListView != null && contentListView.getCount() > 0) {
                            contentListView.setSelection(0);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                tabContainer.addView(view);
            }
        }


        // Rows are the values of the last attribute. Each row's key is completed with the current
        // tab selections to find its spec.
        adapter = new ViewHolderAdapter<ProductAttrValue>(this.context, customAttrs.get(customAttrs.size() - 1).getVal(), R.layout.mbusiness_item_dialog_add_cart_list_content) {
            @Override
            public void bindViewHolder(ViewHolder holder, final ProductAttrValue value, int position) {
                // A combination with no matching spec closes the whole dialog instead of showing
                // the row.
                ProductAttrs attrs = getProductAttrs(value.getKey());
                if (attrs == null) {
                    dismiss();
                    return;
                }
                holder.setText(value.getVal(), R.id.tv_content);
                // Shows the stock of the spec for the current combination, not the product total.
                holder.setText("库存：" + attrs.getStock(), R.id.tv_stock);
                holder.setText(getCartCount(value.getKey()) + "", R.id.tv_count);
                holder.setOnClickListener(R.id.tv_count, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker starts at the current count and only the difference is
                        // applied; for example, current 3 and picked 5 give changeCount(key, 2).
                        ToastUtils.showNumberDialog(context, getCartCount(value.getKey()), new ToastUtils.NumberPickerListener() {
                            @Override
                            public void onNumberPicked(int number) {
                                changeCount(value.getKey(), number - getCartCount(value.getKey()));
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.btn_minus, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus and plus move the count by addNumber. changeCount clamps the
                        // result at zero.
                        changeCount(value.getKey(), -addNumber);
                    }
                });
                holder.setOnClickListener(R.id.btn_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCount(value.getKey(), addNumber);
                    }
                });
            }
        };
        contentListView.setAdapter(adapter);

        ViewStyleUtils.applyRoundStyle(this.context, findViewById(R.id.dialog_add_btn), 10, 1);
        ViewStyleUtils.applyRoundStyle(this.context, findViewById(R.id.dialog_buy_btn), 10, 1);
        ViewStyleUtils.applyStyle(findViewById(R.id.dialog_add_btn));
        ViewStyleUtils.applyBackground(this.context, findViewById(R.id.dialog_buy_btn));

        // Every touch on the outer layout is consumed, and lifting the finger there dismisses the
        // dialog.
        findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        // Shared confirm action. For add to cart, it notifies or closes only when addToCart
        // succeeds. For buy now, it hands off to submitOrder, which handles its own closing.
        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogType == ADD_CART) {
                    if (addToCart()) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        } else {
                            dismiss();
                        }
                    }
                } else if (dialogType == ADD_BUY_NOW) {
                    submitOrder(dialogType);
                }
            }
        };

        // Only dialog_buy_btn is shown. It serves both dialog types with the same label.
        findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
        Button button = (Button) findViewById(R.id.dialog_buy_btn);
        ViewStyleUtils.applyStyle(button);
        button.setText(this.context.getString(R.string.pro_activity_order_voucher_list_btn));
        button.setOnClickListener(o);

        if (product != null && product.getType() == 2) {
            findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);

        }

        // Both image views show the same 70 by 70 thumbnail of the cover icon.
        ImageLoader2.with(this.context).load(ImageUrlUtils.getThumbnailUrl(this.context, ImageUrlUtils.getFullUrl(product.getCoverIcon()), 70, 70)).placeholder(R.drawable.def_item).into(productImage);
        ImageLoader2.with(this.context).load(ImageUrlUtils.getThumbnailUrl(this.context, ImageUrlUtils.getFullUrl(product.getCoverIcon()), 70, 70)).placeholder(R.drawable.def_item).into(productImage2);
        if (isWholesale) {//按商品价格规格的使用最低和最高价格设置
            showWholesalePrice();
        } else {//按单品的使用单品的价格设置
            priceText.setText(String.format(this.context.getString(R.string.activity_my_order_total), DensityUtils.formatPrice(product.getPrice())));
            DensityUtils.styleMoneyText(priceText);
            showPriceView.setVisibility(View.GONE);
            wholesalePriceLayout.setVisibility(View.GONE);
        }
        // Opens the slide viewer at the cover image with a shared-element transition from
        // productImage. The viewer receives every spec image with its caption.
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transitionIntent = new Intent(AddCartDialog.this.context, ImageSlideViewerActivity.class);
                transitionIntent.putStringArrayListExtra("pics", imageUrls);
                transitionIntent.putStringArrayListExtra("texts", imageDescs);
                transitionIntent.putExtra("show_number", true);
                transitionIntent.putExtra("position", 0);

                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(AddCartDialog.this.context, productImage, AddCartDialog.this.context.getString(R.string.slide_image_transition_name));
                ActivityCompat.startActivity(AddCartDialog.this.context, transitionIntent, transitionActivityOptions.toBundle());
            }
        });
        // Anchors the dialog at the bottom and, when it is hosted in an Activity, stretches it to
        // the display width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_style);
            //让Dialog填充父窗体宽度
            if (this.context instanceof Activity) {
                Display d = this.context.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
                p.width = d.getWidth(); //宽度设置为屏幕
                window.setAttributes(p);
            }
        }

        // Outside the delivery area both buttons are disabled, so neither adding nor buying can
        // start.
        if (notInDelivery) {
            findViewById(R.id.tv_product_not_in_delivery).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_add_btn).setEnabled(false);
            findViewById(R.id.dialog_buy_btn).setEnabled(false);
        } else {
            findViewById(R.id.tv_product_not_in_delivery).setVisibility(View.GONE);
            findViewById(R.id.dialog_add_btn).setEnabled(true);
            findViewById(R.id.dialog_buy_btn).setEnabled(true);
        }

        // With no pending entries this shows a count of 0 and a zero total.
        refreshTotal();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Applies a quantity delta to the current combination. checkStock must accept the delta first,
     * and a missing entry is created only for a positive delta. The stored count is then clamped
     * at zero and an entry that reaches zero is removed; for example, stored 2 with delta -3 gives
     * 0 and the entry is dropped.
     */
    private void changeCount(String attrKey, int count) {
        // buildKeyAndAttrs also writes attrKey into the last slot of selectedKeys, so the key
        // reflects the current tabs plus this row.
        Object[] objects = buildKeyAndAttrs(attrKey);
        String key = (String) objects[0];
        if (!checkStock(objects, count)) {
            return;
        }
        showWholesalePrice();
        if (!cartItems.containsKey(key)) {
            if (count <= 0) return;
            // The new entry starts at 0, so the shared code below simply adds the delta.
            cartItems.put(key, buildProductData(0, objects));
        }
        ProductData data = cartItems.get(key);
        count = data.getCount() + count;
        count = count <= 0 ? 0 : count;
        data.setCount(count);
        if (count == 0) {
            cartItems.remove(key);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        refreshTotal();
    }

    /**
     * Merges every pending entry into the persistent cart. An existing line for the same product
     * and key gets the counts added; otherwise the entry is added as a new line. Returns false
     * with a toast when nothing is pending. The host context must be a ProductDetailActivity,
     * because its cart badge is updated after each entry. The pending entries stay in cartItems.
     */
    public boolean addToCart() {
        if (cartItems.isEmpty()) {
            ToastUtils2.showToast(context, "请选择商品");
            return false;
        }
        CartManager cartManager = CartManager.getInstance(context);
        Set<String> keys = cartItems.keySet();
        for (String key : keys) {
            ProductData value = cartItems.get(key);
            ProductData cartData = findCartItem(key);
            if (value != null) {
                if (cartData != null) {
                    cartData.setCount(value.getCount() + cartData.getCount());
                    cartManager.updateProduct(cartData);
                } else {
                    cartManager.addProduct(value);
                }

                ((ProductDetailActivity) context).updateCartBadge();
            }
        }

        ToastUtils2.showAddSuccess(context);
        // Posts a cart event on the default EventBus so subscribers can refresh.
        EventBus.getDefault().post(new AMEvent.WaimaiCart());
        return true;
    }

    /**
     * Finds the persistent cart line with this product id and composite key; a line with no stored
     * key matches any key. Returns the first match, or null when the cart is empty or nothing
     * matches.
     */
    private ProductData findCartItem(String key) {
        CartManager cartManager = CartManager.getInstance(this.context);
        List<ProductData> dataList = cartManager.getCartList();
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }
        for (ProductData data : dataList) {
            if (data.getId() == null
                    || !data.getId().equals(product.getId())
                    || !(data.getCustomAttrKey() == null || data.getCustomAttrKey().equals(key))) {
                continue;
            }
            return data;
        }
        return null;
    }

    /**
     * Builds a cart line for the spec in objects (key, ProductAttrs) with the given count, copying
     * pricing, stock, limits, mall, freight and promotion data from the product. The spec's own
     * price, image and integral values override the product's. A panic sale then overrides price
     * and stock again.
     */
    public ProductData buildProductData(int count, Object[] objects) {
        ProductAttrs customAttr = (ProductAttrs) objects[1];
        ProductData p = new ProductData();
        p.setIntegralShopFlag(product.isIntegralShopFlag());
        p.setIntegralShopAmount(product.getIntegralShopAmount());
        p.setIntegralShopPrice(product.getIntegralShopPrice());
        if (customAttr != null) {
            // The member price is derived from the spec price when a spec is known, and from the
            // product price otherwise.
            p.setPrice(PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), customAttr.getPrice()));
            if (!TextUtils.isEmpty(customAttr.getImage())) {
                p.setImageUrl(customAttr.getImage());
            } else {
                // Falls back to the first product icon, so the icon list must not be empty.
                p.setImageUrl(product.getIcons().get(0));
            }
            p.setIntegralShopAmount(customAttr.getIntegralShopAmount());
            p.setIntegralShopPrice(customAttr.getIntegralShopPrice());

        } else {
            p.setPrice(PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice()));
            p.setImageUrl(product.getIcons().get(0));
        }

        if (isWholesale()) {
            p.setWholesalePricesData(product.getWholesalePricesData());
            p.setWholesaleEnable(true);
            // For wholesale lines the minimum buy number is the starting count, which is 0 when
            // called from changeCount.
            p.setMinBuyNumber(count);
        } else {
            p.setMinBuyNumber(product.getMinBuyNumber() < 1 ? 1 : product.getMinBuyNumber());
        }
        p.setId(product.getId());
        StringBuffer buffer = new StringBuffer();
        StringBuffer attrTextBuffer = new StringBuffer();
        if (customAttr != null) {
            // Attribute labels and values pair up by index; for example, labels Color and Size
            // with values red and L give Color:red，Size:L， and red,L, before each trailing
            // separator is cut off.
            for (int i = 0; i < selectedKeys.length; i++) {
                buffer.append(product.getCustomAttr().get(i).getText() + ":" + customAttr.getAttrs().get(i) + "，");
                attrTextBuffer.append(customAttr.getAttrs().get(i) + ",");
            }
        }
        if (buffer.length() > 0) {
            String attrNames = buffer.substring(0, buffer.length() - 1);
            p.setTitle(product.getTitle());
            p.setAttrContent(attrNames);
        } else {
            p.setTitle(product.getTitle());
        }
        p.setCount(count);
        p.setAddNumber(product.getAddNumber() < 1 ? 1 : product.getAddNumber());
        p.setOriginalPrice(product.getOriginalPrice());
        p.setValid(product.isValid());
        p.setStock(product.getStock());
        p.setStockControl(product.getStockControl());
        p.setCustomAttrKey((String) objects[0]);
        p.setIntegralExchangePermit(product.isIntegralExchangePermit());
        p.setIntegralExchangeScale(product.getIntegralExchangeScale());
        p.setLabel(label);
        p.setFreightId(product.getFreightId());
        p.setChecked(true);
        p.setNeedPost(product.isNeedPost());
        p.setHideBalancePay(product.isHideBalancePay());
        // The mall must be non-null, because its id, name, scope and community-group switch are
        // copied onto the line.
        p.setMallId(product.getMall().getObjectId());
        p.setMallTitle(product.getMall().getName());
        p.setPostType(product.getPostType());
        p.setMallScope(product.getMall());
        p.setSerialNumber(product.getSerialNumber());

        p.setAdditionalFee(product.getAdditionalFee());

        p.setCanNotUseGiftCardSwitch(product.isCanNotUseGiftCardSwitch());
        p.setSupportShopCommunityGroupSwitch(product.getMall().isSupportShopCommunityGroupSwitch());

        // A panic sale uses the panic price and uses the panic count as stock. It also forces
        // stock control on and sets the single-user limit as the purchase limit.
        if (PanicUtils.isPanic(product)) {
            if (customAttr != null) {
                p.setPrice(customAttr.getPanicPrice());
                p.setStock(customAttr.getPanicCount());
            } else {
                p.setPrice(product.getPanicPrice());
                p.setStock(product.getPanicCount());
            }
            p.setStockControl(1);
            p.setLimitBuy(true);
            p.setLimitBuyNumber(product.getSingleUserLimitCount());
            p.setPanic(true);
        } else {
            p.setPanic(false);
            p.setLimitBuy(product.isLimitBuy());
            p.setLimitBuyNumber(product.getLimitBuyNumber());
        }

        // The offer type is 3, with the first promotion's offer id, when promotions exist;
        // otherwise it is 0.
        p.setSpecialOfferType(0);
        if (promotions != null && !promotions.isEmpty()) {
            p.setSpecialOfferId(promotions.get(0).getSpecialOfferObjectId());
            p.setSpecialOfferType(3);
        }

        // Category names are copied into the line's type list when any exist.
        List<Product.Category> categories = product.getCategories();
        if (categories != null && categories.size() > 0) {
            List<String> types = new ArrayList<>();
            for (Product.Category category : categories) {
                types.add(category.getName());
            }
            p.setType((ArrayList) types);
        }
        p.setSupportDelivery(product.isSupportDelivery());
        p.setStorageId(product.getStorageId());//仓储
        p.setProductType(product.getProductType());

        // attrText is the comma-joined values without the trailing comma, or empty when there is
        // no spec.
        if (attrTextBuffer.length() < 1) {
            p.setAttrText("");
        } else {
            p.setAttrText(attrTextBuffer.substring(0, attrTextBuffer.length() - 1));
        }
        return p;
    }

    /**
     * Recomputes the count and price footer from cartItems. The count sums every entry. The amount
     * sums checked entries, each at its wholesale tier price or at unit price plus additional fee,
     * and the promotion discount on the grouped entries is subtracted. For example, two
     * non-wholesale specs at 1000 and 500 with counts 2 and 1 and no fee give 2500 before the
     * discount.
     */
    private void refreshTotal() {
        double totalAmount = 0;
        int count = 0;
        int amount = 0;
        // One mall group holding one promotion subgroup collects the entries, in the same shape
        // the cart groups its lines for promotion math.
        ProductCartAdapter2.MallGroup group = null;
        Set<String> keys = cartItems.keySet();
        for (String key : keys) {
            ProductData data = cartItems.get(key);
            if (data != null) {
                count += data.getCount();
                if (data.isChecked()) {
                    double additionalFee = data.getAdditionalFee();
                    double additionalTotal = data.getCount() * additionalFee;//附加费
                    long p = data.getPrice();//商品单价
                    if (data.isIntegralShopFlag()) {//积分购物抵扣
                        p = data.getIntegralShopPrice();
                        double integralAmount = data.getIntegralShopAmount();
                        double integralTotal = integralAmount * data.getCount();
                    }
                    //批发模式使用设定的批发价格
                    if (data.isWholesaleEnable()) {
                        double price = WholesaleUtils.getWholesalePrice(data.getWholesalePricesData(), data.getCustomAttrKey(), data.getCount());
                        // The tier price depends on the spec key and the entry's count. The
                        // running amount is truncated to int after each entry.
                        amount = (int) (amount + price * data.getCount());
                    } else {
                        amount = (int) (amount + (p + data.getAdditionalFee()) * data.getCount());
                    }
                }
                // All lines are specs of this one product, under one offer: as in the cart, the
                // promotion is taken once off their joint amount.
                if (group == null) {
                    group = buildMallGroup(data);
                } else {
                    group.subGroups.get(0).products.add(data);
                }
                // Recomputed after each entry; the value left after the loop covers all entries.
                totalAmount = amount - computePreferential(group);
            }
        }

        // An empty map leaves both the count and the total at zero.
        totalCountText.setText(String.valueOf(count));
        totalPriceText.setText(String.format(context.getString(R.string.activity_my_order_total), DensityUtils.formatAmount(totalAmount)));
        DensityUtils.styleMoneyText(totalPriceText);
    }

    /**
     * 按照商城划分的product
     */
    private ProductCartAdapter2.MallGroup buildMallGroup(ProductData item) {
        // Copies the mall id, title and freight from the line. The distance and starting amount
        // come from the mall scope only when one is present, and hasMallScope records that.
        ProductCartAdapter2.MallGroup mallGroup = new ProductCartAdapter2.MallGroup();
        mallGroup.mallId = item.getMallId();
        mallGroup.mallTitle = item.getMallTitle();
        mallGroup.checked = false;
        mallGroup.freightId = item.getFreightId();
        mallGroup.subGroups = new ArrayList<>();
        mallGroup.subGroups.add(buildPromotionGroup(item));
        if (item.getMallScope() != null) {
            mallGroup.hasMallScope = true;
            mallGroup.distMoney = item.getMallScope().getDistMoney();
            mallGroup.beginMoney = item.getMallScope().getBeginMoney();
        }
        return mallGroup;
    }

    /**
     * 按照商城内的不同优惠活动划分的product
     */
    private ProductCartAdapter2.SubGroup buildPromotionGroup(ProductData item) {
        // The subgroup's offer id defaults to empty so it is never null, while the promotion
        // lookup below still uses the line's own id, which may be null.
        ProductCartAdapter2.SubGroup promotionGroup = new ProductCartAdapter2.SubGroup();
        promotionGroup.specialOfferId = item.getSpecialOfferId();
        if (promotionGroup.specialOfferId == null) {
            promotionGroup.specialOfferId = "";
        }
        promotionGroup.products = new ArrayList<>();
        promotionGroup.products.add(item);
        promotionGroup.promotions = CartFragmentDataManager.getInstance(context).getPromotionList(item.getSpecialOfferId());
        // Sets the checked total for this single line; computePreferential recomputes it after
        // more lines are added.
        computeGroupTotal(promotionGroup);
        return promotionGroup;
    }

    /**
     * Sums (price + additional fee) times count over the checked lines into checkedTotal.
     * Wholesale tiers are not applied here, so the discount base uses the stored unit price.
     */
    private void computeGroupTotal(ProductCartAdapter2.SubGroup group) {
        long totalAmount = 0;
        for (ProductData data : group.products) {
            if (data.isChecked()) {
                totalAmount += (data.getPrice() + data.getAdditionalFee()) * data.getCount();
            }
        }
        group.checkedTotal = totalAmount;
    }

    /**
     * 总优惠
     */
    private int computePreferential(ProductCartAdapter2.MallGroup group) {
        // Each subgroup's total is refreshed before its promotions are evaluated, and the
        // discounts of all subgroups are added together.
        int totalPreferential = 0;
        for (ProductCartAdapter2.SubGroup subGroup : group.subGroups) {
            computeGroupTotal(subGroup);
            totalPreferential = totalPreferential + promotionCalculator.computePromotion(
                    subGroup.promotions, subGroup.checkedTotal).getPreferential();
        }
        return totalPreferential;
    }

    /**
     * Decides whether count more units of the spec in objects may be taken, showing a toast or
     * dialog on refusal. The tested quantity is the persistent cart count plus the pending count
     * plus the delta; for example, 2 in the cart, 3 pending and +1 give 6, which a spec stock of 5
     * refuses. The checks run in order: member level, then panic, stock-control or purchase-limit
     * rules, then pay settings, then the 9999 cap.
     */
    private boolean checkStock(Object[] objects, int count) {
        String key = (String) objects[0];
        ProductAttrs attrs = (ProductAttrs) objects[1];
        if (product == null) {
            return false;
        }

        //产品属性为空并且产品有多属性，非法访问
        if (attrs == null && product.getCustomAttr() != null && !product.getCustomAttr().isEmpty()) {
            return false;
        }

        ProductData data = findCartItem(key);
        // The pending count is looked up directly by the composite key already built.
        ProductData pendingData = getCartData(key);
        int buyCount = 0;//已经加入到购物车中的数量
        if (data != null) {
            buyCount += data.getCount();
        }
        if (pendingData != null) {
            buyCount += pendingData.getCount();
        }

        buyCount += count;//需要增加到购物车中的数量

        boolean flag = true;
        boolean containLevel = false;

        //等级不限，或者在该等级范围内
        if (product.hasLevels() && product.isLevelSwitch()) {
            if (level != null && product.contain(level)) {
                containLevel = true;
            }
        } else {
            containLevel = true;
        }

        if (containLevel) {
            // A panic sale checks the panic count first and then the per-user limit; ordinary
            // stock is not consulted.
            if (PanicUtils.isPanic(product)) {
                if (buyCount > product.getPanicCount()) {
                    ToastUtils2.showToast(context, R.string.activity_cart_no_more);
                    flag = false;
                } else if (buyCount > product.getSingleUserLimitCount()) {
                    String limitTemplate = context.getString(R.string.toast_limit_buy);
                    String limitMessage = String.format(limitTemplate, product.getSingleUserLimitCount());
                    String unit = product.getUnit();
                    limitMessage = DensityUtils.replaceUnit(context, limitMessage, unit);
                    ToastUtils2.showToast(context, limitMessage);
                    flag = false;
                }
            } else if (product.getStockControl() == 1) {
                // Limit-buy products add the purchase-limit check after the stock checks.
                if (product.isLimitBuy()) {
                    if (attrs != null) {
                        if (attrs.getStock() == 0) {
                            ToastUtils2.showToast(context, R.string.product_no_stock);
                            flag = false;
                        } else if (buyCount > attrs.getStock()) {
                            ToastUtils2.showToast(context, R.string.activity_cart_no_more);
                            flag = false;
                        } else if (product.isLimitBuy() && buyCount > product.getLimitBuyNumber()) {
                            String limitTemplate = context.getString(R.string.toast_limit_buy);
                            String limitMessage = String.format(limitTemplate, product.getLimitBuyNumber());
                            String unit = product.getUnit();
                            limitMessage = DensityUtils.replaceUnit(context, limitMessage, unit);
                            ToastUtils2.showToast(context, limitMessage);
                            flag = false;
                        }
                    } else {
                        if (product.getStock() == 0) {
                            ToastUtils2.showToast(context, R.string.product_no_stock);
                            flag = false;
                        } else if (buyCount > product.getStock()) {
                            ToastUtils2.showToast(context, R.string.activity_cart_no_more);
                            flag = false;
                        } else if (product.isLimitBuy() && buyCount > product.getLimitBuyNumber()) {
                            String limitTemplate = context.getString(R.string.toast_limit_buy);
                            String limitMessage = String.format(limitTemplate, product.getLimitBuyNumber());
                            String unit = product.getUnit();
                            limitMessage = DensityUtils.replaceUnit(context, limitMessage, unit);
                            ToastUtils2.showToast(context, limitMessage);
                            flag = false;
                        }
                    }
                } else {
                    if (attrs != null) {
                        if (attrs.getStock() == 0) {
                            ToastUtils2.showToast(context, R.string.product_no_stock);
                            flag = false;
                        } else if (buyCount > attrs.getStock()) {
                            ToastUtils2.showToast(context, R.string.activity_cart_no_more);
                            flag = false;
                        }
                    } else {
                        if (product.getStock() == 0) {
                            ToastUtils2.showToast(context, R.string.product_no_stock);
                            flag = false;
                        } else if (buyCount > product.getStock()) {
                            ToastUtils2.showToast(context, R.string.activity_cart_no_more);
                            flag = false;
                        }
                    }
                }
            } else {
                // Without stock control, only the purchase limit, if there is one, bounds the
                // quantity.
                if (product.isLimitBuy()) {
                    if (buyCount > product.getLimitBuyNumber()) {
                        String limitTemplate = context.getString(R.string.toast_limit_buy);
                        String limitMessage = String.format(limitTemplate, product.getLimitBuyNumber());
                        String unit = product.getUnit();
                        limitMessage = DensityUtils.replaceUnit(context, limitMessage, unit);
                        ToastUtils2.showToast(context, limitMessage);
                        flag = false;
                    }
                }
            }
        } else {
            // Outside the allowed levels, an integer resource chooses between a dialog that can
            // open the level-purchase screen and a plain notice. Either way the change is refused.
            if (context.getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                String message = String.format(context.getResources().getString(R.string.product_level_limit_dialog_content), product.getLevelsText());
                new AlertDialog.Builder(context)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // The target is a link built from the app_id string and opened
                                // through a custom action.
                                intent.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.account.levelbuy")));
                                intent.setAction("ixdelin.action.goto");
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(String.format(context.getString(R.string.mcommon_level_limit_dialog_content), product.getLevelsText()))
                        .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null)
                        .show();
            }
            flag = false;
        }

        if (flag) {
            // When both online and on-delivery payment are switched off, only products that permit
            // integral exchange at a scale of exactly 100 pass.
            if (context.getResources().getInteger(R.integer.pay_on_line) == 0
                    && context.getResources().getInteger(R.integer.pay_on_delivery) == 0) {
                if (!product.isIntegralExchangePermit() || product.getIntegralExchangeScale() != 100) {
                    ToastUtils2.showToast(context, R.string.activity_cart_not_support_integral);
                    flag = false;
                }
            }
        }


        // The total per spec is capped at 9999 regardless of the other rules.
        if (flag && buyCount > 9999) {
            String limitTemplate = context.getString(R.string.limit_buy_max);
            String limitMessage = DensityUtils.replaceUnit(context, limitTemplate, product.getUnit());
            ToastUtils2.showToast(context, limitMessage);
            flag = false;
        }

        return flag;

    }

    /**
     * Returns the count pending in this dialog for the row's value combined with the current tabs,
     * or 0 when there is none.
     */
    private int getCartCount(String attrKey) {
        ProductData data = findCartData(attrKey);
        if (data == null) {
            return 0;
        }
        return data.getCount();
    }

    private ProductData findCartData(String attrKey) {
        // Completes the row key with the current tab keys before the lookup.
        attrKey = getAttrKey(attrKey);
        return cartItems.get(attrKey);
    }

    /**
     * Expects a composite key that is already built, unlike findCartData.
     */
    private ProductData getCartData(String attrKey) {
        return cartItems.get(attrKey);
    }

    private String getAttrKey(String attrKey) {
        Object[] objects = buildKeyAndAttrs(attrKey);
        return (String) objects[0];
    }

    private ProductAttrs getProductAttrs(String attrKey) {
        Object[] objects = buildKeyAndAttrs(attrKey);
        return (ProductAttrs) objects[1];
    }


    /**
     * Returns key, ProductAttrs.
     */
    private Object[] buildKeyAndAttrs(String attrKey) {
        // Returns {composite key, matching ProductAttrs or null}. The row key replaces the last
        // slot of selectedKeys, then the non-empty keys are joined with dots; for example, slots 1
        // and 5 give 1.5, and an empty slot is skipped. At least one key must be non-empty,
        // because the trailing dot is cut with substring.
        selectedKeys[selectedKeys.length - 1] = attrKey;
        StringBuilder builder = new StringBuilder();
        for (String key : selectedKeys) {
            if (!TextUtils.isEmpty(key)) {
                builder.append(key);
                builder.append(".");
            }
        }
        String sKey = builder.substring(0, builder.length() - 1);
        ProductAttrs productAttrs = attrsCache.get(sKey);
        if (productAttrs == null) {
            // The probe carries only the selected ids, so the indexOf match depends on how
            // ProductAttrs equality compares ids.
            ProductAttrs ca = new ProductAttrs();
            ca.setIds(new ArrayList<String>(Arrays.asList(selectedKeys)));
            int idx = this.product.getCustomAttrs().indexOf(ca);
            if (idx >= 0 && idx <= this.product.getCustomAttrs().size()) {
                productAttrs = this.product.getCustomAttrs().get(idx);
                this.attrsCache.put(sKey, productAttrs);
            } else {
                productAttrs = null;
            }
        }
        Object[] objects = new Object[2];
        objects[0] = sKey;
        objects[1] = productAttrs;
        return objects;
    }

    /**
     * Shows the minimum to maximum wholesale price range, and only for wholesale products with
     * several specs; otherwise the price text is left unchanged.
     */
    private void showWholesalePrice() {
        if (isWholesale()) {
            if (product.isMultiSpec()) {
                priceText.setText(String.format(context.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice((long) product.getWholesalePricesData().getMinPrice())) +
                        " - " +
                        String.format(context.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice((long) product.getWholesalePricesData().getMaxPrice())));
                DensityUtils.styleMoneyText(priceText, true);
            }
        }
    }

    private String getString(int id) {
        return context.getString(id);
    }

    /**
     * Asks WholesaleUtils again on every call and stores the answer in the field.
     */
    private boolean isWholesale() {
        isWholesale = WholesaleUtils.isWholesale(product);
        return isWholesale;
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Buy-now path. It refuses an empty selection, sends users who are not logged in to login, and
     * enforces wholesale minimums per spec. It then asks the server for gifts when a promotion
     * applies. Gifts with products open the gift sheet, while no promotions, no usable gifts or a
     * failed request all go straight to goToOrder without gifts.
     */
    private void submitOrder(final int type) {
        if (cartItems.isEmpty()) {
            ToastUtils2.showToast(context, "请选择商品");
            return;
        }
        if (UserManager.getInstance().needLogin(context)) {
            LoginNavigator.toLogin(context);
            return;
        }
        boolean isWholesale = isWholesale();
        if (isWholesale) {
            Set<String> keys = cartItems.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ProductData data = cartItems.get(key);
                // Each spec's minimum is looked up by its composite key. The first spec below its
                // minimum stops the order with a toast naming its attributes.
                int minCount = WholesaleUtils.getMinBuyCount(product.getWholesalePricesData(), key);
                if (data.getCount() < minCount) {
                    ToastUtils2.showToast(context, String.format(getString(R.string.text_wholesale_min_count_add_cart_dialog), data.getAttrText(), minCount));
                    return;
                }
            }
        }

        if (promotions == null || promotions.isEmpty()) {
            goToOrderWithoutGift();
            return;
        }

        int total = 0;
        List<ProductCalcData> dataList = new ArrayList<>();
        Set<String> keys = cartItems.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ProductData data = cartItems.get(key);
            ProductCalcData calcData = new ProductCalcData();
            calcData.setCount(data.getCount());
            // The gift request uses the member price of each line, and the product id must parse
            // as an int.
            calcData.setPrice(PriceFormatter.getMemberPrice(context, product.getMemberPriceMap(), data.getPrice()));
            calcData.setProductId(Integer.parseInt(product.getId()));

            // This total decides gift eligibility; for example, 2 at 1500 plus 1 at 1000 give
            // 4000.
            total += calcData.getCount() * calcData.getPrice();
            dataList.add(calcData);
        }

        final int totalAmount = total;
        BusinessApiManager.getInstance().getGifts(product.getMall().getObjectId(), dataList, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Gift> gifts = (List<Gift>) result;
                handleGifts(gifts);
            }

            // Gifts without products are dropped; if none remain, the order proceeds without
            // gifts.
            public void handleGifts(List<Gift> gifts) {
                if (gifts == null || gifts.isEmpty()) {
                    goToOrderWithoutGift();
                } else {
                    List<Gift> giftsWithProducts = new ArrayList<>();
                    for (Gift gift : gifts) {
                        if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                            giftsWithProducts.add(gift);
                        }
                    }
                    if (giftsWithProducts.isEmpty()) {
                        goToOrderWithoutGift();
                    } else {
                        showGiftDialog(giftsWithProducts, promotions.get(0).getSpecialOfferObjectId(), totalAmount);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                goToOrderWithoutGift();
            }
        });
    }

    private void goToOrderWithoutGift() {
        goToOrder((ArrayList) null);
    }

    /**
     * Sends every pending line to OrderConfirmActivity, with the chosen gift products if any,
     * after checking the mall's starting amount. The pending map is cleared and the listener
     * notified, or the dialog dismissed, before the activity starts. The list passed on holds the
     * same line objects.
     */
    private void goToOrder(ArrayList<Gift.GiftProduct> giftProducts) {
        Set<String> keys = cartItems.keySet();
        ArrayList<ProductData> dataList = new ArrayList<>();
        int total = 0;
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ProductData data = cartItems.get(key);
            // Copies the product's type onto each line.
            data.setProducttype2(product.getType());
            total += data.getCount() * data.getPrice();
            dataList.add(data);
        }

        // Shortfall against the mall's starting amount; for example, a 3000 total with a 5000
        // start gives -2000, which is shown as 2000 for post type 2.
        long count = total - product.getMall().getBeginMoney();
        if (product.getPostType() == 2 && count < 0) {
            String message = String.format(context.getString(R.string.bbc_cart_adapter_little_than_deliver), DensityUtils.formatPrice(-count));
            // The message may use either the half-width or the full-width yen sign, and whichever
            // is present is replaced with the configured money unit.
            String currencyHolder = "¥";
            if (message.contains(currencyHolder)) {
                message = message.replace("¥", context.getResources().getString(R.string.money_unit));
            } else {
                currencyHolder = "￥";
                message = message.replace(currencyHolder, context.getResources().getString(R.string.money_unit));
            }
            ToastUtils2.showToast(context, message);
            return;
        }

        // Cleared only after the minimum check passes, so a refused order keeps the selection.
        cartItems.clear();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        } else {
            dismiss();
        }

        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data_list", dataList);
        intent.putExtra("mall_id", product.getMall().getObjectId());
        intent.putExtra("freight_id", product.getFreightId());
        intent.putExtra("passed_address_id", passedAddressId);

        // The gift list is attached only when it is non-empty.
        if (giftProducts != null && !giftProducts.isEmpty()) {
            intent.putExtra("gift_date", giftProducts);
        }


        context.startActivity(intent);
    }

    /**
     * Shows a bottom sheet of gift groups to choose from. Confirming collects every checked gift
     * product, tags it with its gift's offer id and this product's id, and continues to goToOrder.
     * The counter shows how many are checked and updates on every selection change.
     */
    private void showGiftDialog(List<Gift> gifts, String promotionId, int totalPrice) {
        if (gifts == null || gifts.isEmpty()) {
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_bottom_sheet_gift, null);
        final TextView fetchedNum = (TextView) view.findViewById(R.id.fetched_num);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView gotoBuy = (TextView) view.findViewById(R.id.goto_buy);
        gotoBuy.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.group_recycler_view);

        // A negative total hides the bottom layout.
        if (totalPrice < 0) {
            View bottomLayout = view.findViewById(R.id.bottom_layout);
            bottomLayout.setVisibility(View.GONE);
        }

        GiftGroupAdapter adapter = new GiftGroupAdapter(totalPrice, gifts, null, new GiftProductAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                fetchedNum.setText(String.format(context.getString(R.string.active_gift_fetch_already), countCheckedGifts(gifts)));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        fetchedNum.setText(String.format(context.getString(R.string.active_gift_fetch_already), countCheckedGifts(gifts)));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Gift.GiftProduct> selectedGifts = new ArrayList<>();
                for (Gift gift : gifts) {
                    if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                        for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                            if (giftProduct.isChecked()) {
                                //设置其他用到的参数
                                giftProduct.setSelectSpecialOfferObjectId(gift.getSpecialOfferObjectId());
                                List<String> bindProductIds = new ArrayList<>();
                                bindProductIds.add(String.valueOf(product.getId()));
                                giftProduct.setBindProductId(bindProductIds);

                                selectedGifts.add(giftProduct);
                            }
                        }
                    }
                }

                goToOrder(selectedGifts);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Counts the checked gift products across all gifts, skipping gifts that have no product list.
     */
    private int countCheckedGifts(List<Gift> gifts) {
        int count = 0;
        for (Gift gift : gifts) {
            if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                    if (giftProduct.isChecked()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Called in place of dismiss after a successful add to cart or order hand-off; in that case
     * this class does not dismiss the dialog itself.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
