/*
 * Hosts the store browser: it requests location permission, loads stores into the StoreManager
 * cache, and swaps a child fragment into store_content to match the result. The permission
 * callback starts the first loadStores, and onVisibilityChanged reloads when the cache is empty as
 * the fragment becomes visible. Every load clears the cache, fetches through StoreRepository and
 * ends in storeCallback, which fills the cache and calls updateContentView. updateContentView
 * picks a detail, map or list fragment from the store count and the store_layout resource, while
 * the toolbar's switch and category buttons change mode or categoryIndex. The loading flag blocks
 * overlapping loads and the category popup while a request is in flight.
 */
package com.ixdelin.mobile.module.store.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.api.StoreRepository;
import com.ixdelin.mobile.module.store.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.store.adapters.CategoryClickListener;
import com.ixdelin.mobile.module.store.cache.StoreManager;
import com.ixdelin.mobile.module.store.models.Store;

public class StoreFragment extends BaseFragment {

    private Context context;

    private TextView emptyView;
    private Toolbar toolbar;
    private TextView titleView;

    /**
     * 0 while the list is shown and 1 while the map is shown. Only the switch button toggles it,
     * and view mode 2 reads it when it rebuilds the content.
     */
    private int mode = 0;
    /**
     * Position in StoreManager's category list. Both onVisibilityChanged and updateContentView's
     * single-store case treat 0 as no category filter.
     */
    private int categoryIndex = 0;
    private ImageView switchButton;
    private ImageView categoryButton;
    private ProgressBar progressBar;
    /**
     * Value of the store_layout integer resource. 0 shows only the map, 1 only the list, and 2
     * both, with the switch button.
     */
    private int viewMode;
    /**
     * Holds the list fragment despite its name. It is kept so that switching back from the map
     * reuses it, and it is told to filter by the current category before the map is shown.
     */
    private StoreListFragment mapFragment;
    /**
     * Empty placeholder shown while a category reload runs; created once and reused.
     */
    private Fragment defaultFragment;

    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;
    private View rootView;
    /**
     * True from the start of loadStores until either callback of storeCallback runs.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is built once and returned again on later calls, so initViews, with its
        // permission request, runs only for the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mstore_fragment_store, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Reloads only when the cache is empty, and keeps the current category. Index 0 passes
        // null for all stores; any other index passes that category's id.
        if (isVisibleToUser && isPrepared && StoreManager.getInstance().getStores().isEmpty()) {
            loadStores(categoryIndex == 0 ? null : StoreManager.getInstance().getCategories().get(categoryIndex).getId());
        }
    }

    private void initViews(View rootView) {
        emptyView = (TextView) rootView.findViewById(R.id.store_empty_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.store_progress_bar);
        viewMode = getResources().getInteger(R.integer.store_layout);

        initToolbar(rootView);
        // The first store load starts from the permission result, not here.
        requestLocationPermission();
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {

        PermissionUtils.requestLocationPermission(this, new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {

                // If startLocation throws a SecurityException, the catch skips loadStores, so no
                // stores load on that path.
                if (granted) {
                    // All requested permissions are granted
                    try {
                        initLocation(); // 地理位置
                        locationClient.startLocation();
                        loadStores(null);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Even without permission, stores already in the cache are shown.
                    ToastUtils2.showToast(context, R.string.fragment_store_location_failed);
                    if (StoreManager.getInstance().getStores() != null) {
                        updateContentView();
                    }
                }
            }
        });
    }

    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        titleView = (TextView) rootView.findViewById(R.id.title);

        NavBarUtils.setNavTitle(getActivity(), titleView, R.bool.hidden_nav_title_shop, R.string.activity_main_tab_shop, R.string.activity_main_nav_shop);

        switchButton = (ImageView) toolbar.findViewById(R.id.store_switch);
        categoryButton = (ImageView) toolbar.findViewById(R.id.store_category);

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the list view, the kept list fragment filters by category, then a fresh map
                // fragment replaces it.
                if (mode == 0) {
                    //show map fragment
                    mapFragment.filterByCurrentCategory();
                    showFragment(StoreMapFragment.newInstance());
                    switchButton.setImageResource(R.mipmap.ic_store_list);
                    mode = 1;
                } else {
                    //show list fragment
                    if (mapFragment == null) {
                        mapFragment = StoreListFragment.newInstance();
                    }
                    showFragment(mapFragment);
                    switchButton.setImageResource(R.mipmap.ic_store_map);
                    mode = 0;
                }
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup();
            }
        });
    }

    private void showCategoryPopup() {
        // Ignored while a load runs, so the category cannot change in the middle of a request.
        if (loading) return;

        View contentView = View.inflate(getActivity(), R.layout.mstore_view_popup_category, null);
        // -1 is MATCH_PARENT for both width and height. The true flag makes the popup focusable,
        // so it takes touches and the back key.
        final PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        RecyclerView rv_category = (RecyclerView) contentView.findViewById(R.id.ll_category);
        LinearLayout ll_root = (LinearLayout) contentView.findViewById(R.id.ll_root);

        CategoryAdapter adapter = new CategoryAdapter(StoreManager.getInstance().getCategories(), categoryIndex);
        // Categories are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        rv_category.setAdapter(adapter);
        rv_category.setLayoutManager(gridLayoutManager);

        // Taps on the root layout that the grid does not consume close the popup.
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        adapter.setOnCategoryClickListener(new CategoryClickListener() {
            @Override
            public void onCategoryClick(final int position, int type) {
                popupWindow.dismiss();
                // The selection is applied 400 ms after the popup closes. Picking the category
                // that is already selected does nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (categoryIndex != position) {
                            categoryIndex = position;
                            reloadStoresForCategory();
                        }
                    }
                }, 400);
            }
        });

        showPopup(popupWindow, toolbar);
    }

    /**
     * Below Android N the popup drops down under the toolbar. From N on it is placed by hand: its
     * height becomes the parent's height minus the toolbar's, and its top sits at the toolbar's
     * bottom edge on screen. For example, a toolbar at y 72 that is 168 tall, in a 2000-pixel
     * parent, gives a popup 1832 tall starting at y 240.
     */
    private void showPopup(PopupWindow popupWindow, View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(view);
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            popupWindow.setHeight(((View) view.getParent()).getHeight() - view.getHeight());
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + view.getHeight());
        }
        popupWindow.update();
    }

    private void reloadStoresForCategory() {
        // An empty category id is treated the same as no filter and loads all stores.
        String categoryId = StoreManager.getInstance().getCategories().get(categoryIndex).getId();
        //把地图fragment置为初始状态
        showDefaultFragment();
        // Hidden during the reload; updateContentView shows it again only in view mode 2 with more
        // than one store.
        switchButton.setVisibility(View.GONE);
        if (TextUtils.isEmpty(categoryId)) {
            loadStores(null);
        } else {
            loadStores(categoryId);
        }
    }

    private void updateContentView() {
        // Branches on how many stores the last load returned.
        switch (StoreManager.getInstance().getStores().size()) {
            case 0:
                emptyView.setVisibility(View.VISIBLE);
                break;
            case 1:
                emptyView.setVisibility(View.GONE);
                // Hidden only when the unfiltered list holds one store; a category holding one
                // store keeps it, so another category can still be picked.
                if (categoryIndex == 0) {
                    categoryButton.setVisibility(View.GONE);
                }
                // A single store skips the map and list and goes straight to its detail screen.
                showFragment(StoreDetailFragment.newInstance(StoreManager.getInstance().getStores().get(0).getId()));
                break;
            default:
                emptyView.setVisibility(View.GONE);
                switch (viewMode) {
                    case 0:
                        showFragment(StoreMapFragment.newInstance());
                        break;
                    case 1:
                        showFragment(StoreListFragment.newInstance());
                        break;
                    case 2:
                        switchButton.setVisibility(View.VISIBLE);
                        if (mode == 0) {
                            // In list mode a new list fragment replaces the kept one. In map mode
                            // the kept list fragment is filtered first, so it must already exist
                            // from an earlier list display.
                            mapFragment = StoreListFragment.newInstance();
                            showFragment(mapFragment);
                        } else {
                            mapFragment.filterByCurrentCategory();
                            showFragment(StoreMapFragment.newInstance());
                        }
                        break;
                }
                break;
        }
    }

    private void loadStores(String categoryId) {
        // A second call during a load is dropped, not queued, so its category is not fetched.
        if (loading) return;
        loading = true;
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Cleared before the request, so the cache is empty while loading and stays empty if the
        // request fails; this lets onVisibilityChanged retry later.
        StoreManager.getInstance().clearStores();
        if (TextUtils.isEmpty(categoryId)) {
            // Page 0 with size 10000 fetches the whole list in one request; a category id selects
            // the category endpoint instead.
            StoreRepository.getInstance().getStoreList(0, 10000, storeCallback);
        } else {
            StoreRepository.getInstance().getStoresCategoryList(categoryId, 0, 10000, storeCallback);
        }
    }

    private void showFragment(Fragment fragment) {
        if (getActivity() == null) return;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.store_content, fragment);
        // Commits with state loss allowed, so a swap after the host has saved its state does not
        // throw. A null getActivity() means the fragment is detached, and nothing is committed.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showDefaultFragment() {
        if (defaultFragment == null) {
            defaultFragment = new Fragment();
        }
        showFragment(defaultFragment);
    }

    /**
     * The client and option are made once and kept, but each call installs a new listener. The
     * option asks for a single high-accuracy fix.
     */
    private void initLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitude);
                    // Publishes the fix app-wide through CommonLibApp.
                    CommonLibApp.getInstance().setLatLng(latLng);

                    ToastUtils2.log("======aMapLocation===" + aMapLocation.getAddress() + "======Altitude========" + aMapLocation.getAltitude() + "======Latitude========" + aMapLocation.getLatitude());
                }
                // Stops the client after the first callback, whether or not a location arrived.
                locationClient.stopLocation();
            }
        });
    }

    /**
     * Shared by both kinds of load. Both paths hide the progress bar and clear loading, so the
     * next load can start.
     */
    private StoreRepository.ResultCallback<MaxResponse<Store>> storeCallback
            = new StoreRepository.ResultCallback<MaxResponse<Store>>() {
        @Override
        public void onSuccess(MaxResponse<Store> result) {
            progressBar.setVisibility(View.GONE);
            StoreManager.getInstance().setStores(result.getResults());
            updateContentView();
            loading = false;
        }

        @Override
        public void onError(Throwable e) {
            progressBar.setVisibility(View.GONE);
            ToastUtils2.log(e.getMessage());
            emptyView.setVisibility(View.VISIBLE);
            // The error toast appears only while the fragment is visible; the empty view is shown
            // either way.
            if (isFragmentVisible()) {
                ToastUtils2.showToast(context, R.string.fragment_store_get_data_failed);
            }
            loading = false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client, which exists only if permission was granted and
        // initLocation ran.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

}
