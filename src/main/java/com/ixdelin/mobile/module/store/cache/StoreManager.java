/*
 * Holds the store and category lists in one shared in-memory instance, plus a filtered subset of
 * stores. Callers fill stores and categories, then filter by category id or add filtered stores
 * one by one; getCurrentStores and getDisplayStores choose between the subset and the full list
 * using the filtered and emptyFilter flags, falling back to all stores when the subset is empty.
 */
package com.ixdelin.mobile.module.store.cache;

import java.util.ArrayList;
import java.util.List;

public class StoreManager {
    private static StoreManager instance;

    private List<com.ixdelin.mobile.module.store.models.Store> stores;
    private List<com.ixdelin.mobile.module.store.models.StoreCategory> categories;
    private List<com.ixdelin.mobile.module.store.models.Store> filteredStores;
    /**
     * When true, getDisplayStores returns the filtered list even if it is empty; reset clears it.
     */
    public boolean filtered;
    /** Set when the address filter matched no store: the empty result is shown, not all stores. */
    public boolean emptyFilter;

    private StoreManager() {
        stores = new ArrayList<>();
        filteredStores = new ArrayList<>();
        categories = new ArrayList<>();
    }

    public static StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    public void addStores(List<com.ixdelin.mobile.module.store.models.Store> list) {
        stores.addAll(list);
    }

    public void setStores(List<com.ixdelin.mobile.module.store.models.Store> list) {
        stores.clear();
        addStores(list);
    }

    public List<com.ixdelin.mobile.module.store.models.Store> getAllStores() {
        return getStores();
    }

    public void clearFilter() {
        clearFilteredStores();
    }

    public void setCategoryId(String categoryId) {
        filterStores(categoryId);
    }

    public List<com.ixdelin.mobile.module.store.models.Store> getCurrentStores() {
        // Example: with three stores and an empty filtered list, all three come back unless
        // emptyFilter is set, in which case the empty list does.
        return emptyFilter ? filteredStores : (filteredStores.isEmpty() ? stores : filteredStores);
    }

    /**
     * Appends like addCategories; call clearCategories first to replace the list.
     */
    public void setCategories(List<com.ixdelin.mobile.module.store.models.StoreCategory> list) {
        addCategories(list);
    }

    public void addCategories(List<com.ixdelin.mobile.module.store.models.StoreCategory> list) {
        categories.addAll(list);
    }

    /**
     * Categories and emptyFilter are left as they are.
     */
    public void reset() {
        clearStores();
        clearFilteredStores();
        filtered = false;
    }

    public void clearStores() {
        stores.clear();
    }

    public void clearCategories() {
        categories.clear();
    }

    /**
     * Returns the live list, so changes by the caller alter the cache.
     */
    public List<com.ixdelin.mobile.module.store.models.Store> getStores() {
        return stores;
    }

    public List<com.ixdelin.mobile.module.store.models.StoreCategory> getCategories() {
        return categories;
    }

    // A null category keeps every store.
    public void filterStores(String categoryId) {
        // A category id no store carries leaves this list empty, which getCurrentStores then
        // treats as no filter.
        filteredStores.clear();

        for (com.ixdelin.mobile.module.store.models.Store store : stores) {
            if (categoryId != null && (store.getCategoryIds() == null || !store.getCategoryIds().contains(categoryId))) {
                continue;
            }
            filteredStores.add(store);
        }

    }

    public void addFilteredStore(com.ixdelin.mobile.module.store.models.Store store) {
        filteredStores.add(store);
    }

    public void clearFilteredStores() {
        filteredStores.clear();
    }

    public List<com.ixdelin.mobile.module.store.models.Store> getFilteredStores() {
        return filteredStores;
    }

    public List<com.ixdelin.mobile.module.store.models.Store> getDisplayStores() {
        return filtered ? filteredStores : (filteredStores.isEmpty() ? stores : filteredStores);
    }
}
