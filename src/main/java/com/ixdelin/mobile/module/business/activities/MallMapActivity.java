/*
 * Shows one shop on a map with its name and address, and offers turn-by-turn navigation from the
 * user's position to it through an installed map app. The shop comes from the "mall" intent extra
 * or, if that is absent, is fetched by the "id" extra; only once a shop is present are the labels,
 * toolbar and map set up. Setting up the map adds the shop marker, centres the camera on it and
 * starts a location client whose callbacks keep the user's latest position in fields that the
 * navigation button reads. The MapView is fed the activity's lifecycle callbacks, and the location
 * client is destroyed with the activity.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.utils.ChannelNameProvider;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.net.URISyntaxException;

/**
 * 显示商店地图
 */
public class MallMapActivity extends BaseBusinessActivity implements AMapLocationListener {
    private BusinessShop shop;
    private AMap aMap;
    private MapView mapView;
    private TextView nameView;
    private TextView addressView;
    private LatLng shopLatLng;
    private AMapLocationClient locationClient;
    /**
     * Stay 0.0, and the address null, until the first successful location fix; navigation uses
     * whatever values are present at click time.
     */
    private double userLatitude;
    private double userLongitude;
    private String userAddress;
    private String shopId;

    /**
     * Limits the location error toast to one per activity instance; later errors are only logged.
     */
    private boolean errorToastShown = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The "id" extra is used only when no shop object was passed.
        shop = (BusinessShop) getIntent().getSerializableExtra("mall");
        shopId = getIntent().getStringExtra("id");

        setContentView(BusinessResource.LayoutIds.mbusiness_activity_mall_map);
        nameView = (TextView) findViewById(BusinessResource.ViewIds.store_map_name);
        addressView = (TextView) findViewById(BusinessResource.ViewIds.store_map_address);
        mapView = (MapView) findViewById(BusinessResource.ViewIds.map2d);
        // The MapView needs onCreate with the saved state before getMap is called in initMap.
        mapView.onCreate(bundle);

        if (shop == null) {
            loadShop();
        } else {
            showShopInfo();
            initToolbar();
            initMap();
        }
    }

    private void showShopInfo() {
        nameView.setText(shop.getName());
        addressView.setText(shop.getAddress());
    }

    private void loadShop() {
        BusinessApiManager.getInstance().getBusinessShop(shopId, new ApiCallbacks.ApiCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop value) {
                // Skips setup when the activity was destroyed before the response arrived, so
                // views of a finished activity are not touched.
                if (value != null && !isDestroyed()) {
                    shop = value;
                    showShopInfo();
                    initToolbar();
                    initMap();
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        ((TextView) toolbar.findViewById(BusinessResource.ViewIds.title)).setText(shop.getName());
        // Prefers the Baidu Maps app, then the AMap app; with neither installed, only a toast is
        // shown. Addresses are encoded into the URI; coordinates are concatenated as they are.
        toolbar.findViewById(BusinessResource.ViewIds.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (ChannelNameProvider.isAppInstalled(MallMapActivity.this, "com.baidu.BaiduMap")) {
                    try {
                        intent = Intent.parseUri("intent://map/direction?" +
                                "origin=latlng:" + userLatitude + "," + userLongitude + "|name:" + Uri.encode(userAddress) +
                                "&destination=latlng:" + shop.getLatitude() + "," + shop.getLongitude() + "|name:" + Uri.encode(shop.getAddress()) +
                                "&mode=driving&" +
                                "src=Name|AppName#Intent;" +
                                "scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                    } catch (URISyntaxException e) {
                        ToastUtils2.log("URISyntaxException : " + e.getMessage());
                        e.printStackTrace();
                    }

                    startActivity(intent);
                } else if (ChannelNameProvider.isAppInstalled(MallMapActivity.this, "com.autonavi.minimap")) {
                    intent.setData(Uri.parse("androidamap://route?" +
                            "sourceApplication=softname" +
                            "&slat=" + userLatitude +
                            "&slon=" + userLongitude +
                            "&dlat=" + shop.getLatitude() +
                            "&dlon=" + shop.getLongitude() +
                            "&dname=" + Uri.encode(shop.getAddress()) +
                            "&dev=0" +
                            "&m=0" +
                            "&t=2"));
                    startActivity(intent);
                } else
                    ToastUtils2.showToast(MallMapActivity.this, BusinessResource.StringIds.mall_map_nav_toast);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallMapActivity.this.finish();
            }
        });
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The null check makes setup run once, so a repeated call adds no second marker and starts
        // no second location client.
        if (aMap == null) {
            aMap = mapView.getMap();
            startLocating();
        }
    }

    private void startLocating() {
        shopLatLng = new LatLng(shop.getLatitude(), shop.getLongitude());
        // Anchor 0.5, 0.5 centres the pin icon on the shop coordinates.
        Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(shopLatLng).icon(BitmapDescriptorFactory.fromResource(BusinessResource.DrawableIds.ic_map_pin_blue)));
        marker.showInfoWindow();
        // Zoom level 18 around the shop.
        CameraPosition cameraPosition = new CameraPosition(shopLatLng, 18, 0, 30);
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        //开启定位
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding these lifecycle calls lets the MapView save its state, resume and pause
        // drawing, and release resources.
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        //销毁定位客户端
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        ToastUtils2.log("onLocationChanged aMapLocation : " + aMapLocation);
        // An error code of 0 marks a usable fix; each one overwrites the previous position used
        // for navigation.
        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
            userLatitude = aMapLocation.getLatitude();
            userLongitude = aMapLocation.getLongitude();
            userAddress = aMapLocation.getAddress();
            ToastUtils2.log("onLocationChanged mLocationAddr : " + userAddress);
            ToastUtils2.log("onLocationChanged mLocationLon : " + userLongitude);
            ToastUtils2.log("onLocationChanged mLocationLat : " + userLatitude);
        } else if (null != aMapLocation) {
            ToastUtils2.log("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            if (!errorToastShown) {
                ToastUtils.showToast(this, aMapLocation.getErrorInfo());
                errorToastShown = true;
            }
        }
    }
}
