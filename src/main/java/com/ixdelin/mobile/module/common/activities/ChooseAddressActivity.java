/*
 * A screen for picking a place on an AMap map. It lists points of interest near a centre point,
 * suggests input tips limited to the current city, and lets the user switch city from a district
 * list loaded from SQLite. When the intent carries an Address, the map moves there once loaded and
 * reverse geocoding fills in the city. Otherwise location permission is requested and a one-shot
 * fix sets the city, loads nearby places and centres the map. Every finished camera move reloads
 * nearby places. The city field ties the title, the tip queries and the district choice together.
 * Intent extras switch off search, stop the app-wide position update, or fix the city and area.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.DistrictListAdapter;
import com.ixdelin.mobile.module.common.adapters.PoiResultAdapter;
import com.ixdelin.mobile.module.common.adapters.TipResultAdapter;
import com.ixdelin.mobile.module.common.utils.AddressComparator;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChooseAddressActivity extends BaseActivity {

    private Activity activity;
    private RecyclerView poiRecyclerView;
    private RecyclerView searchRecyclerView;
    private EditText searchEditText;
    private FrameLayout districtLayout;
    private ListView districtListView;
    private SQLiteDatabase database;
    private DistrictDbHelper districtDbHelper;
    /**
     * Backs districtAdapter as the same list instance, so it is filled in place and then notified.
     * List positions are one higher than indexes here because the header view takes position 0.
     */
    private List<CityItem> districts = new ArrayList<>();
    private DistrictListAdapter districtAdapter;
    private TextView titleView;
    /**
     * Current city name, used as the city limit for tip queries. It starts as the "locating" text,
     * is replaced by a location fix, a reverse geocode or a district choice, and is preset from
     * the intent when hideCity is on.
     */
    private String city;
    private Address address;
    private SideBar sideBar;
    private TextView positionIndicator;
    private WindowManager windowManager;
    private ProgressBar districtProgressBar;
    /**
     * Set when the district query starts; while it is true, opening the panel again does not start
     * a second query.
     */
    private boolean loadingDistricts;
    private View headerView;
    private ImageView locateIconView;
    private ProgressBar locateProgressBar;
    private TextView locateAddressView;
    private TextView locateAgainView;

    // 定位
    private AMapLocationClient locationClient = null;
    // map
    private MapView mapView = null;
    private AMap aMap;
    /**
     * When true, a location fix is not written to the app-wide LatLng held by CommonLibApp.
     */
    private boolean notRefreshLatLng;

    /**
     * Defaults to true. False gives a fixed dialog title, hides the search box and its clear
     * button, and leaves the title with no click handler.
     */
    private boolean enableSearch = true;
    /**
     * Fixes the city from the intent, hides the map and title, and turns setCity into a no-op.
     */
    private boolean hideCity;
    /**
     * When non-empty, it is put in front of every tip keyword.
     */
    private String areaName;
    /**
     * Read only with hideCity. When present, nearby places are searched around this point instead
     * of the location fix, and camera moves do not search again.
     */
    private LatLng geoAreaLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_choose_address);
        activity = this;

        // Only enableSearch is read through getExtras. The city, area and point extras are read
        // only when hide_city is true; otherwise they stay null.
        if (getIntent().getExtras() != null) {
            enableSearch = getIntent().getExtras().getBoolean("enableSearch", true);
            notRefreshLatLng = getIntent().getBooleanExtra("not_refresh_latlng", false);
            hideCity = getIntent().getBooleanExtra("hide_city", false);
            if (hideCity) {
                city = getIntent().getStringExtra("city_name");
                areaName = getIntent().getStringExtra("area_name");
                geoAreaLatLng = getIntent().getParcelableExtra("geo_area_latlng");
            }
        }

        // Anything other than an Address, including a missing extra, leaves address null and so
        // leads to locating instead.
        Serializable objAddress = getIntent().getSerializableExtra("address");
        if (objAddress instanceof Address) {
            address = (Address) objAddress;
        }

        mapView = findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Installs the camera listener before either start path can move the camera, so the first
        // move already triggers a place search.
        initMap();

        initToolbar();

        if (hideCity) {
            findViewById(R.id.map_layout).setVisibility(View.GONE);
        }

        if (address == null) {
            startLocate();
        } else {
            moveMapToAddress();
        }

        initLists();
    }

    private void initLists() {
        poiRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        searchRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        searchRecyclerView.setVisibility(View.GONE);

        poiRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, DensityUtils.dpToPx(activity, 1), 0));
        searchRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, DensityUtils.dpToPx(activity, 1), 0));


        districtLayout = (FrameLayout) findViewById(R.id.district_layout);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        districtListView = (ListView) findViewById(R.id.district_list_view);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because it is added straight to the WindowManager as a floating
        // overlay; finish() removes it again.
        positionIndicator = (TextView) inflater.inflate(R.layout.mcommon_district_list_position, null);
        positionIndicator.setVisibility(View.INVISIBLE);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        districtLayout.setVisibility(View.GONE);

        // The header holds the locate row, so it sits at list position 0.
        headerView = getLayoutInflater().inflate(R.layout.mcommon_view_district_list_head, null);
        districtListView.addHeaderView(headerView);

        districtProgressBar = (ProgressBar) findViewById(R.id.district_progress_bar);

        sideBar.setListView(districtListView);
        // The overlay is neither focusable nor touchable, so the list and the SideBar beneath it
        // keep receiving input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionIndicator, lp);
        sideBar.setTextView(positionIndicator);

        districtAdapter = new DistrictListAdapter(activity, districts);
        districtListView.setAdapter(districtAdapter);

        locateAddressView = headerView.findViewById(R.id.locate_address);
        locateAgainView = headerView.findViewById(R.id.locate_again);
        locateProgressBar = headerView.findViewById(R.id.progress_bar);
        locateIconView = headerView.findViewById(R.id.locate_icon);
        // The header shows a spinner until the next location callback swaps it for the icon.
        locateProgressBar.setVisibility(View.VISIBLE);
        locateIconView.setVisibility(View.GONE);

        // Relocating resets the spinner and goes through the permission request again. Each
        // doLocate builds a new client and stores it in locationClient.
        locateAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateProgressBar.setVisibility(View.VISIBLE);
                locateIconView.setVisibility(View.GONE);
                startLocate();
            }
        });

        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so clicking it only closes the panel. For example,
                // position 3 selects districts.get(2).
                if (position > 0) {
                    setCity(districts.get(position - 1).name);
                }

                // The title is set from city even when the header was clicked or setCity ignored
                // the change, so it shows whatever city currently holds.
                if (enableSearch) {
                    titleView.setText(city);
                }
                districtLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With hideCity on, the intent's city survives location fixes, the district list and the
     * placeholder texts. moveMapToAddress writes the field directly and so does not go through
     * this check.
     */
    private void setCity(String city) {
        if(hideCity) {
            return;
        }

        this.city = city;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.title);

        // Visibility follows hideCity alone, so enableSearch=false with hideCity still hides the
        // fixed dialog title.
        if (hideCity) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (enableSearch) {
            titleView.setText(R.string.mcommon_locating);
            // city takes the placeholder text, and keeps it until a location fix, reverse geocode
            // or district choice replaces it.
            setCity(titleView.getText().toString());

            View.OnClickListener listener = new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    // The title toggles the district panel. Opening it hides tip results and shows
                    // an up arrow; closing shows a down arrow. Both arrows are tinted with the
                    // navigation bar colour.
                    if (districtLayout.getVisibility() == View.GONE) { //中间城市列表框未显示
                        //下拉图标
                        searchRecyclerView.setVisibility(View.GONE);
                        districtLayout.setVisibility(View.VISIBLE);
                        Drawable drawable;
                        drawable = activity.getResources().getDrawable(R.mipmap.ic_up_white);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        drawable.setColorFilter(activity.getResources().getColor(R.color.navigation_bar_fc), PorterDuff.Mode.SRC_ATOP);
                        titleView.setCompoundDrawables(null, null, drawable, null);

                        // Districts load only once. Later opens reuse the filled list.
                        if (!districts.isEmpty()) { //该中间框装满城市了
                            return;
                        }

                        if (loadingDistricts) { //如果正在装载城市
                            return;
                        }

                        // Pinyin is initialised with its city lexicon before the cities are
                        // queried and sorted.
                        com.github.promeg.pinyinhelper.Pinyin.init(com.github.promeg.pinyinhelper.Pinyin.newConfig().with(com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict.getInstance(activity)));

                        districtDbHelper = DistrictDbHelper.getInstance(activity);
                        database = districtDbHelper.getDatabase();
                        if (database == null) {
                            // With no database the panel stays open but empty, with no spinner.
                            // loadingDistricts is still false, so the next open tries again.
                            return;
                        }

                        districtProgressBar.setVisibility(View.VISIBLE);
                        loadingDistricts = true;

                        districts.clear();

                        // The query and the sort run on the io scheduler; the results are added
                        // and the adapter notified on the main thread, where the views may be
                        // touched.
                        Observable.create(new ObservableOnSubscribe<List<CityItem>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<CityItem>> emitter) throws Exception {
                                List<CityItem> items = districtDbHelper.queryCities(database);
                                Collections.sort(items, new AddressComparator());
                                emitter.onNext(items);
                                emitter.onComplete();
                            }
                        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CityItem>>() {
                            @Override
                            public void accept(List<CityItem> cityItems) throws Exception {
                                districts.addAll(cityItems);
                                districtProgressBar.setVisibility(View.GONE);
                                districtAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        districtLayout.setVisibility(View.GONE);
                        Drawable drawable;
                        drawable = activity.getResources().getDrawable(R.mipmap.ic_down_white);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        drawable.setColorFilter(activity.getResources().getColor(R.color.navigation_bar_fc), PorterDuff.Mode.SRC_ATOP);
                        titleView.setCompoundDrawables(null, null, drawable, null);
                    }
                }
            };
            titleView.setOnClickListener(listener);

            searchEditText = (EditText) findViewById(R.id.search);
            // Index 0 is the left compound drawable. The layout must supply one, or the
            // setColorFilter call fails on null.
            Drawable drawable = searchEditText.getCompoundDrawables()[0];
            drawable.setColorFilter(searchEditText.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            searchEditText.setCompoundDrawables(drawable, null, null, null);

            final ImageView clearView = (ImageView) findViewById(R.id.iv_search_clear);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEditText.setText("");
                }
            });

            searchEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each text change starts a new tip request, but only while the district panel
                    // is closed. Clearing the text hides the results and the keyboard.
                    if (s.length() > 0) {
                        clearView.setVisibility(View.VISIBLE);
                        if (districtLayout.getVisibility() == View.GONE) {
                            searchRecyclerView.setVisibility(View.VISIBLE);
                            searchTips(s.toString());
                        }
                    } else {
                        clearView.setVisibility(View.GONE);
                        searchRecyclerView.setVisibility(View.GONE);
                        hideKeyboard();
                    }
                }
            });
        } else {
            // Without search the title is a plain 20sp dialog title with no arrow.
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTextColor(getResources().getColor(R.color.navigation_bar_fc));
            titleView.setText(getString(R.string.activity_dialog_title));
            findViewById(R.id.search).setVisibility(View.GONE);
            findViewById(R.id.iv_search_clear).setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon goes through the overridden finish(), so the overlay is removed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Queries input tips for the keyword within the current city and shows only the tips that
     * carry a point.
     */
    private void searchTips(String keyword) {
        String city = this.city;
        // Only the local copy changes. For example, a city value of "A城区" is sent as "A市", while
        // this.city keeps "A城区".
        if (!TextUtils.isEmpty(city) && city.contains("城区")) {
            city = city.replace("城区", "市");
        }
        DebugLog.log(this.city);
        InputtipsQuery inputQuery;
        if (TextUtils.isEmpty(areaName)) {
            inputQuery = new InputtipsQuery(keyword, city);
        } else {
            inputQuery = new InputtipsQuery(areaName + keyword, city);
        }
        inputQuery.setCityLimit(true);//限制在当前城市
        Inputtips inputTips = new Inputtips(activity, inputQuery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int rCode) {
                // 1000 is the success code; on any other code the previous results stay on screen.
                if (rCode == 1000) {// 正确返回
                    // Tips with no point are removed from the returned list before it reaches the
                    // adapter.
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Tip tip = (Tip) iterator.next();
                        if (tip.getPoint() == null) {
                            iterator.remove();
                        }
                    }
                    searchRecyclerView.setAdapter(new TipResultAdapter(activity, list));
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Searches places of any keyword and type within 1000 m of the point. A successful result
     * replaces the adapter of the main list, and hideCity is passed on to that adapter.
     */
    private void searchPoi(double lat, double lng) {
        PoiSearch.Query query = new PoiSearch.Query("", "");

        PoiSearch poiSearch = new PoiSearch(activity, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 1000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (rCode == 1000) { // 搜索成功
                    poiRecyclerView.setAdapter(new PoiResultAdapter(activity, poiResult.getPois(), hideCity));
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        //异步搜索
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
        mapView.onDestroy();
        // locationClient is null until doLocate has run, for example when the screen opened with
        // an Address.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState);
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // searchEditText is assigned only when search is enabled. The text watcher, which exists
        // only in that mode, is this method's only caller.
        manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Overriding finish makes every exit path, including permission denial and the navigation
     * icon, remove the overlay window added in initLists.
     */
    @Override
    public void finish() {
        windowManager.removeView(positionIndicator);
        super.finish();
    }

    private void initMap() {
        // 不显示默认的地图放大缩小按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);

        findViewById(R.id.locate_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocate();
            }
        });

        // onCameraChange is left empty, so dragging does nothing until the move finishes.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Every finished camera move reloads nearby places at the new centre, including
                // moves made by code after locating, except with a fixed area and its coordinates,
                // whose places are kept.
                if (!(hideCity && geoAreaLatLng != null)) {
                    searchPoi(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }

            }
        });
    }

    /**
     * Waits for the map to load before moving the camera to the address at zoom 18. That move
     * fires onCameraChangeFinish, which searches for places there. A reverse geocode within 200 of
     * the point, with coordinates typed "autonavi", then sets city and the title directly.
     */
    private void moveMapToAddress() {
        ToastUtils2.trace("moveMapCamera mAddress : " + address);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

                LatLonPoint latLonPoint = new LatLonPoint(address.getLatitude(),
                        address.getLongitude());
                GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // A null result or address leaves the city and title unchanged; rCode
                        // itself is not checked.
                        if(regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                            return;
                        }
                        city = regeocodeResult.getRegeocodeAddress().getCity();
                        titleView.setText(city);
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 200, "autonavi"));
            }
        });
    }

    /**
     * Asks for location permission and locates if it is granted. If it is denied, a toast appears,
     * a sticky LocateFail event is posted for other EventBus subscribers, and the screen finishes.
     */
    @SuppressLint("CheckResult")
    private void startLocate() {
        ToastUtils2.trace("startLocate");
        PermissionUtils.requestLocationPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    doLocate();
                } else {
                    ToastUtils2.showToast(activity, R.string.mcommon_location_failed);
                    EventBus.getDefault().postSticky(new AMEvent.LocateFail());
                    finish();
                }
            }
        });
    }

    private void doLocate() {
        //初始化定位
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Requests one fix, using the latest available result, with address data, so getCity is
        // filled in on success.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);

        //给定位客户端对象设置定位参数
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(mLocationOption);

        //设置定位回调监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation amapLocation) {
                ToastUtils2.debug("onLocationChanged : " + amapLocation);
                if (amapLocation != null) {
                    // Error code 0 means success; any other code takes the error branch below.
                    if (amapLocation.getErrorCode() == 0) {
                        double latitude = amapLocation.getLatitude();
                        double longitude = amapLocation.getLongitude();

                        LatLng latLng = new LatLng(latitude, longitude);
                        if (!notRefreshLatLng)
                            CommonLibApp.getInstance().setLatLng(latLng);
                        setCity(amapLocation.getCity());
                        if (enableSearch) {
                            titleView.setText(amapLocation.getCity());
                        }
                        locateAddressView.setText(amapLocation.getCity());

                        // With a fixed area, places come from the area's point while the camera
                        // below still centres on the fix.
                        if(hideCity && geoAreaLatLng != null) {
                            searchPoi(geoAreaLatLng.latitude, geoAreaLatLng.longitude);
                        } else {
                            searchPoi(amapLocation.getLatitude(), amapLocation.getLongitude());
                        }

                        // Centres on the fix at zoom 18 with no tilt or bearing.
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(amapLocation
                                .getLatitude(), amapLocation.getLongitude()), 18, 0, 0));
                        aMap.moveCamera(update);
                    } else {
                        ToastUtils2.debug("location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        ToastUtils.show(ChooseAddressActivity.this, amapLocation.getErrorInfo(), true);
                        if (enableSearch) {
                            titleView.setText(R.string.mcommon_locate_fail);
                        }
                        locateAddressView.setText(R.string.mcommon_locate_fail);
                        // city is read back from the title. With enableSearch false the title
                        // still holds the dialog title, so that text is what setCity receives.
                        setCity(titleView.getText().toString());
                    }
                }
                // Runs after success, error and a null location alike, so the header spinner
                // always gives way to the icon.
                locateProgressBar.setVisibility(View.GONE);
                locateIconView.setVisibility(View.VISIBLE);

            }
        });

        // 启动定位
        locationClient.startLocation();
    }

}
