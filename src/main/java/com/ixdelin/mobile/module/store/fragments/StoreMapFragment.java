/*
 * Shows up to 20 stores from StoreManager as swipeable cards in a ViewPager over an AMap map, with
 * one pin per store and a marker at the user's position. The map stays invisible until the first
 * location result, whether it succeeds or fails. Two flags gate the first draw: mapLoaded is set
 * by onMapLoaded and hasLocated by the first location result, and whichever arrives second calls
 * focusStore for the current page. After that, a page swipe either recentres the map and redraws
 * or only re-highlights a visible pin, and tapping a pin selects the matching page.
 */
package com.ixdelin.mobile.module.store.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.ixdelin.mobile.module.common.utils.LogUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.adapters.StorePagerAdapter;
import com.ixdelin.mobile.module.store.cache.StoreManager;
import com.ixdelin.mobile.module.store.models.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreMapFragment extends Fragment implements AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, LocationSource {

    private ViewPager viewPager;
    private StorePagerAdapter storeAdapter;
    /**
     * Last selected page index; addMarkersToMap highlights this index, and setupViewPager restores
     * it.
     */
    private int currentPosition;

    public static StoreMapFragment newInstance() {
        StoreMapFragment fragment = new StoreMapFragment();
        return fragment;
    }

    private View rootView;
    private Context context;
    private MapView mapView;
    private List<Store> stores;
    private AMap aMap;
    private OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Becomes true after the first location result, success or failure, so the initial focus or
     * marker draw happens only once per view.
     */
    private boolean hasLocated;
    private double currentLatitude;
    private double currentLongitude;
    private boolean mapLoaded;
    //存储marker的状态
    private ArrayList<Marker> markers;
    /**
     * Non-current pins get this value and the highlighted pin gets one more; it grows after each
     * redraw and highlight. Example: first draw gives pins z=1 and the current pin z=2, then the
     * value becomes 2, so the next updateMarker puts its pin at z=3.
     */
    private int markerZIndex = 1;
    /**
     * Limits the location error toast to one per fragment instance.
     */
    private boolean errorShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is cached, so a recreated view reuses it without reloading stores or
        // re-creating the map.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mstore_fragment_store_map, container, false);
            viewPager = (ViewPager) rootView.findViewById(R.id.map_store_view_page);
            mapView = (MapView) rootView.findViewById(R.id.map);
            mapView.setVisibility(View.INVISIBLE);
            // MapView must get onCreate with the saved state before getMap is used in loadStores.
            mapView.onCreate(savedInstanceState);
            loadStores();
        }
        return rootView;

    }

    private void loadStores() {
        stores = StoreManager.getInstance().getCurrentStores();
        // subList returns a view of the first 20 entries, so with 35 stores only indexes 0 to 19
        // get cards and pins.
        if (stores != null && stores.size() > 20) {
            stores = stores.subList(0, 20);
        }
        // The pager is set up before the map so that viewPager.getCurrentItem() is valid when a
        // location or load callback calls focusStore.
        setupViewPager();
        aMap = mapView.getMap();
        hasLocated = false;
        setupMap();
    }

    private void setupViewPager() {
        storeAdapter = new StorePagerAdapter(context, stores);
        // Side padding of 100 px with clipToPadding off lets neighbouring cards show at the edges.
        viewPager.setPadding(100, 0, 100, 0);
        //setClipToPadding表示一个view的padding属性是否可以被其parent给clip掉
        viewPager.setClipToPadding(false);
        //pageMargin属性可以设置list之间的间隔
        viewPager.setPageMargin(50);
        viewPager.setAdapter(storeAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d("======onPageSelected=======");
                // Before the map is loaded and located, a swipe only records the position, and the
                // first draw highlights it.
                if (mapLoaded && hasLocated) {
                    if (stores != null && stores.size() > 0) {
                        // An off-screen pin needs the camera moved and a full redraw, while an
                        // on-screen pin only needs its icon swapped.
                        if (!isMarkerInMap(stores.get(position))) {
                            focusStore(position);
                        } else {
                            updateMarker(position);
                        }
                    }
                }
                // This runs before the Runnable that focusStore posts, so the redraw highlights
                // the newly selected page.
                currentPosition = position;
            }
        });
    }

    private void setupMap() {
        setupMyLocationStyle();
        aMap.setInfoWindowAdapter(this);
        aMap.setLocationSource(this);
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Enabling my-location makes the map call activate, which starts the location request.
        aMap.setMyLocationEnabled(true);
    }

    private void setupMyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Replaces the default blue-dot icon; the next line hides the built-in locate button.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location));// 设置小蓝点的图标
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    private void addMarkersToMap() {
        LogUtils.d("======addMarkersToMap=======");
        markers = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        //添加商店marker
        for (int i = 0; stores != null && i < stores.size(); i++) {
            LatLng latlng = new LatLng(stores.get(i).getLatitude(), stores.get(i).getLongitude());
            builder.include(latlng);
            // The store name becomes the title, which getInfoContents shows and updateMarker
            // matches on.
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(latlng)
                    .title(stores.get(i).getName()));
            // Only the pin at currentPosition gets the current icon, an open info window and the
            // higher z-index.
            if (i == currentPosition) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin_current));
                marker.showInfoWindow();
                marker.setZIndex(markerZIndex + 1);
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin_normal));
                marker.setZIndex(markerZIndex);
            }
            markers.add(marker);
        }
        //添加当前位置marker
        aMap.addMarker(new MarkerOptions()
                .position(new LatLng(currentLatitude, currentLongitude))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location))
                .zIndex(markerZIndex));
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Maps the tapped pin back to a store index by exact coordinates; -1, for example
                // from the position marker, is ignored.
                int position = findStoreIndex(marker.getPosition().latitude, marker.getPosition().longitude);
                if (position >= 0) {
                    // Changing the page fires onPageSelected, which recentres or re-highlights.
                    viewPager.setCurrentItem(position);
                }
                // Returning true consumes the click, so the SDK's default marker-click handling
                // does not run.
                return true;
            }
        });
        markerZIndex++;
    }

    /**
     * 实现GPS蓝点功能
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;

        // The client is created once; deactivate nulls it, so a later activate builds a new one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //单次定位
            locationOption.setOnceLocation(true);

            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    private void focusStore(final int position) {
        double latitude = stores.get(position).getLatitude();
        double longitude = stores.get(position).getLongitude();
        // changeLatLng only moves the centre and keeps the current zoom.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
        // Removes every marker, including the position marker, before the redraw.
        aMap.clear();
        // The redraw is posted to this thread's looper, so it runs after the current callback has
        // finished and has updated currentPosition.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                addMarkersToMap();
            }
        });
    }

    private void updateMarker(int position) {
        LogUtils.d("======updateMarker=======");
        double latitude = stores.get(position).getLatitude();
        double longitude = stores.get(position).getLongitude();
        // Only markers inside the visible region are scanned, which is enough because this runs
        // only after isMarkerInMap found the pin on screen.
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            // Skips any marker lying exactly at the map's my-location point.
            if (aMap.getMyLocation() == null ||
                    (aMap.getMyLocation() != null && !(aMap.getMyLocation().getLatitude() == marker.getPosition().latitude && aMap.getMyLocation().getLongitude() == marker.getPosition().longitude))) {
                // The title must match as well as the coordinates, so two stores at the same point
                // are told apart by name.
                if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude && marker.getTitle().equals(stores.get(position).getName())) {
                    marker.showInfoWindow();
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin_current));
                    // Places the newly highlighted pin above every pin highlighted before it.
                    marker.setZIndex(markerZIndex + 1);
                    markerZIndex++;
                } else {
                    // Every other on-screen pin is reset to the normal icon, which clears the
                    // previous highlight.
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin_normal));
                }
            }
        }
    }

    /**
     * 根据对应经纬度找到对应的 store 对象
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return index
     */
    private int findStoreIndex(double latitude, double longitude) {
        List<Store> stores = this.stores;
        for (Store store : stores) {
            // Exact double equality works because the markers were built from these same store
            // values.
            if (store.getLatitude() == latitude && store.getLongitude() == longitude) {
                // indexOf returns the first element equal to the match.
                return stores.indexOf(store);
            }
        }
        return -1;
    }

    /**
     * 判断 store position 是否显示在屏幕上
     */
    private boolean isMarkerInMap(Store store) {
        LogUtils.d("======isMarkerInMap=======");
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (Marker marker : markers) {
            // Matches on exact coordinates only, without checking the title.
            if (marker.getPosition().latitude == store.getLatitude() && marker.getPosition().longitude == store.getLongitude()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            // Stops the request and releases the client, and nulling it lets activate start a new
            // one.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationListener != null && amapLocation != null) {
            // Error code 0 means a usable fix.
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                LogUtils.d("======onLocationChanged=======success======");
                // Passes the fix to the map's listener so it draws the position dot.
                locationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // 获取定位信息
                currentLatitude = amapLocation.getLatitude();
                currentLongitude = amapLocation.getLongitude();
                mapView.setVisibility(View.VISIBLE);
                if (!hasLocated) {
                    LogUtils.d("======onLocationChanged=======hasLocated======");
                    LogUtils.d("=======定位成功========");
                    // If the map is not loaded yet, onMapLoaded performs this focus later, because
                    // hasLocated is already true by then.
                    if (mapLoaded && stores != null && stores.size() > 0) {
                        LogUtils.d("======onLocationChanged=======hasLoaded======");
                        focusStore(viewPager.getCurrentItem());
                    }
                    hasLocated = true;
                }
            } else {
                LogUtils.d("======onLocationChanged=======failed======");
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                LogUtils.d("AmapErr=======" + errText);
                if (!errorShown) {
                    // Only the first failure shows a toast; later failures are only logged.
                    ToastUtils.show(getActivity(), amapLocation.getErrorInfo());
                    errorShown = true;
                }
                mapView.setVisibility(View.VISIBLE);
                if (!hasLocated) {
                    // Without a fix the markers are drawn directly, with no recentring.
                    addMarkersToMap();
                    hasLocated = true;
                }
            }
        } else {
            // With no registered listener or a null result, the map is still shown and the markers
            // drawn once.
            mapView.setVisibility(View.VISIBLE);
            if (!hasLocated) {
                addMarkersToMap();
                hasLocated = true;
            }
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Supplies the content placed inside the SDK's default info-window frame; it shows only
        // the marker title.
        View view = getActivity().getLayoutInflater().inflate(R.layout.mstore_map_title,
                null);
        TextView textView = (TextView) view.findViewById(R.id.mstore_map_info_window_title);
        textView.setText(marker.getTitle());
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the SDK use its default frame around getInfoContents.
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the SDK's default click handling in place.
        return false;
    }

    @Override
    public void onMapLoaded() {
        LogUtils.d("=======地图加载完成========");
        mapLoaded = true;
        // Covers the case where the location result arrived before the map finished loading.
        if (hasLocated && stores != null && stores.size() > 0) {
            focusStore(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view must receive each lifecycle call so it can save and restore its state and
        // pause or resume rendering.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops location updates. Resetting the flags makes a later load and location cycle redo
        // the first focus.
        deactivate();
        mapLoaded = false;
        hasLocated = false;
    }
}
