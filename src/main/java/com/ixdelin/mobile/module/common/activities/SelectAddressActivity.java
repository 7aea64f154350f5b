/*
 * Lets the user pick an address, either from places near the current position or from typed
 * keyword suggestions, and lists them through AddressAdapter. onCreate sets up the toolbar and
 * list. Then checkLocationAndLocate either asks the user to enable location services or, once
 * permission is granted, starts a one-shot AMap fix. The fix records the position, remembers the
 * city and runs a 1000 m nearby POI search. Typing replaces the list with input tips limited to
 * that city, and clearing the box empties the list and locates again.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.adapters.AddressAdapter;
import com.ixdelin.mobile.module.common.listeners.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.models.LocationAddress;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends BaseActivity {

    /**
     * Rebuilt by each startLocation call and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * The adapter holds this same list, so both searches clear and refill it in place and then
     * notify. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<LocationAddress> addresses = new ArrayList<>();
    /**
     * City from the latest successful fix. searchTips limits suggestions to it, and it stays null
     * until a fix arrives.
     */
    private String city;
    private View emptyView;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    private EditText searchInput;
    private Activity activity;
    /**
     * Makes the "locating" toast appear only on the first startLocation call, not again on each
     * relocation after the search box is cleared.
     */
    private boolean locating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CommonResources.LayoutResources.mcommon_activity_select_address);
        activity = this;

        setupToolbar();
        initRecyclerView();

        checkLocationAndLocate();
    }

    private void initRecyclerView() {

        emptyView = findViewById(CommonResources.IdResources.tv_no_address);
        recyclerView = (RecyclerView) findViewById(CommonResources.IdResources.recycler_view_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AddressAdapter(activity, addresses);
        recyclerView.setAdapter(adapter);

        // Tapping the empty view closes the screen with RESULT_OK and no data intent, so the
        // caller gets a success code without an address.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setResult(RESULT_OK, null);
                activity.finish();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.IdResources.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectAddressActivity.this.finish();
            }
        });

        searchInput = (EditText) findViewById(CommonResources.IdResources.search);
        // Takes the left compound drawable and tints it with the hint colour; this relies on the
        // layout giving the search field a left drawable.
        Drawable searchIcon = searchInput.getCompoundDrawables()[0];
        searchIcon.setColorFilter(searchInput.getResources().getColor(CommonResources.ColorResources.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchInput.setCompoundDrawables(searchIcon, null, null, null);

        final ImageView clearButton = (ImageView) findViewById(CommonResources.IdResources.iv_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves text in the box starts a new tip query. An empty box
                // goes back to nearby results after a fresh fix.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchTips(s.toString());
                } else {
                    clearButton.setVisibility(View.GONE);
                    addresses.clear();
                    adapter.notifyDataSetChanged();
                    hideKeyboard();
                    checkLocationAndLocate();
                }
            }
        });
    }

    /**
     * Requests a single, latest fix with address data, so the result carries the city used below.
     */
    private void startLocation() {
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);

        // Destroys the previous client before creating another, so repeated calls after clearing
        // the search do not leave an older client running.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                ToastUtils2.log("onLocationChanged : " + amapLocation);
                if (amapLocation != null) {
                    // An error code of 0 marks a successful fix. Any other code shows AMap's error
                    // text and leaves the list as it was.
                    if (amapLocation.getErrorCode() == 0) {
                        double la = amapLocation.getLatitude();
                        double lo = amapLocation.getLongitude();
                        LatLng latLng = new LatLng(la, lo);
                        // Also records the position on the CommonLibApp instance.
                        CommonLibApp.getInstance().setLatLng(latLng);

                        city = amapLocation.getCity();

                        searchNearby(amapLocation.getLatitude(), amapLocation.getLongitude());
                    } else {
                        ToastUtils2.log("location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                        ToastUtils.showToast(SelectAddressActivity.this, amapLocation.getErrorInfo());
                    }
                }
            }
        });
        locationClient.startLocation();
        if (!locating) {
            ToastUtils2.showToast(activity, CommonResources.StringRes.mcommon_locating);
            locating = true;
        }
    }

    private void searchNearby(double la, double lo) {
        // Uses an empty keyword and type with a 1000 m bound around the fix; e.g. a fix at (31.2,
        // 121.4) lists POIs within 1 km of that point.
        PoiSearch.Query query = new PoiSearch.Query("", "");
        PoiSearch search = new PoiSearch(activity, query);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(la, lo), 1000);
        search.setBound(searchBound);
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int code) {
                // 1000 is the AMap search success code; any other code, or text typed meanwhile,
                // leaves the previous list untouched.
                if (code == 1000 && searchInput.getText().length() == 0) {
                    addresses.clear();
                    ArrayList<PoiItem> pois = result.getPois();
                    if (pois != null && pois.size() > 0) {
                        for (PoiItem poiItem : pois) {
                            LocationAddress address = new LocationAddress();
                            // POIs missing a title or city name are skipped. The detail text is
                            // the city name directly followed by the snippet, with no separator.
                            if (TextUtils.isEmpty(poiItem.getTitle()) || TextUtils.isEmpty(poiItem.getCityName())) {
                                continue;
                            }
                            address.setName(poiItem.getTitle());
                            address.setDetail(poiItem.getCityName() + poiItem.getSnippet());
                            address.setLa(poiItem.getLatLonPoint().getLatitude());
                            address.setLo(poiItem.getLatLonPoint().getLongitude());
                            address.setCity(poiItem.getCityName());
                            addresses.add(address);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        search.searchPOIAsyn();
    }

    private void searchTips(String keywords) {
        InputtipsQuery inputquery = new InputtipsQuery(keywords, city);
        // With the city limit set, suggestions stay inside the city from the last fix.
        inputquery.setCityLimit(true);

        Inputtips inputTips = new Inputtips(activity, inputquery);

        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> source, int code) {
                // Tip results are applied without checking the box contents, unlike the nearby
                // search, which requires an empty box.
                if (code == 1000) {
                    addresses.clear();
                    if (source != null && source.size() > 0) {
                        for (Tip tip : source) {
                            // Tips without a name, address or point are skipped. The city field takes the
                            // tip's district, unlike the POI branch, which uses the city name.
                            if (TextUtils.isEmpty(tip.getName()) || TextUtils.isEmpty(tip.getAddress()) || tip.getPoint() == null) {
                                continue;
                            }
                            LocationAddress address = new LocationAddress();
                            address.setName(tip.getName());
                            address.setDetail(tip.getAddress());
                            address.setLa(tip.getPoint().getLatitude());
                            address.setLo(tip.getPoint().getLongitude());
                            address.setCity(tip.getDistrict());
                            addresses.add(address);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    @SuppressLint("CheckResult")
    private void checkLocationAndLocate() {
        if (!LocationUtils.isLocationEnabled(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(CommonResources.StringRes.text_please_open_location_service)
                    .setPositiveButton(CommonResources.StringRes.text_go_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // A failure to open settings is printed and ignored, and the
                                // screen still closes.
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                            SelectAddressActivity.this.finish();
                        }
                    })
                    .setNegativeButton(CommonResources.StringRes.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SelectAddressActivity.this.finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            PermissionUtils.requestLocationPermission(SelectAddressActivity.this, new io.reactivex.functions.Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if (granted) {
                        startLocation();
                    } else {
                        ToastUtils2.showToast(activity, CommonResources.StringRes.mcommon_location_failed);
                    }
                }
            });
        }
    }

    /**
     * Uses the search field's window token to hide the soft keyboard.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Releases the location client created by startLocation before the activity goes away.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

}
