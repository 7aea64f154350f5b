/*
 * Lets the user switch to a different delivery point, shown as a list of community leaders, after
 * finding where the user is. initViews takes the current DeliveryPoint from the "delivery_point"
 * extra and binds the views. initData shows that point on a card, then asks for location
 * permission. When permission is granted, a one-shot AMap fix fills the address label and calls
 * loadDeliveryPoints, which passes the results to showPoints. Confirming a different point in the
 * list saves it to CommunityCache, posts OnCommunityChoosedEvent on EventBus and closes the
 * screen. The "locate again" link returns a chosen address through onActivityResult, which sets
 * the LatLng and reloads the list.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.DeliveryPointListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.contract.ChooseCommunityContract;
import com.ixdelin.mobile.module.business.models.BusinessEvent;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.base.activity.BaseViewActivity;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.cache.community.CommunityCache;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Its layout comes from getLayoutId and its views are bound in initViews. release tears down the
 * location client that startLocation creates.
 */
public class ChooseCommunityActivity extends BaseViewActivity implements ChooseCommunityContract.View {

    private TextView addressView;
    private ProgressBar progressBar;
    private TextView locateAgainView;
    private LinearLayout locationLayout;
    private RecyclerView recyclerView;
    private DeliveryPointListAdapter adapter;
    // position of the item the confirmation dialog refers to
    private int selectedPosition;
    /**
     * Built the first time a point is tapped and then reused. Its confirm button reads
     * selectedPosition when clicked, not when the dialog is built.
     */
    CommonDialog chooseDialog;
    /**
     * Points to the loading dialog most recently shown by loadDeliveryPoints; each reload replaces
     * it.
     */
    CommonDialog loadingDialog;
    /**
     * Created only once permission is granted, so it stays null if the user denies it.
     */
    private AMapLocationClient locationClient;
    /**
     * Starts as the point passed in the intent. It is replaced when the user confirms a new
     * choice, and the click handler compares against it to reject re-choosing the same point.
     */
    DeliveryPoint deliveryPoint;
    TextView distanceView;
    TextView titleView;
    TextView locationView;

    @Override
    protected int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_activity_choose_community;
    }

    @Override
    protected void initViews() {
        // A missing extra shows a toast and calls finish(). finish() does not return from this
        // method, so the view lookups below still run.
        if (getIntent() != null && getIntent().getSerializableExtra("delivery_point") != null){
            deliveryPoint = (DeliveryPoint) getIntent().getSerializableExtra("delivery_point");
        }else {
            ToastUtils2.showToast(ChooseCommunityActivity.this, "DeliveryPoint can not be null !");
            finish();
        }
        ToastUtils2.logInfo("display");
        distanceView = findViewById(BusinessResource.ViewIds.tv_item_choose_community_distance);
        titleView = findViewById(BusinessResource.ViewIds.tv_item_community_title);
        locationView = findViewById(BusinessResource.ViewIds.tv_item_community_location);
        findViewById(BusinessResource.ViewIds.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addressView = findViewById(BusinessResource.ViewIds.locate_address);
        progressBar = findViewById(BusinessResource.ViewIds.progress_bar);

        locateAgainView = findViewById(BusinessResource.ViewIds.locate_again);
        locateAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 20 is the value onActivityResult checks to recognise the address
                // picker's reply.
                Intent intent = new Intent(ChooseCommunityActivity.this, ChooseAddressActivity.class);
                startActivityForResult(intent, 20);
            }
        });
        locationLayout = findViewById(BusinessResource.ViewIds.layout_location);
        // The location bar is shown only when the area-mode integer is not 1 and
        // showLocationInProduct is false. The same pair of checks decides in startLocation whether
        // the fix is stored in CommonLibApp.
        if (getResources().getInteger(BusinessResource.IntegerIds.business_product_main_show_area_mode) != 1
                && !getResources().getBoolean(BusinessResource.BoolIds.showLocationInProduct)) {
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            locationLayout.setVisibility(View.GONE);
        }
        recyclerView = findViewById(BusinessResource.ViewIds.rv_community);
    }

    @Override
    protected void initData() {
        // The card is filled before the permission request, so the passed-in point shows whatever
        // happens with location.
        updateCurrentPoint();
        requestLocationPermission();
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // A denial only shows a toast: no fix is taken and the list stays empty until an address
        // is picked by hand. The progress bar is hidden only inside the location listener.
        PermissionUtils.requestLocationPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    startLocation();
                } else {
                    ToastUtils2.showToast(ChooseCommunityActivity.this, BusinessResource.StringIds.mcommon_location_failed);
                }
            }
        });
    }

    private void startLocation() {
        // One-shot mode with the latest fix returns a single result. setNeedAddress(true) fills in
        // the AOI and street fields that the listener uses for the label.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(mLocationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                ToastUtils2.logDebug("onLocationChanged : " + aMapLocation);
                if (aMapLocation != null) {
                    // An error code of 0 means the fix succeeded; any other code goes to the else
                    // branch with the SDK's error info.
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();

                        // The nested ifs repeat the visibility rule from initViews, so the fix
                        // becomes the app-wide LatLng only when the location bar is shown.
                        if (getResources().getInteger(BusinessResource.IntegerIds.business_product_main_show_area_mode) != 1)
                            if (!getResources().getBoolean(BusinessResource.BoolIds.showLocationInProduct)) {
                                LatLng latLng = new LatLng(latitude, longitude);
                                CommonLibApp.getInstance().setLatLng(latLng);
                            }

                        // The label prefers the area-of-interest name, then the street, and falls
                        // back to the failure text when both are empty.
                        if (!TextUtils.isEmpty(aMapLocation.getAoiName())) {
                            addressView.setText(aMapLocation.getAoiName());
                        } else if (!TextUtils.isEmpty(aMapLocation.getStreet())) {
                            addressView.setText(aMapLocation.getStreet());
                        } else {
                            addressView.setText(BusinessResource.StringIds.mcommon_locate_fail);
                        }

                        // The list is requested only after a successful fix. A failed fix sets the
                        // label and toasts the error, but loads nothing.
                        loadDeliveryPoints("");
                    } else {
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                        ToastUtils2.logDebug("location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        ToastUtils.show(ChooseCommunityActivity.this, aMapLocation.getErrorInfo());
                        addressView.setText(BusinessResource.StringIds.mcommon_locate_fail);
                    }
                }
                // Runs for every callback, including a null location or an error, so the spinner
                // never stays after the first answer.
                progressBar.setVisibility(View.GONE);
            }
        });
        locationClient.startLocation();
    }


    private void loadDeliveryPoints(String key) {
        // A new loading dialog is built on each call; both the success path and the failure path
        // dismiss this local instance.
        final CommonDialog dialog = new CommonDialog.LoadingDialogBuilder(this).setLayout( BusinessResource.LayoutIds.mcommon_dialog_progress_new).build();
        loadingDialog = dialog;
        dialog.show();
        BusinessApiManager.getInstance().loadDeliveryPoints(0, 1000, "", new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast without a check, so it must be a MaxResponse of
                // DeliveryPoint.
                handleResponse((MaxResponse<DeliveryPoint>) response);
            }

            public void handleResponse(MaxResponse<DeliveryPoint> response) {
                dialog.dismiss();
                // The list is updated only when the count is positive and results are present.
                // Otherwise any earlier list stays on screen and a "no data" toast is shown.
                if (response.getCount() > 0 && response.getResults() != null){
                    showPoints(response.getResults());
                }else {
                    ToastUtils2.showToast(ChooseCommunityActivity.this, "暂无数据！");
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                dialog.dismiss();
                ToastUtils2.showToast(ChooseCommunityActivity.this, ApiErrorUtil.getErrorMessage(throwable));
            }
        });
    }

    private void showPoints(List<DeliveryPoint> datas) {
        // The first call builds the adapter, its listeners and the layout manager. Later calls
        // only swap the data, so each listener is attached once.
        if (adapter == null){
            adapter = new DeliveryPointListAdapter(BusinessResource.LayoutIds.mbusiness_item_choose_community, datas);
            adapter.setChoosable(false);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Items are matched by objectId. Tapping the point that is already current
                    // shows a toast instead of the confirmation dialog.
                    if (deliveryPoint != null && deliveryPoint.getObjectId() != null && deliveryPoint.getObjectId()
                            .equals(ChooseCommunityActivity.this.adapter.getData().get(position).getObjectId())){
                        ToastUtils2.showToast(ChooseCommunityActivity.this, "他已经是您当团长了");
                    }else{
                        // The position is kept in a field because the dialog is built only once.
                        // Its confirm handler must read the latest tap, not the position captured
                        // when the dialog was created.
                        selectedPosition = position;
                        if (chooseDialog == null){
                            // Non-cancelable, so the cancel and confirm buttons are the only ways
                            // to close it.
                            chooseDialog = new CommonDialog
                                    .LoadingDialogBuilder(ChooseCommunityActivity.this)
                                    .setLayout(BusinessResource.LayoutIds.mbusiness_dialog_choose_community_ensure)
                                    .setCancelable(false)
                                    .setOnClickListener(BusinessResource.ViewIds.tv_dialog_remind_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            chooseDialog.dismiss();
                                        }
                                    })
                                    .setOnClickListener(BusinessResource.ViewIds.tv_dialog_remind_sure, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Confirm takes the item at selectedPosition and
                                            // stores both its id and its Gson JSON in
                                            // CommunityCache. It then refreshes the card, posts
                                            // the event and finishes the activity, so listeners
                                            // receive the new point before the screen closes.
                                            deliveryPoint = ChooseCommunityActivity.this.adapter.getData().get(selectedPosition);
                                            CommunityCache.getInstance(ChooseCommunityActivity.this).setCommunityId(deliveryPoint.getObjectId());
                                            CommunityCache.getInstance(ChooseCommunityActivity.this).setCommunityJson(CommonLibApp.getInstance().getGson().toJson(deliveryPoint));
                                            updateCurrentPoint();
                                            EventBus.getDefault().post(new BusinessEvent.OnCommunityChoosedEvent(deliveryPoint));
                                            chooseDialog.dismiss();
                                            finish();
                                        }
                                    }).build();

                        }
                        chooseDialog.show();
                    }
                }
            });
            // Registers the phone icon and phone text as child-click views so that taps on them
            // reach the child listener below.
            adapter.addChildClickViewIds(BusinessResource.ViewIds.iv_phone_icon, BusinessResource.ViewIds.tv_item_team_phone);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int viewId = view.getId();
                    if(viewId == BusinessResource.ViewIds.iv_phone_icon || viewId == BusinessResource.ViewIds.tv_item_team_phone){
                        DeliveryPoint point = ChooseCommunityActivity.this.adapter.getData().get(position);
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in; it does
                            // not place a call. Any exception, for example when nothing can handle
                            // the intent, is caught and logged.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + point.getServerPhone());
                            intent.setData(data);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }else{
            // Clears and refills the adapter's own list, then redraws every row, rather than
            // creating a new adapter.
            adapter.getData().clear();
            adapter.getData().addAll(datas);
            adapter.notifyDataSetChanged();
        }

    }

    private void updateCurrentPoint(){
        // A missing point or a point without an objectId hides the current-point card entirely.
        if (deliveryPoint == null || deliveryPoint.getObjectId() == null){
            findViewById(BusinessResource.ViewIds.card_view_current_point).setVisibility(View.GONE);
        }else{
            // Loads a 50x50 resized member icon into the card with the shared request options from
            // ImageSlideViewerActivity2.
            Glide.with(this)
                    .load(ImageUrlUtils.getResizedUrl(this, deliveryPoint.getMemberIcon(), 50, 50))
                    .apply(ImageSlideViewerActivity2.requestOptions)
                    .into((ImageView) findViewById(BusinessResource.ViewIds.iv_item_community_choose_cover));
            // The point's distance is formatted into the mall-item distance string resource.
            distanceView.setText(String.format(getResources().getString(BusinessResource.StringIds.bbc_main_page_mall_item_distance), deliveryPoint.getDistance()));
            titleView.setText(deliveryPoint.getName());
            locationView.setText(deliveryPoint.getAddress());
        }
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        // The method returns early when the layout has no toolbar. Otherwise setSupportActionBar
        // makes getSupportActionBar return it, so the up button can be enabled.
        if (toolbar == null) return;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void release() {
        // Destroys the AMap client and sets the field to null, so calling this again, or after
        // permission was denied, does nothing.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to request 20 that carries data is handled; cancelling the
        // picker leaves the label and list unchanged.
        if (resultCode == RESULT_OK && requestCode == 20 && data != null) {
            Address address = (Address) data.getSerializableExtra("address");
            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
            CommonLibApp.getInstance().setLatLng(latLng);
            // The label shows the building name, or the street when the building is null,
            // formatted into the deliver-address string.
            addressView.setText(String.format(getString(BusinessResource.StringIds.bbc_main_deliver_address), address.getBuilding() == null ? address.getStreet() : address.getBuilding()));
            // The chosen address replaces the GPS fix as the stored LatLng before the list is
            // fetched again.
            loadDeliveryPoints("");
        }
    }
}
