/*
 * Lets the user pick an address and hands it back to the caller, either as an Address under the
 * "address" extra or as the search screen's result passed through unchanged. On start it requests
 * location permission and takes a single location fix. It then shows the resolved place name and
 * up to three nearby points of interest, and loads the user's saved addresses into a list. In area
 * mode, which two resources switch on, every pick is first matched against a geographic area
 * fetched from the server and is returned only after that area is applied. The static geoAreas
 * list is shared state that callers fill through setGeoAreas before launching; it drives the city
 * label and the city chooser.
 */
package com.ixdelin.mobile.module.business.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.AddressAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the saved-address adapter's selection listener, so saved-address taps land in
 * onAddressSelected, and in area mode so do taps on the located place or a nearby point.
 */
public class PickAddressActivity extends BaseBusinessActivity implements AddressAdapter.AddressSelectListener {

    private Activity activity;
    private RecyclerView addressRecyclerView;
    private ImageView locateIcon;
    private TextView locateAgain;
    private TextView locateAddress;
    private ProgressBar progressBar;
    private TextView nearPoi1;
    private TextView nearPoi2;
    private TextView nearPoi3;
    private TextView tvCity;
    private RelativeLayout moreLayout;
    private TextView myAddressLabel;
    /**
     * Static, so it is shared by every instance and outlives any one screen. initToolbar and
     * initViews read it and it is handed to the city chooser, so it must be filled before the
     * activity is created for the city label to show anything.
     */
    private static List<GeoArea> geoAreas = new ArrayList<>();
    /**
     * The area shown in the city label. It is set from the stored zone id at startup, from the
     * city chooser result, or from the server lookup in area mode, and it is read when launching
     * the search screen.
     */
    private GeoArea selectedArea;
    private TextView searchContent;
    private boolean showCity;
    /**
     * True only when fresh_lead_support is set and the area-mode integer equals 1. The location,
     * point-of-interest and selection handlers re-read the same two resources instead of using
     * this field.
     */
    private boolean areaModeEnabled = false;
    /**
     * Kept so a repeated locate can destroy the previous client before starting a new one, and so
     * onDestroy can release whichever client is current.
     */
    private AMapLocationClient currentLocationClient;

    /**
     * Clears and refills the shared list in place, so the static field keeps the same list object;
     * an empty argument leaves no areas and skips the zone preselection.
     */
    public static void setGeoAreas(List<GeoArea> areas) {
        geoAreas.clear();
        geoAreas.addAll(areas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_pick_address);
        // Both resources must agree: a true flag with an area-mode value of 2, for example, leaves
        // area mode off.
        areaModeEnabled = getResources().getBoolean(R.bool.fresh_lead_support) && getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1;
        // Matters only together with area mode, where it controls the toolbar city label and the
        // extras sent to the search screen.
        showCity = getIntent().getBooleanExtra("show_city", false);
        initViews();
    }

    private void initViews() {
        activity = this;
        // Must run before the zone matching below, because it is where tvCity is assigned.
        initToolbar();
        //search content
        searchContent = (TextView) findViewById(R.id.search_content);
        myAddressLabel = (TextView) findViewById(R.id.my_address_label);
        //locate current address
        locateAddress = (TextView) findViewById(R.id.locate_address);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        locateIcon = (ImageView) findViewById(R.id.locate_icon);
        locateAgain = (TextView) findViewById(R.id.locate_again);
        nearPoi1 = (TextView) findViewById(R.id.near1);
        nearPoi2 = (TextView) findViewById(R.id.near2);
        nearPoi3 = (TextView) findViewById(R.id.near3);
        // The three nearby-point slots start hidden; searchNearbyPois reveals only as many as the
        // search returns.
        nearPoi1.setVisibility(View.GONE);
        nearPoi2.setVisibility(View.GONE);
        nearPoi3.setVisibility(View.GONE);
        moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
        //user's address list
        addressRecyclerView = (RecyclerView) findViewById(R.id.address_recycler_view);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Puts a 1 dp gap, converted to pixels, in the third spacing position between
        // saved-address rows.
        addressRecyclerView.addItemDecoration(new SpaceItemDecoration(0
                , 0
                , DensityUtils.dpToPx(activity, 1)
                , 0));
        // Starts the first location fix at once; the outcome arrives later through the permission
        // callback and then the location listener.
        requestLocationPermission();
        // Hidden while a fix is pending; the location listener shows it again once any result
        // arrives.
        locateIcon.setVisibility(View.GONE);
        // Retrying shows the spinner and repeats the whole permission and location sequence, which
        // replaces the previous location client.
        locateAgain.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            locateIcon.setVisibility(View.GONE);
            requestLocationPermission();
        });

        // Preselects the area whose object id equals the stored zone id, overriding the first-area
        // label set in initToolbar. The loop does not stop at a match, so with duplicate ids the
        // last one wins; with no match, selectedArea stays null.
        if (areaModeEnabled && geoAreas.size() > 0) {
            String zoneId = CommonLibApp.getInstance().getZoneId();
            if (!TextUtils.isEmpty(zoneId)) {
                for (GeoArea geoArea : geoAreas) {
                    if (geoArea.getObjectId().equals(zoneId)) {
                        selectedArea = geoArea;
                        tvCity.setText(selectedArea.getName());
                    }
                }
            }
        }
        // Saved addresses load alongside locating; the two results fill separate parts of the
        // screen.
        fetchAddressData();

        // The search box and the more row open the same search screen under request code 30, and
        // its OK result becomes this screen's result.
        View.OnClickListener searchListener = v -> {
            Intent intent = new Intent(activity, ChooseAddressActivity.class);
            // With area mode and the city label both on, the search screen hides its own city
            // choice and is scoped to the selected area. Coordinates are sent only when both are
            // nonzero, so an area at exactly 0 latitude sends no point.
            if (areaModeEnabled && showCity) {
                intent.putExtra("hide_city", true);
                if (null != selectedArea && !TextUtils.isEmpty(selectedArea.getCityName())) {
                    intent.putExtra("city_name", selectedArea.getCityName());
                    intent.putExtra("area_name", selectedArea.getName());
                    if (selectedArea.getLatitude() != 0 && selectedArea.getLongitude() != 0) {
                        intent.putExtra("geo_area_latlng", new LatLng(selectedArea.getLatitude(), selectedArea.getLongitude()));
                    }
                }
            }
            startActivityForResult(intent, 30);
        };
        searchContent.setOnClickListener(searchListener);
        moreLayout.setOnClickListener(searchListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes, and the screen stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 30) {
                // Passes the search screen's intent through as is, so its extras become this
                // screen's result.
                activity.setResult(RESULT_OK, data);
                activity.finish();
            } else if (requestCode == 21) {
                // The city chooser returns the picked area under "area". Applying it updates the
                // label and region code, or shows a toast if the area is missing or has no object
                // id.
                selectedArea = (GeoArea) data.getSerializableExtra("area");
                applySelectedArea();
            }
        }
    }

    /**
     * Returns true only after writing the area's name to the label and its object id as the app
     * region code; handleGeoArea uses a false return to keep the screen open.
     */
    private boolean applySelectedArea() {
        if (null == selectedArea || TextUtils.isEmpty(selectedArea.getObjectId())) {
            ToastUtils2.show(this, getResources().getString(R.string.remind_no_geoarea_choose));
            return false;
        }
        String zoneCode = selectedArea.getObjectId();
        tvCity.setText(selectedArea.getName());
        CommonLibApp.getInstance().setRegionCode(zoneCode);
        return true;
    }

    private void fetchAddressData() {
        String userId = UserManager.getInstance().getUserId(this);
        CommonApiManager.getInstance().loadAddressList(userId, new ApiCallbacks.ApiCallback<AddressList>() {
            @Override
            public void onSuccess(AddressList addressList) {
                ToastUtils2.logDebug("fetchAddressData addressList : " + addressList);
                // A null result, a zero count or a failed request all hide both the list and its
                // label rather than show an empty list.
                if (addressList == null || addressList.getCount() == 0) {
                    addressRecyclerView.setVisibility(View.GONE);
                    myAddressLabel.setVisibility(View.GONE);
                } else {
                    addressRecyclerView.setAdapter(new AddressAdapter(activity, addressList.getResults(), PickAddressActivity.this));
                    // Sizes the list to fit every row without scrolling at 70 dp per address plus
                    // 5 dp: three addresses give 3 × 70 + 5 = 215 dp, converted to pixels for the
                    // device density.
                    addressRecyclerView.getLayoutParams().height = addressList.getCount() * DensityUtils.dpToPx(activity, 70) + DensityUtils.dpToPx(activity, 5);
                }
            }

            @Override
            public void onFail(Throwable error) {
                addressRecyclerView.setVisibility(View.GONE);
                myAddressLabel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from initViews before the zone preselection, and the only place tvCity is assigned.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.tv_title);
        tvCity = (TextView) findViewById(R.id.tv_city);
        title.setText(R.string.bbc_pick_address_title);
        setSupportActionBar(toolbar);
        // The returned action bar is not used; the title and back arrow come from views in the
        // custom toolbar layout.
        getSupportActionBar();

        View backIv = toolbar.findViewById(R.id.iv_back);
        backIv.setOnClickListener(v -> finish());
        // The city label appears only with area mode and show_city both on. It starts with the
        // first shared area's name, and a tap hands the shared list to the city chooser under
        // request code 21.
        if (areaModeEnabled && showCity) {
            tvCity.setVisibility(View.VISIBLE);
            if (geoAreas != null && geoAreas.size() > 0)
                tvCity.setText(geoAreas.get(0).getName());
            tvCity.setOnClickListener(v -> {
                Intent intent = new Intent(activity, ChooseCityActivity.class);
                ChooseCityActivity.setCities(geoAreas);
                startActivityForResult(intent, 21);
            });
        } else {
            tvCity.setVisibility(View.GONE);
        }
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // The permission result arrives as a Boolean in the consumer; on denial only a toast is
        // shown and locating never starts.
        PermissionUtils.requestPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    startLocation();
                } else {
                    ToastUtils2.show(activity, R.string.mcommon_location_failed);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the current client so its listener does not outlive the activity; clearing the
        // field prevents a second release.
        if (currentLocationClient != null) {
            currentLocationClient.onDestroy();
            currentLocationClient = null;
        }
        super.onDestroy();
    }

    private void startLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // A single-shot request that prefers the latest fix and asks for address details, which
        // supply the place name, street and area code used below.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setNeedAddress(true);
        // Destroys any client from an earlier attempt before creating the new one, so at most one
        // client is live.
        if (currentLocationClient != null) {
            currentLocationClient.onDestroy();
        }
        final AMapLocationClient locationClient = new AMapLocationClient(activity);
        currentLocationClient = locationClient;
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation location) {
                ToastUtils2.logDebug("onLocationChanged : " + location);
                // A null location skips everything except the spinner and icon reset below, which
                // runs for every callback.
                if (location != null) {
                    if (location.getErrorCode() == 0) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        // Outside area mode the fix becomes the app-wide coordinate; in area mode
                        // the app coordinate is left untouched here.
                        if (!(getResources().getBoolean(R.bool.fresh_lead_support) && getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1)) {
                            CommonLibApp.getInstance().setLatLng(latLng);
                        }
                        // The label falls back from the area-of-interest name to the street, then
                        // to the fail text, so a successful fix can show the fail text yet still
                        // accept a tap.
                        if (!TextUtils.isEmpty(location.getAoiName())) {
                            locateAddress.setText(location.getAoiName());
                        } else if (!TextUtils.isEmpty(location.getStreet())) {
                            locateAddress.setText(location.getStreet());
                        } else {
                            locateAddress.setText(R.string.mcommon_locate_fail);
                        }
                        // The tap builds an Address from this fix and takes the building from the
                        // area-of-interest name even when the label shows the street. The area
                        // code text is parsed as an integer and left at the Address default when
                        // empty.
                        locateAddress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Address address = new Address();
                                address.setBuilding(location.getAoiName());
                                address.setLatitude(location.getLatitude());
                                address.setLongitude(location.getLongitude());
                                if (!TextUtils.isEmpty(location.getAdCode())) {
                                    address.setZoneCode(Integer.parseInt(location.getAdCode()));
                                }
                                // in area mode the geo area is resolved before returning
                                if (getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1 && getResources().getBoolean(R.bool.fresh_lead_support)) {
                                    onAddressSelected(address);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("address", address);
                                    activity.setResult(RESULT_OK, intent);
                                    activity.finish();
                                }
                            }
                        });
                        // Nearby points are searched only after a successful fix, around its
                        // coordinates.
                        searchNearbyPois(location.getLatitude(), location.getLongitude());
                    } else {
                        ToastUtils2.logDebug("location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                        // On error the location error text is shown in a toast and the label shows
                        // the fail text; this callback attaches no tap handler.
                        ToastUtils.show(PickAddressActivity.this, location.getErrorInfo());
                        locateAddress.setText(R.string.mcommon_locate_fail);
                    }
                }

                progressBar.setVisibility(View.GONE);
                locateIcon.setVisibility(View.VISIBLE);
            }
        });
        locationClient.startLocation();
    }

    private void searchNearbyPois(double latitude, double longitude) {
        // An empty keyword and type leave the query limited only by the 1000-metre circle around
        // the fix.
        PoiSearch.Query query = new PoiSearch.Query("", "");
        PoiSearch poiSearch = new PoiSearch(activity, query);
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000);
        poiSearch.setBound(bound);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int i) {
                // Results are used only when the status code equals 1000; any other code leaves
                // the slots as they were.
                if (i == 1000) {
                    if (result.getPois() != null) {
                        // Fills slots in order from the first three points. Two results, for
                        // example, show nearPoi1 and nearPoi2 and leave nearPoi3 hidden, and
                        // points past the third are ignored.
                        if (result.getPois().size() >= 1) {
                            nearPoi1.setVisibility(View.VISIBLE);
                            nearPoi1.setText(result.getPois().get(0).getSnippet());
                            PoiItem poiItem = result.getPois().get(0);
                            bindPoiClick(nearPoi1, poiItem);
                        }
                        if (result.getPois().size() >= 2) {
                            nearPoi2.setVisibility(View.VISIBLE);
                            nearPoi2.setText(result.getPois().get(1).getSnippet());
                            PoiItem poiItem = result.getPois().get(1);
                            bindPoiClick(nearPoi2, poiItem);
                        }
                        if (result.getPois().size() >= 3) {
                            nearPoi3.setVisibility(View.VISIBLE);
                            nearPoi3.setText(result.getPois().get(2).getSnippet());
                            PoiItem poiItem = result.getPois().get(2);
                            bindPoiClick(nearPoi3, poiItem);
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * A slot tap builds an Address from the point: the building from its snippet, the zone code
     * from its area code when present, and coordinates only when the point has a location,
     * otherwise the Address defaults remain.
     */
    private void bindPoiClick(View poiView, final PoiItem poiItem) {
        poiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address address = new Address();
                address.setBuilding(poiItem.getSnippet());
                if (!TextUtils.isEmpty(poiItem.getAdCode())) {
                    address.setZoneCode(Integer.parseInt(poiItem.getAdCode()));
                }
                if (poiItem.getLatLonPoint() != null) {
                    address.setLatitude(poiItem.getLatLonPoint().getLatitude());
                    address.setLongitude(poiItem.getLatLonPoint().getLongitude());
                }
                // in area mode the geo area is resolved before returning
                if (getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1 && getResources().getBoolean(R.bool.fresh_lead_support)) {
                    onAddressSelected(address);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void onAddressSelected(Address address) {
        if (getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1 && getResources().getBoolean(R.bool.fresh_lead_support)) {
            // The zone code is sent as text, so an unset code goes as "0".
            BusinessApiManager.getInstance().loadGeoArea(address.getLatitude(), address.getLongitude(), String.valueOf(address.getZoneCode()), new ApiCallbacks.ApiCallback<GeoArea>() {
                @Override
                public void onSuccess(GeoArea geoArea) {
                    handleGeoArea(geoArea);
                }

                private void handleGeoArea(GeoArea geoArea) {
                    DebugLog.logTrace();
                    boolean contains = false;
                    // A zone code of 0 is never accepted, so such an address always ends in the
                    // no-area toast.
                    if (address.getZoneCode() != 0) {
                        // Accepts the area when the codes match fully or share their first four or
                        // first two characters. For example, address 110105 and area 110108 share
                        // 1101 and pass, while 310105 against 110108 fails all three tests.
                        if (geoArea.getZoneCode().equals(String.valueOf(address.getZoneCode()))
                                || geoArea.getZoneCode().substring(0, 4).equals(String.valueOf(address.getZoneCode()).substring(0, 4))
                                || geoArea.getZoneCode().substring(0, 2).equals(String.valueOf(address.getZoneCode()).substring(0, 2))) {
                            contains = true;
                        }
                    }
                    // Only an accepted area replaces selectedArea, and the address is returned
                    // only if applying it succeeds; an area with no object id keeps the screen
                    // open and shows a toast.
                    if (contains) {
                        selectedArea = geoArea;
                        if (applySelectedArea()) {
                            Intent intent = new Intent();
                            intent.putExtra("address", address);
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                        }
                    } else {
                        ToastUtils2.show(PickAddressActivity.this, getResources().getString(R.string.remind_no_geoarea_choose));
                    }
                }

                @Override
                public void onFail(Throwable error) {
                    // A failed lookup is treated like a mismatch, and the user stays on the screen
                    // to pick again.
                    ToastUtils2.show(PickAddressActivity.this, getResources().getString(R.string.remind_no_geoarea_choose));
                }
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("address", address);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }
}
