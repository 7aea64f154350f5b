/*
 * Shows a store's location on an embedded AMap map and hands off turn-by-turn navigation to an
 * installed external map app. onCreate reads the launch extras (store name, address, coordinates,
 * title) before building the map, so the marker and camera use the resolved coordinates. A
 * location client started after the marker is placed feeds each successful fix into the origin
 * fields. The toolbar's nav button then builds a route intent from that latest origin to the
 * store. MapView lifecycle calls are forwarded from the matching activity callbacks, and the
 * location client is released in onDestroy.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.amap.api.maps.model.MarkerOptions;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.MipmapResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.utils.ChannelNameProvider;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class MapNaviActivity extends BaseActivity implements AMapLocationListener {

    private TextView nameView;
    private TextView addressView;
    private MapView mapView;
    /**
     * Created in setupMarkerAndLocation and released in onDestroy, where it is also set back to
     * null.
     */
    private AMapLocationClient locationClient;

    private AMap aMap;
    private LatLng storeLatLng;

    /**
     * Latest successful fix from onLocationChanged, used as the navigation origin; these stay 0
     * and null until the first fix arrives.
     */
    private double locationLatitude;
    private double locationLongitude;
    private String locationAddress;

    private String title = "";
    private String storeName = "";
    private String addressDetail = "";
    private boolean showAddress;
    /**
     * Destination coordinates; they may be replaced by the app-wide coordinates when an extra is
     * missing or zero.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.mcommon_activity_map_navi);

        nameView = (TextView) findViewById(IdResources.store_map_name);
        addressView = (TextView) findViewById(IdResources.store_map_address);

        mapView = (MapView)findViewById(IdResources.map2d);
        // MapView needs its lifecycle forwarded; this pairs with the onSaveInstanceState,
        // onResume, onPause and onDestroy overrides below.
        mapView.onCreate(savedInstanceState);

        // Must run before initMap, because the marker and camera use the latitude and longitude
        // resolved here.
        readExtrasAndShowAddress();
        initMap();
    }

    /**
     * The extra keys here must match the ones read in readExtrasAndShowAddress.
     */
    public static void start(Context context, String title, String name, String addressDetail, boolean showAddress, double latitude, double longitude) {
        Intent intent = new Intent(context, MapNaviActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("address_detail", addressDetail);
        intent.putExtra("show_address", showAddress);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.startActivity(intent);
    }


    private void readExtrasAndShowAddress() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The default title applies when the key is absent or its value is null, so start()
            // with a null title still shows the default string.
            title = bundle.getString("title", getString(StringRes.fragment_store_map_nav));
            storeName = bundle.getString("name", "");
            addressDetail = bundle.getString("address_detail", "");
            // getDouble returns 0.0 for a missing key, which the zero check below treats as
            // missing.
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            // 坐标缺失时使用应用记录的位置
            if(latitude == 0 || longitude == 0) {
                latitude = CommonLibApp.getInstance().getLatLng().latitude;
                longitude = CommonLibApp.getInstance().getLatLng().longitude;
            }
            showAddress = bundle.getBoolean("show_address");
        } else {
           title = getString(StringRes.fragment_store_map_nav);
        }

        // Each label shows only when showAddress is true and its text is non-empty; otherwise it
        // is GONE, so no blank row is left.
        if (!TextUtils.isEmpty(storeName) && showAddress) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(storeName);
        } else {
            nameView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(addressDetail) && showAddress) {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(addressDetail);
        } else {
            addressView.setVisibility(View.GONE);
        }

        // Called here because the toolbar title is only known once the extras above have been
        // read.
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        TextView titleText = (TextView) toolbar.findViewById(IdResources.title);
        titleText.setText(title);
        // The nav view opens the external navigation chooser, while the toolbar's navigation icon,
        // set below, closes the screen.
        toolbar.findViewById(IdResources.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigationChooser();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 显示导航地图选择器,如果两者都未安装, 则弹出提示
     */
    private void showNavigationChooser() {
        // Both apps installed shows a chooser, exactly one launches it directly, and neither shows
        // a toast.
        if (ChannelNameProvider.isAppInstalled(this, "com.baidu.BaiduMap")
                && ChannelNameProvider.isAppInstalled(this, "com.autonavi.minimap")) {
            new AlertDialog.Builder(this)
                    .setItems(CommonResources.ArrayResources.nav_map, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index mapping depends on the entry order of the nav_map array:
                            // entry 0 must be the com.baidu.BaiduMap choice.
                            if (which == 0) { //百度
                                navigateWithBaiduMap();
                            } else { //高德
                                navigateWithAmap();
                            }
                        }
                    }).create().show();

        } else if (ChannelNameProvider.isAppInstalled(this, "com.baidu.BaiduMap")) {
            navigateWithBaiduMap();

        } else if (ChannelNameProvider.isAppInstalled(this, "com.autonavi.minimap")) {
            navigateWithAmap();

        } else {
            ToastUtils2.showToast(this, StringRes.fragment_store_map_nav_toast);
        }
    }

    /**
     * 跳转百度地图导航
     */
    private void navigateWithBaiduMap() {
        try {
            // parseUri with flags 0 turns this intent: URI into an Intent that targets the
            // com.baidu.BaiduMap package. The origin is the last fix with its address URL-encoded,
            // and the destination is the store coordinates with addressDetail. The catch covers
            // both a malformed URI and a failing startActivity.
            Intent intent = Intent.parseUri("intent://map/direction?" +
                    "origin=latlng:"
                    + locationLatitude + "," + locationLongitude+ "|" +"name:" + Uri.encode(locationAddress) +
                    "&destination=latlng:"
                    + latitude + "," + longitude+"|name:"+Uri.encode(addressDetail)+    //终点坐标
                    "&mode=driving" +       //导航路线方式
                    "&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",0);
            startActivity(intent); //启动调用
        } catch (Exception e) {
            ToastUtils2.log("URISyntaxException : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 跳转高德地图导航
     */
    private void navigateWithAmap() {
        try {
            Intent intent = new Intent();
            // No package is set, so the system resolves whichever activity handles the androidamap
            // scheme. Origin and destination come from the same fields as the other route intent.
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" +
                    "&slat=" + locationLatitude +
                    "&slon=" + locationLongitude +
                    "&dlat=" + latitude +
                    "&dlon=" + longitude +
                    "&dname=" + Uri.encode(addressDetail) +
                    "&dev=0" +
                    "&m=0" +
                    "&t=2"));

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The null check makes getMap and the marker and location setup run only once, even if
        // initMap is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMarkerAndLocation();
        }
    }

    /**
     * 设置门店标记和地图视角,并开始定位
     */
    private void setupMarkerAndLocation() {
        storeLatLng = new LatLng(latitude, longitude);
        // An anchor of 0.5, 0.5 centres the icon on the store coordinate instead of placing its
        // corner there.
        aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(storeLatLng)
                .icon(BitmapDescriptorFactory.fromResource(MipmapResources.ic_reservation_location))).showInfoWindow();
        // Jumps the camera, without animation, to the store at zoom level 18.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(storeLatLng, 18, 0, 30)));

        // Updates are delivered to this activity's onLocationChanged; no options are set before
        // startLocation, so the client uses its own defaults.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // Releasing the client and nulling it means a later onDestroy will not release it a second
        // time.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Limits location error toasts to one per activity instance, while every failure is still
     * logged.
     */
    private boolean errorShown = false;

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        ToastUtils2.log("onLocationChanged aMapLocation : " + aMapLocation);
        // Error code 0 marks a successful fix, and only then is the origin overwritten, so a later
        // failure keeps the last good origin.
        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
            locationLatitude = aMapLocation.getLatitude();
            locationLongitude = aMapLocation.getLongitude();
            locationAddress = aMapLocation.getAddress();

            ToastUtils2.log("onLocationChanged mLocationAddr : " + locationAddress);
            ToastUtils2.log("onLocationChanged mLocationLon : " + locationLongitude);
            ToastUtils2.log("onLocationChanged mLocationLat : " + locationLatitude);
        } else {
            ToastUtils2.log("location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
            if (!errorShown) {
                ToastUtils.showToast(this, aMapLocation.getErrorInfo());
                errorShown = true;
            }
        }
    }
}
