package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.fragments.DeliverFragment;
import com.ixdelin.mobile.module.business.fragments.ExpressFragment;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feeds the two cart pages of one screen: the lines with post type 2 (delivered by the mall, by
 * its freight template) go to the deliver page, the others to the express page. It also keeps the
 * promotions of the special offers in the cart, asked from the server for the cart's products.
 */
public class CartFragmentDataManager {

    private static final Map<Context, CartFragmentDataManager> instances = new HashMap<>();

    private DeliverFragment deliverFragment;
    private ExpressFragment expressFragment;
    private DataCheckListener dataCheckListener;
    private final Map<String, List<Promotion>> promotions = new HashMap<>();

    public interface DataCheckListener {
        void onDataChecked(int deliverNum, int expressNum);
    }

    public static synchronized CartFragmentDataManager getInstance(Context context) {
        CartFragmentDataManager manager = instances.get(context);
        if (manager == null) {
            manager = new CartFragmentDataManager();
            instances.put(context, manager);
        }
        return manager;
    }

    public static synchronized void removeInstance(Context context) {
        instances.remove(context);
    }

    public void setCartDeliverFragment(DeliverFragment deliverFragment) {
        this.deliverFragment = deliverFragment;
    }

    public void setCartExpressFragment(ExpressFragment expressFragment) {
        this.expressFragment = expressFragment;
    }

    public void setDataCheckListener(DataCheckListener dataCheckListener) {
        this.dataCheckListener = dataCheckListener;
    }

    /**
     * The promotions of a special offer; empty when it has none or they are not loaded yet.
     */
    public List<Promotion> getPromotionList(String specialOfferId) {
        List<Promotion> list = specialOfferId == null ? null : promotions.get(specialOfferId);
        return list == null ? new ArrayList<Promotion>() : list;
    }

    /**
     * Reads the cart again and hands each page its lines, then asks for the promotions of the
     * cart's products and hands the lines again once they are known.
     */
    public void updateCartData(Context context) {
        List<ProductData> products = CartManager.getInstance(context).getProducts();
        dispatch(products);
        ArrayList<String> productIds = new ArrayList<>();
        for (ProductData product : products) {
            if (product.getSpecialOfferId() != null && product.getSpecialOfferId().length() > 0) {
                productIds.add(product.getId());
            }
        }
        if (productIds.isEmpty()) {
            return;
        }
        BusinessApiManager.getInstance().getPromotionsForCart(productIds, new ApiCallbacks.ApiCallback<List<MallActive>>() {
            @Override
            public void onSuccess(List<MallActive> result) {
                if (result == null) {
                    return;
                }
                for (MallActive mallActive : result) {
                    if (mallActive.getMallSpecialOfferList() == null) {
                        continue;
                    }
                    for (MallActive.MallSpecialOffer offer : mallActive.getMallSpecialOfferList()) {
                        promotions.put(offer.getObjectId(), offer.getInfo());
                    }
                }
                dispatch(CartManager.getInstance(context).getProducts());
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    private void dispatch(List<ProductData> products) {
        ArrayList<ProductData> deliver = new ArrayList<>();
        ArrayList<ProductData> express = new ArrayList<>();
        for (ProductData product : products) {
            if (product.getPostType() == 2) {
                deliver.add(product);
            } else {
                express.add(product);
            }
        }
        if (deliverFragment != null) {
            deliverFragment.setProducts(deliver);
        }
        if (expressFragment != null) {
            expressFragment.setProducts(express);
        }
        if (dataCheckListener != null) {
            dataCheckListener.onDataChecked(deliver.size(), express.size());
        }
    }
}
