package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall cart, kept on the device: its lines (ProductData, one per product and spec, see
 * ProductData.equals) are stored as JSON in the preferences file "cart". Every change is saved at
 * once and then told to the registered listeners.
 */
public class CartManager {

    private static final String FILE = "cart";
    private static final String KEY_PRODUCTS = "products";

    private static CartManager instance;

    private final Context context;
    private final ArrayList<ProductData> products = new ArrayList<>();
    private final List<CartChangeListener> listeners = new ArrayList<>();

    public interface CartChangeListener {
        void onCartChanged();
    }

    private CartManager(Context context) {
        this.context = context.getApplicationContext();
        String json = PrefUtil.getString(this.context, FILE, KEY_PRODUCTS, "");
        if (!TextUtils.isEmpty(json)) {
            List<ProductData> saved = new Gson().fromJson(json, new TypeToken<ArrayList<ProductData>>() {
            }.getType());
            if (saved != null) {
                products.addAll(saved);
            }
        }
    }

    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager(context);
        }
        return instance;
    }

    /**
     * The cart lines, in the order they were added; a new list over the cart's own items.
     */
    public List<ProductData> getProducts() {
        return new ArrayList<>(products);
    }

    public List<ProductData> getItems() {
        return getProducts();
    }

    public List<ProductData> getCartItems() {
        return getProducts();
    }

    public List<ProductData> getCartProducts() {
        return getProducts();
    }

    public List<ProductData> getCartList() {
        return getProducts();
    }

    /**
     * Adds a line; callers merge a product already in the cart through updateProduct instead.
     */
    public void addProduct(ProductData product) {
        products.add(product);
        save();
    }

    public void addItem(ProductData product) {
        addProduct(product);
    }

    /**
     * Replaces the stored line equal to product (same id and spec) with it: count, tick and the
     * rest as the caller set them. A product not in the cart is ignored.
     */
    public void updateProduct(ProductData product) {
        int index = products.indexOf(product);
        if (index >= 0) {
            products.set(index, product);
            save();
        }
    }

    public void updateItem(ProductData product) {
        updateProduct(product);
    }

    public void update(ProductData product) {
        updateProduct(product);
    }

    public void removeProduct(ProductData product) {
        if (products.remove(product)) {
            save();
        }
    }

    public void addCartChangeListener(CartChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCartChangeListener(CartChangeListener listener) {
        listeners.remove(listener);
    }

    public void addListener(CartChangeListener listener) {
        addCartChangeListener(listener);
    }

    public void removeListener(CartChangeListener listener) {
        removeCartChangeListener(listener);
    }

    public void register(CartChangeListener listener) {
        addCartChangeListener(listener);
    }

    public void unregister(CartChangeListener listener) {
        removeCartChangeListener(listener);
    }

    public void registerListener(CartChangeListener listener) {
        addCartChangeListener(listener);
    }

    public void unregisterListener(CartChangeListener listener) {
        removeCartChangeListener(listener);
    }

    private void save() {
        PrefUtil.putString(context, FILE, KEY_PRODUCTS, new Gson().toJson(products));
        for (CartChangeListener listener : new ArrayList<>(listeners)) {
            listener.onCartChanged();
        }
    }
}
