/*
 * Shows a full-screen AMap map with three kinds of marker and a straight-line distance line. The
 * rider marker always appears. The receive marker shows the current user's avatar. The shop marker
 * appears only when a shop position was passed in. onCreate reads the positions from the intent
 * and calls initMap, which gets the AMap once and hands off to showRouteOnMap. That method fills
 * in the distance text, adds the rider marker at once, and starts loading the two image markers in
 * the background. The remaining overrides pass each activity lifecycle event on to the MapView.
 */
package com.ixdelin.mobile.module.business.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.utils.BitmapUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader;
import com.ixdelin.mobile.module.common.utils.UserManager;

/**
 * 全屏地图
 *
 */

public class BigMapActivity extends BaseBusinessActivity {

    /**
     * Filled from intent extras in onCreate. showRouteOnMap reads riderPosition and
     * receivePosition without a null check, so both extras must be present. shopPosition may be
     * null, which makes the distance run to the receive position instead.
     */
    private LatLng riderPosition; //骑手位置
    private LatLng receivePosition; //收货位置
    private LatLng shopPosition; //门店位置
    private String shopIconUrl; //门店图标
    private MapView mapView;
    private AMap aMap;
    private TextView distanceView;
    /**
     * Set in showRouteOnMap before addRiderMarker runs, because the rider marker uses it as its
     * title.
     */
    String distanceText;
    /**
     * Holds only the rider position, so the camera is fitted to the rider alone.
     */
    LatLngBounds bounds;
    /**
     * Turns the central angle from the haversine formula into kilometres.
     */
    private static double EARTH_RADIUS_KM = 6378.137;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the translucent status bar flag before setContentView, so the map can draw under
        // the status bar.
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        window.setAttributes(winParams);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_big_map);
        riderPosition = getIntent().getParcelableExtra("intent_key_rider_position");
        receivePosition = getIntent().getParcelableExtra("intent_key_receive_position");
        shopPosition = getIntent().getParcelableExtra("intent_key_shop_position");
        shopIconUrl = getIntent().getStringExtra("intent_key_shop_icon");
        mapView = (MapView) findViewById(BusinessResource.ViewIds.map);
        distanceView = (TextView) findViewById(BusinessResource.ViewIds.distance);
        // The MapView gets its onCreate with the saved state before initMap calls getMap on it.
        mapView.onCreate(savedInstanceState);

        // The close button just finishes the activity and returns to the caller.
        findViewById(BusinessResource.ViewIds.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initMap();
    }

    private void initMap() {
        // The null check means the map settings and markers are set up only once, even if initMap
        // is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            showRouteOnMap();
        }
    }

    private void showRouteOnMap() {
        // With no shop, the text shows the distance from the rider to the receive position.
        // Otherwise it shows the distance from the rider to the shop, using a different string
        // resource.
        if (shopPosition == null) {
            distanceText = String.format(getString(BusinessResource.StringIds.activity_big_map_show_dest_distance), formatDistanceBetween(riderPosition.latitude, riderPosition.longitude, receivePosition.latitude, receivePosition.longitude));
        } else {
            distanceText = String.format(getString(BusinessResource.StringIds.activity_big_map_show_shop_distance), formatDistanceBetween(riderPosition.latitude, riderPosition.longitude, shopPosition.latitude, shopPosition.longitude));
        }
        distanceView.setText(distanceText);

        // The rider marker uses a bundled drawable, so it is added at once. The other two markers
        // wait for image loads.
        addRiderMarker(riderPosition);

        // The current user's avatar becomes the receive marker. If the load returns null, a
        // bundled portrait drawable is used, so that marker is added in either case.
        ImageLoader.getInstance(this).loadBitmap(UserManager.getInstance().getAvatarUrl(this),
                new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap == null) { //确保一定有图片
                            addMarkerWithBitmap(BitmapFactory.decodeResource(getResources(), BusinessResource.DrawableIds.ic_map_portrait), receivePosition);
                        } else {
                            addMarkerWithBitmap(BitmapUtils.createMarkerBitmap(BigMapActivity.this, bitmap), receivePosition);
                        }
                    }
                });

        // The shop icon is loaded only when a shop exists. A null bitmap falls back to a bundled
        // merchant drawable.
        if (shopPosition != null) {
            ImageLoader.getInstance(this).loadBitmap(shopIconUrl,
                    new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap == null) { //确保一定有图片
                                addMarkerWithBitmap(BitmapFactory.decodeResource(getResources(), BusinessResource.DrawableIds.ic_map_merchant), shopPosition);
                            } else {
                                addMarkerWithBitmap(BitmapUtils.createMarkerBitmap(BigMapActivity.this, bitmap), shopPosition);
                            }
                        }
                    });
        }
        // The bounds hold a single point with 5 px of padding, so the receive and shop markers may
        // lie outside the first view.
        bounds = new LatLngBounds.Builder().include(riderPosition).build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
    }

    private void addRiderMarker(LatLng latLng) {
        aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(BusinessResource.DrawableIds.ic_indent_horseman))
                .position(latLng)
                .title(distanceText));
    }

    private void addMarkerWithBitmap(Bitmap bitmap, LatLng latLng) {
        aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(latLng));
    }

    /**
     * Each of these overrides forwards the activity lifecycle to the MapView, so the map's
     * rendering follows the screen's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * Haversine formula: s is the central angle in radians. It is scaled by the radius, rounded to
     * four decimal places of a kilometre, then converted to metres. Example: two points 0.01°
     * apart in latitude give 0.000174533 rad, which is 1.113195 km, rounded to 1.1132 km, then
     * 1113.2 m, which prints through the km branch.
     */
    public String formatDistanceBetween(double lat1, double lng1, double lat2,
                                        double lng2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = Math.round(s * EARTH_RADIUS_KM * 10000) / 10000.0;
        s *= 1000;
        return formatDistance(s);
    }

    /**
     * Only values strictly above 1000 m use the km string, passing distance / 1000 as a double.
     * Otherwise the metre string gets the value truncated by intValue, so 1000.0 shows as 1000 and
     * 523.7 shows as 523.
     */
    public String formatDistance(double distance) {
        if (distance > 1000) {
            return String.format(getString(BusinessResource.StringIds.activity_big_map_show_unit_km), distance / 1000);
        } else {
            return String.format(getString(BusinessResource.StringIds.activity_big_map_show_unit_m), new Double(distance).intValue());
        }
    }

    /**
     * Converts degrees to radians. It gives the same result as Math.toRadians.
     */
    private static double toRadians(double d) {
        return d * Math.PI / 180;
    }
}
