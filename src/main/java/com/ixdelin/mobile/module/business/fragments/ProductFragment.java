/*
 * Hosts the business home feed: it picks how the toolbar shows location, finds a position or zone,
 * then fills one shared list of areas that ProductAdapter renders and the item decoration reads by
 * position. Loading runs as a chain: checkLocationAndLoad goes through the permission check, AMap
 * locating and loadGeoAreas to onRefresh, which resets paging state and calls loadContent. That
 * loads either visual-config blocks or home and label areas, and can end in loadBottomProducts,
 * which appends a paged product area to the end of the list. Index 1 of the list holds the
 * community pickup area, kept there by updateCommunityArea, the delivery-point dialog and a bus
 * event. Location and zone picks come back through onActivityResult with request codes 20 and 21.
 */
package com.ixdelin.mobile.module.business.fragments;

import io.reactivex.functions.Consumer;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.ChooseCityActivity;
import com.ixdelin.mobile.module.business.activities.PickAddressActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.adapters.DeliveryPointListAdapter;
import com.ixdelin.mobile.module.business.adapters.home.ProductAdapter;
import com.ixdelin.mobile.module.business.api.ApiObserver;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.area.ChooseAreaHolder;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.BusinessEvent;
import com.ixdelin.mobile.module.business.models.CommunityChooseArea;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.models.HomeArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqArea;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiErrorUtil;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.StatusBarUtil;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.MessageBadgeUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.cache.community.CommunityCache;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;
import com.ixdelin.mobile.module.common.widget.ToolbarBgBehavior;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull-to-refresh gesture and each programmatic
 * reload go through the same onRefresh reset.
 */
public class ProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * An empty zone code means the feed follows the device location; a non-empty one, from the
     * arguments or from loadGeoAreas, makes the visual-config and block requests use the zone
     * variants.
     */
    private String zoneCode = "";
    private String zoneName = "";

    /**
     * Static, so the fetched administrative areas are shared by every ProductFragment instance and
     * survive when the parent swaps in a new zone fragment; the city and address pickers receive
     * this list.
     */
    private static ArrayList<GeoArea> geoAreas = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ProductAdapter adapter;
    /**
     * True while a next-page request is meant to append to the existing products;
     * loadBottomProducts checks it to choose between appending and replacing, and clears it in
     * both callbacks.
     */
    private boolean isLoadingMore;
    /**
     * Set when the user scrolls to the bottom after the last page, and cleared again by onRefresh.
     */
    private boolean footerReached;

    /**
     * The single backing list for the adapter and the item decoration; both index into it by
     * adapter position, so any insertion or removal must be followed by notifyDataSetChanged.
     */
    private ArrayList<Area> areas = new ArrayList<>();
    /**
     * Set once a page comes back empty or shorter than 10 items; it stops further bottom loads
     * until onRefresh resets it.
     */
    private boolean noMoreProducts = false;
    /**
     * Offset sent with the next product page request; always the number of products already held,
     * so after pages of 10 and 4 it is 14.
     */
    private int pageOffset;
    /**
     * The product area appended to the end of areas on the first successful page; later pages are
     * merged into its product list instead of adding new areas.
     */
    private ProductArea productArea;

    private View rootView;
    private View toolbarLayout;
    private View toolbarLayout2;
    private TextView titleView;
    private TextView searchEdit;
    private TextView areaTextView;
    private TextView deliverAddressView;
    private View msgLayout;
    private View msgNumView;
    private Button cartCountView;
    private ImageButton cartButton;
    private View locationContainer;
    private View locationArrow;
    private ImageButton searchButton;
    private TextView bgText;
    private ImageView bgImage;
    private View notStoreView;
    private Button storeJoinButton;

    private double latitude;
    private double longitude;
    private String adCode;
    private Address address;


    /**
     * Running total of vertical scroll deltas, reset to 0 by scrollToTop; compared with
     * scrollThreshold to show the back-to-top button.
     */
    private int scrollY;
    private Toolbar toolbar;
    private ImageButton backTopButton;
    private TextView pageView;
    private LinearLayoutManager layoutManager;
    /**
     * Screen height in pixels, set in initBackTopButton; the back-to-top button appears only after
     * scrolling more than one screen.
     */
    private int scrollThreshold;

    private Context context;
    /**
     * Re-reads the cart whenever CartManager reports a change; registered in initViews and removed
     * in onDestroy.
     */
    private CartManager.CartChangeListener cartChangeListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            refreshCartCount();
        }
    };
    private ToolbarAlphaBehavior alphaBehavior;

    private View bannerView;
    private ToolbarBgBehavior bgBehavior;
    private HPVisualConfigBBC visualConfig;
    /**
     * 1 shows a city selector or delivery address driven by geo areas, 2 shows the located
     * delivery address, 3 shows the plain search toolbar; chosen once in initToolbar.
     */
    private int areaMode;
    private boolean freshLeadSupport;
    /**
     * Guards loadBottomProducts against overlapping requests; it is set before the call and
     * cleared at the end of both callbacks.
     */
    private boolean loadingBottom;
    CommonDialog communityDialog;
    /**
     * The community pickup entry kept at index 1 of areas; reused across refreshes by
     * updateCommunityArea and passed to the parent when the zone changes.
     */
    private CommunityChooseArea communityArea;
    /**
     * Set to the first result of loadGeoAreas.
     */
    private GeoArea currentGeoArea;

    /**
     * Creates a fragment with no arguments, so onCreate leaves zoneCode empty and the feed follows
     * the device location.
     */
    public static ProductFragment newInstance() {
        return new ProductFragment();
    }

    /**
     * Creates a fragment for a fixed zone; the code and display name are read back in onCreate
     * under the same keys.
     */
    public static ProductFragment newZoneInstance(String zoneCodeId, String zoneName) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("zoneCodeId", zoneCodeId);
        args.putString("zoneName", zoneName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the zone to empty strings when there are no arguments, so a null zone never reaches
     * TextUtils checks or API calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to "", which keeps the zone fields non-null either way.
        Bundle arg = getArguments();
        if (arg != null) {
            zoneCode = arg.getString("zoneCodeId", "");
            zoneName = arg.getString("zoneName", "");
        } else {
            zoneCode = "";
            zoneName = "";
        }

    }

    /**
     * Reuses rootView when the fragment view is created again, so views, listeners and the first
     * load run only once per fragment instance, while the status bar handling is reapplied on
     * every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        // Read on every view creation because it decides how area mode 1 shows location and how a
        // city pick is handled in onActivityResult.
        freshLeadSupport = context.getResources().getBoolean(R.bool.fresh_lead_support);
        ToastUtils2.log("ProductFragment onCreateView");
        //恢复fake status bar
        if (AppConfigUtil.isAlphaStyle()) {
            removeFakeStatusBar();
        } else {
            addFakeStatusBar();
        }


        // A non-null rootView means the old hierarchy is returned as is, without reloading data.
        if (rootView == null) {
            inflateContentView(inflater, container);
        }
        return rootView;
    }

    /**
     * Chooses the alpha-style or normal layout, wires all views, then starts loading; initViews
     * must run first because the loading chain uses refreshLayout, areaTextView and the adapter.
     */
    private void inflateContentView(LayoutInflater inflater, ViewGroup container) {
        if (AppConfigUtil.isAlphaStyle()) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_product_alpha, container, false);
        } else {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_product, container, false);
        }
        initViews(rootView);
        // Kicks off the chain that ends in onRefresh, either directly or after locating.
        checkLocationAndLoad();
    }


    /**
     * Decides whether the first load has to wait for location. With no zone code it checks the
     * location permissions: if either is granted, or permission was never refused before, it goes
     * through checkLocationPermission; if it was refused, it skips the prompt and loads geo areas
     * in mode 1 or refreshes otherwise. With a zone code it shows the zone name and refreshes at
     * once.
     */
    private void checkLocationAndLoad() {
        // True when no zone code was given, meaning this fragment follows the device location.
        boolean inZone = TextUtils.isEmpty(zoneCode);
        if (inZone) {
            //我的定位
            refreshLayout.setRefreshing(true);
            // Either coarse or fine location is enough to go ahead with locating.
            boolean coarseGranted = new RxPermissions(this).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean fineGranted = new RxPermissions(this).isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
            if (coarseGranted || fineGranted) {
                //定位权限已开通
                checkLocationPermission();
            } else {
                // The local_Authority preference is written true when a permission request is
                // refused; while it is false the request is made again, and once it is true the
                // user is not asked again here.
                if (!PrefUtil.getBoolean(context, "", "local_Authority", false)) {
                    checkLocationPermission();
                } else {
                    // Without location, mode 1 still loads geo areas from the stored or zero
                    // coordinates so a default area can be chosen; the other modes just load the
                    // feed.
                    if (areaMode == 1) {
                        loadGeoAreas();
                    } else {
                        onRefresh();
                    }
                }
            }
        } else {
            //特殊地区
            areaTextView.setText(zoneName);
            onRefresh();
        }
    }

    /**
     * Sets up the toolbar first, because initToolbar fixes areaMode and initRecyclerView reads it
     * for the delivery address setup and the scroll handling.
     */
    private void initViews(View rootView) {
        initToolbar(rootView);
        initRecyclerView(rootView);
        // Registered here and removed only in onDestroy, which pairs with building the views once
        // per instance.
        CartManager.getInstance(context).addCartChangeListener(cartChangeListener);
        AppConfigUtil.loadBackground(bgImage);
    }

    /**
     * In alpha style the toolbar alpha is handed to its coordinator behavior; nothing happens
     * until applyToolbarGradient has set alphaBehavior.
     */
    @Override
    public void refreshToolbarAlpha() {
        super.refreshToolbarAlpha();
        //交给toolbar behavior处理
        if (AppConfigUtil.isAlphaStyle()) {
            if (alphaBehavior != null && toolbar != null) {
                alphaBehavior.updateAlpha(toolbar);
            }
        }
    }


    /**
     * Looks up both toolbar variants, then fixes areaMode: an area mode resource of 1 gives mode
     * 1, otherwise showLocationInProduct with location enabled gives mode 2, and anything else
     * gives mode 3.
     */
    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarLayout = toolbar.findViewById(R.id.toolbar_layout);
        toolbarLayout2 = toolbar.findViewById(R.id.toolbar_layout2);
        deliverAddressView = (TextView) rootView.findViewById(R.id.deliver_address);
        //判断定位模式
        if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
            areaMode = 1;
        } else if (context.getResources().getBoolean(R.bool.showLocationInProduct) && LocationUtils.isLocationEnabled(context)) {
            areaMode = 2;
        } else {
            areaMode = 3;
        }
        applyToolbarMode(areaMode);
    }

    /**
     * Shows one of the two toolbar layouts and binds the shared view fields to the views inside
     * it. Modes 1 and 2 use the second layout, and 3 or any other value uses the first. Called
     * again with 3 by useDefaultArea, which changes the toolbar but leaves the areaMode field as
     * it was.
     */
    private void applyToolbarMode(int mode) {
        switch (mode) {
            case 1:
            case 2:
                //location mode
                toolbarLayout.setVisibility(View.GONE);
                toolbarLayout2.setVisibility(View.VISIBLE);
                // The message views are looked up per layout because each toolbar variant has its
                // own copies with different ids.
                msgLayout = toolbarLayout2.findViewById(R.id.msg_layout2);
                msgNumView = toolbarLayout2.findViewById(R.id.tv_msg_num2);
                initSecondaryToolbar(rootView);
                break;
            case 3:
            default:
                //BBC
                toolbarLayout.setVisibility(View.VISIBLE);
                toolbarLayout2.setVisibility(View.GONE);
                msgLayout = toolbarLayout.findViewById(R.id.msg_layout);
                msgNumView = toolbarLayout.findViewById(R.id.tv_msg_num);
                initSearchBarWithCart(rootView);
                break;
        }
        // Runs after the layout is chosen so the alpha-style gradient and behavior are bound to
        // the final toolbar.
        applyToolbarGradient();

        // The message click first sends logged-out users to login; after that the two integer
        // resources pick the target: business below 1001 opens the message center with the BBC
        // flag true, otherwise support below 1001 opens it with the flag false, and otherwise the
        // notice page opens.
        if (getResources().getBoolean(R.bool.showHomeMessageIcon)) {
            msgLayout.setVisibility(View.VISIBLE);
            msgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().needLogin(context)) {
                        LoginNavigator.navigateToLogin(context);
                    } else {
                        // The target is an implicit intent whose URI is the app_id string followed
                        // by a module path, so the activity is resolved by its intent filter
                        // rather than by class.
                        if (getResources().getInteger(R.integer.business) < 1001) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.center")));
                            intent.putExtra("INTENT_KEY_IS_BBC", true);
                            startActivity(intent);
                        } else if (getResources().getInteger(R.integer.support) < 1001) {
                            //跳转到我关注的消息中心
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.center")));
                            intent.putExtra("INTENT_KEY_IS_BBC", false);
                            startActivity(intent);
                        } else {
                            //跳转到消息通知 消息公告页面
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.notice")));
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }


    /**
     * Only in alpha style: sets a top-to-bottom gradient on the toolbar, makes the status bar
     * transparent over it, and refreshes the toolbar's alpha behavior. onRefresh calls this again
     * so the behavior is refreshed on each reload.
     */
    private void applyToolbarGradient() {
        if (AppConfigUtil.isAlphaStyle()) {
            // The drawable is mutated so changing it cannot affect other users of the same
            // drawable state.
            GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x47000000, 0x00000000});
            bg.mutate();
            toolbar.setBackgroundDrawable(bg);
            int statusbarColor = context.getResources().getColor(R.color.color_primary);
            StatusBarUtil.setStatusBarAlpha(getActivity(), 0, statusbarColor, toolbar);
            // Assumes the toolbar sits in a CoordinatorLayout whose behavior is a
            // ToolbarAlphaBehavior; refreshToolbarAlpha and scrollToTop rely on this field once
            // set.
            alphaBehavior = (ToolbarAlphaBehavior) ((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior();
            alphaBehavior.refresh();
        }
    }

    /**
     * Adds a colored bar of status-bar height above the activity content when the non-alpha style
     * needs one. The decor-id check makes it idempotent across repeated onCreateView calls, and it
     * only acts when the StatusBarUtil status view exists.
     */
    private void addFakeStatusBar() {
        ToastUtils2.log("StatusBar bbc addFakeStatusBar called");
        // getActivity may be null if the fragment is detached, so the whole insertion is skipped
        // in that case.
        if (getActivity() != null
                && getActivity().findViewById(R.id.normal_status_bar_in_decor_id) == null
                && getActivity().findViewById(StatusBarUtil.STATUS_BAR_ID) != null) {
            ToastUtils2.log("StatusBar bbc addFakeStatusBar add");
            View liner = new View(context);
            liner.setId(R.id.normal_status_bar_in_liner_id);
            liner.setBackgroundColor(context.getResources().getColor(R.color.color_primary));
            View decor = new View(context);
            decor.setId(R.id.normal_status_bar_in_decor_id);
            decor.setBackgroundColor(context.getResources().getColor(R.color.color_primary));
            // Both fake bars share these params: full width and the measured status bar height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(context));
            ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
            // A LinearLayout content root gets the liner view as its first child; any other root
            // with margin params is pushed down by a top margin of the same height instead.
            if (viewGroup.getChildAt(0) instanceof LinearLayout) {
                ((LinearLayout) viewGroup.getChildAt(0)).addView(liner, 0, params);
            } else if (viewGroup.getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) viewGroup.getChildAt(0).getLayoutParams()).setMargins(0, StatusBarUtil.getStatusBarHeight(context), 0, 0);
            }
            // The decor view is always added and is the marker removeFakeStatusBar looks for.
            viewGroup.addView(decor, params);
        }
    }

    /**
     * Undoes addFakeStatusBar: it does nothing unless the decor marker exists, then removes it and
     * either the liner view or the top margin, matching how the root was adjusted when it was
     * added.
     */
    private void removeFakeStatusBar() {
        ToastUtils2.log("StatusBar bbc removeFakeStatusBar called");
        if (getActivity() != null) {
            View decor = getActivity().findViewById(R.id.normal_status_bar_in_decor_id);
            if (decor != null) {
                ToastUtils2.log("StatusBar bbc removeFakeStatusBar remove");
                ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
                viewGroup.removeView(decor);
                // Checks the same root type as the add path so the matching adjustment is the one
                // reversed.
                if (viewGroup.getChildAt(0) instanceof LinearLayout) {
                    View liner = getActivity().findViewById(R.id.normal_status_bar_in_liner_id);
                    ((LinearLayout) viewGroup.getChildAt(0)).removeView(liner);
                } else if (viewGroup.getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) viewGroup.getChildAt(0).getLayoutParams()).setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Wires the first toolbar layout used in mode 3: search entry, optional scanner, cart button
     * and the cart badge view that refreshCartCount updates.
     */
    private void initSearchBarWithCart(View rootView) {
        titleView = (TextView) toolbar.findViewById(R.id.title);
        ImageButton bar_sweep_button = (ImageButton) rootView.findViewById(R.id.sweep);
        searchEdit = (TextView) toolbar.findViewById(R.id.search_edit);
        cartButton = (ImageButton) rootView.findViewById(R.id.cart);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search);
        NavBarUtils.setupNavTitle(getActivity(), titleView, R.bool.hidden_nav_title_business,
                R.string.activity_main_tab_business, R.string.activity_main_nav_business);
        // search bar
        if (AppConfigUtil.getSearchStyle() == 1) {
            searchEdit.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        } else {
            searchEdit.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            // The left compound drawable is mutated before tinting so the hint color filter stays
            // on this view only.
            Drawable drawable = searchEdit.getCompoundDrawables()[0];
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            searchEdit.setCompoundDrawables(drawable, null, null, null);
            searchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        }

        // bar tools
        if (!getResources().getBoolean(R.bool.business_behavior_home_scan)) {
            // The scanner button only shows when the home-scan resource is enabled; fromWhere 1 is
            // passed to ScannerActivity as it stands.
            bar_sweep_button.setVisibility(View.GONE);
        } else {
            bar_sweep_button.setVisibility(View.VISIBLE);
            bar_sweep_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ScannerActivity.class);
                    in.putExtra("fromWhere", 1);
                    startActivity(in);
                }
            });
        }
        // Both cart layouts are hidden by the hideHomeCart flag regardless of which toolbar is
        // active.
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });
        // The flag hides the cart layouts from both toolbar variants at once.
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            rootView.findViewById(R.id.cart_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.cart_layout2).setVisibility(View.GONE);
        }
        cartCountView = (Button) rootView.findViewById(R.id.cart_num);
    }

    /**
     * Wires the second toolbar used by modes 1 and 2. It binds the same shared fields as
     * initSearchBarWithCart to the second set of ids, so later code works with either toolbar,
     * then sets up the area selector or delivery-address container by mode.
     */
    private void initSecondaryToolbar(View rootView) {
        areaTextView = (TextView) toolbar.findViewById(R.id.area2);
        locationContainer = rootView.findViewById(R.id.location_container2);

        locationArrow = rootView.findViewById(R.id.location_arrow2);
        titleView = (TextView) toolbar.findViewById(R.id.title2);
        ImageButton bar_sweep_button = (ImageButton) rootView.findViewById(R.id.sweep2);
        searchEdit = (TextView) toolbar.findViewById(R.id.search_edit2);
        cartButton = (ImageButton) rootView.findViewById(R.id.cart2);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search2);
        NavBarUtils.setupNavTitle(getActivity(), titleView, R.bool.hidden_nav_title_business,
                R.string.activity_main_tab_business, R.string.activity_main_nav_business);
        // search bar
        updateSearchBar();


        // bar tools
        if (!getResources().getBoolean(R.bool.business_behavior_home_scan)) {
            bar_sweep_button.setVisibility(View.GONE);
        } else {
            bar_sweep_button.setVisibility(View.VISIBLE);
            bar_sweep_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ScannerActivity.class);
                    in.putExtra("fromWhere", 1);
                    startActivity(in);
                }
            });
        }
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            rootView.findViewById(R.id.cart_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.cart_layout2).setVisibility(View.GONE);
        }
        cartCountView = (Button) rootView.findViewById(R.id.cart_num2);
        // In mode 1 with freshLeadSupport the delivery address replaces the city text, showing the
        // zone name if one was passed in; without it, the city text opens ChooseCityActivity.
        if (areaMode == 1) {
            if (freshLeadSupport) {
                areaTextView.setVisibility(View.GONE);
                locationContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(zoneName)) {
                    deliverAddressView.setText(zoneName);
                }
            } else {
                areaTextView.setVisibility(View.VISIBLE);
                locationContainer.setVisibility(View.GONE);
                areaTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before any geo areas are loaded there is nothing to pick from, so the
                        // click restarts the permission and locating chain; otherwise the shared
                        // list is handed to the picker and the result returns as request code 20.
                        if (geoAreas == null || geoAreas.isEmpty()) {
                            checkLocationPermission();
                        } else {
                            Intent intent = new Intent(context, ChooseCityActivity.class);
                            ChooseCityActivity.setCities(geoAreas);
                            startActivityForResult(intent, 20);
                        }
                    }
                });
            }
        } else if (areaMode == 2) {
            // Mode 2 always uses the location container; its address text is filled by
            // startLocating or by a pick returned with code 21.
            areaTextView.setVisibility(View.GONE);
            locationContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Chooses between a search icon beside the title and a tinted search field, based on the
     * search style. Called again after a visual config loads, since that config can change the
     * style.
     */
    private void updateSearchBar() {
        // search bar
        if (AppConfigUtil.getSearchStyle() == 1) {
            searchEdit.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        } else {
            searchEdit.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            Drawable drawable = searchEdit.getCompoundDrawables()[0];
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            searchEdit.setCompoundDrawables(drawable, null, null, null);
            searchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        }
    }

    /**
     * Updates the cart badge every time the fragment resumes, and registers the message badge
     * callback only when message icons are enabled and the user is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshCartCount();

        if (getResources().getBoolean(R.bool.showHomeMessageIcon)) {
            if (!UserManager.getInstance().needLogin(getActivity())) {
                registerMessageBadge();
            }
        }
    }

    /**
     * The callbacks show or hide the unread-count dot on whichever toolbar variant set msgNumView.
     */
    private void registerMessageBadge() {
        MessageBadgeUtil.register(new MessageBadgeUtil.BadgeCallback() {
            @Override
            public void onShow() {
                msgNumView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHide() {
                msgNumView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds up the quantity of every cart line, not the number of lines. For example, lines of 60
     * and 50 give 110 and show "99+", 3 and 2 show "5", and an empty or null list hides the badge.
     */
    public void refreshCartCount() {
        CartManager manager = CartManager.getInstance(context);
        List<ProductData> data = manager.getProducts();
        int count = 0;
        if (data != null) {
            for (ProductData product : data) {
                count += product.getCount();
            }
        }

        // The bounce animation plays on every refresh with a non-zero count, including onResume.
        if (count == 0) {
            cartCountView.setVisibility(View.GONE);
        } else {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
            if (count > 99) {
                cartCountView.setText("99+");
            } else {
                cartCountView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Binds the background, empty-state and refresh views, then builds the list: item spacing, the
     * adapter over areas, and the scroll listener that drives paging and the back-to-top button.
     * It ends by wiring the banner behavior, back-top button and delivery address click, which
     * need areaMode and the adapter already set.
     */
    private void initRecyclerView(final View rootView) {
        bgImage = (ImageView) rootView.findViewById(R.id.bg_image);
        bgText = (TextView) rootView.findViewById(R.id.bg_text);
        notStoreView = rootView.findViewById(R.id.layout_not_store_view);
        storeJoinButton = (Button) rootView.findViewById(R.id.btn_store_join);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // In alpha style the refresh spinner starts 64dp down and ends at 5/3 of that, so it is
        // not hidden under the transparent toolbar.
        if (AppConfigUtil.isAlphaStyle()) {
            int offset = DensityUtils.dpToPx(context, 64);
            refreshLayout.setProgressViewOffset(false, offset, offset * 5 / 3);
        }
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        if (AppConfigUtil.isAlphaStyle()) {
            int offset = DensityUtils.dpToPx(context, 64);
            refreshLayout.setProgressViewOffset(false, offset, offset * 5 / 3);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Adds the spacing decoration only once, so an existing decoration is not stacked again.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Looks up the area by adapter position, which relies on areas matching the
                    // adapter's items one to one.
                    Area area = areas.get(parent.getChildAdapterPosition(view));
                    outRect.left = 0;
                    // The rules run in order and later ones win: the base gap is the block
                    // spacing, reduced by 3dp for the first item and 6dp for others in layout mode
                    // 2; the first item gets spacing plus 80dp when it sits over the banner; and
                    // top banner or quick menu areas get no gap outside visual-config mode.
                    if (AppConfigUtil.getLayoutMode() == 2) {
                        if (parent.getChildAdapterPosition(view) == 0) {
                            outRect.top = AppConfigUtil.getBlockSpacing(area.getConfig()) - DensityUtils.dpToPx(context, 3);
                        } else {
                            outRect.top = AppConfigUtil.getBlockSpacing(area.getConfig()) - DensityUtils.dpToPx(context, 6);
                        }

                    } else {
                        outRect.top = AppConfigUtil.getBlockSpacing(area.getConfig());
                    }
                    // This 80dp offset leaves room for the banner view behind the first item.
                    if (parent.getChildAdapterPosition(view) == 0 && AppConfigUtil.shouldOffsetFirstItem()) {
                        outRect.top = AppConfigUtil.getBlockSpacing(area.getConfig()) + DensityUtils.dpToPx(context, 80);
                    }
                    outRect.right = 0;
                    outRect.bottom = 0;
                    // Comes last so it overrides the earlier top values for these two legacy area
                    // types.
                    if (!AppConfigUtil.useVisualConfig && ("topBannerResults".equals(area.getRecommendArea()) || "quickMenuResults".equals(area.getRecommendArea()))) {
                        outRect.top = 0;
                    }
                }
            });
        }
        // The layout manager is kept in a field because scrollToTop uses it directly.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new ProductAdapter(context, areas);
        recyclerView.setAdapter(adapter);
        // Tracks scroll distance for the back-to-top button, triggers the next product page at the
        // bottom, and hides the mode-2 delivery address while the list moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is negative when scrolling up, so the sum follows the net offset until
                // scrollToTop resets it.
                scrollY += dy;
                if (scrollY - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);

                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            // canScrollVertically(1) being false means the list is at its bottom; loadingBottom
            // stops a second request while one is running.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && !loadingBottom) {
                    if (!isLoadingMore && !noMoreProducts) {
                        //加载下一页商品数据
                        if (AppConfigUtil.useVisualConfig) {
                            // In visual-config mode a next page loads only if the config allows it
                            // and a first page already created productArea; the legacy path also
                            // shows the refresh spinner.
                            if (AppConfigUtil.shouldLoadMore()) {
                                if (productArea != null) {
                                    isLoadingMore = true;
                                    loadBottomProducts();
                                }
                            }
                        } else {
                            // Setting this before the call makes loadBottomProducts append the new
                            // page to the existing products.
                            isLoadingMore = true;
                            refreshLayout.setRefreshing(true);
                            loadBottomProducts();
                        }

                    } else if (noMoreProducts) {
                        //列表底部
                        footerReached = true;
                        // Once every page is loaded, reaching the bottom changes the footer text,
                        // if the footer is in the view tree.
                        View footerLayout = rootView.findViewById(R.id.load_more_footer);
                        if (footerLayout != null) {
                            ((TextView) footerLayout).setText(R.string.all_already_reach_bottom);
                        }
                    }
                }

                // In mode 2 the address and its arrow show only while the list is idle, and are
                // hidden during drags and flings.
                if (areaMode == 2) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        deliverAddressView.setVisibility(View.VISIBLE);
                        locationArrow.setVisibility(View.VISIBLE);
                    } else {
                        deliverAddressView.setVisibility(View.GONE);
                        locationArrow.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Opens the merchant join screen through an implicit action and URI; any failure to start
        // it is caught and only printed.
        storeJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("ixdelin.action.goto");
                    intent.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.account.merchantsettled")));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // These three run last because they read rootView views and areaMode, which are set by
        // now.
        initBannerBehavior();
        initBackTopButton();
        setupDeliverAddressClick();
    }

    /**
     * Only when the first item is offset over a banner: finds the banner view, takes its
     * coordinator behavior if present, and gives the view to the adapter. Run again after a visual
     * config loads, since the config can switch this on.
     */
    private void initBannerBehavior() {
        if (AppConfigUtil.shouldOffsetFirstItem()) {
            bannerView = rootView.findViewById(R.id.bg_banner);
            if (bannerView != null) {
                bgBehavior = (ToolbarBgBehavior) ((CoordinatorLayout.LayoutParams) bannerView.getLayoutParams()).getBehavior();
            }
            adapter.setBannerView(bannerView);
        }
    }

    /**
     * Hides the page indicator and back-top button at first; they appear only through the scroll
     * listener.
     */
    private void initBackTopButton() {
        // One screen height is the scroll distance after which the back-to-top button shows.
        scrollThreshold = DensityUtils.getScreenHeight(context);
        pageView = (TextView) rootView.findViewById(R.id.page);
        backTopButton = (ImageButton) rootView.findViewById(R.id.back_top);
        pageView.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    /**
     * Jumps straight to the first item, then resets the scroll counter, the toolbar alpha and the
     * banner background so they match the top position.
     */
    private void scrollToTop() {
        scrollY = 0;
        layoutManager.scrollToPosition(0);
        if (AppConfigUtil.isAlphaStyle()) {
            if (alphaBehavior != null && toolbar != null) {
                alphaBehavior.setAlphaByOffset(toolbar, 0);
                alphaBehavior.refresh();
            }
        }
        // Only set up when the first item is offset over a banner.
        if (bgBehavior != null && bannerView != null) {
            bgBehavior.resetBackground(bannerView);
        }
    }

    /**
     * Reloads when the fragment becomes visible with dataLoaded still true but no areas, so an
     * empty feed is fetched again. dataLoaded comes from BaseFragment and onRefresh sets it false.
     */
    @Override
    public void onUserVisibilityChanged(boolean visible) {
        if (visible && dataLoaded && areas.isEmpty()) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Picks the content source by the global visual-config switch; both paths fill areas and can
     * continue into loadBottomProducts.
     */
    private void loadContent() {
        if (AppConfigUtil.useVisualConfig) {
            loadVisualConfig();
        } else {
            loadHomeArea();
        }
    }


    /**
     * Fetches the homepage visual config, the zone-specific one when zoneCode is set. On success
     * it stores the config app-wide, reapplies the background, search bar and banner setup, then
     * loads blocks; with no blocks it shows the background text and either loads products or stops
     * the spinner. On failure it shows a toast and stops the spinner.
     */
    private void loadVisualConfig() {
        //VISUAL CONFIG MODE
        ApiCallbacks.ApiCallback<HPVisualConfigBBC> visualLoader = new ApiCallbacks.ApiCallback<HPVisualConfigBBC>() {
            @Override
            public void onSuccess(HPVisualConfigBBC result) {
                // Must be stored before loadHomeBlocks, which reads visualConfig's blocks.
                visualConfig = result;
                CommonLibApp.getInstance().setHpVisualConfigBBC(visualConfig);
                AppConfigUtil.loadBackground(bgImage);
                updateSearchBar();
                initBannerBehavior();
                // A null or empty block list skips the block request altogether.
                if (result.getBlocks() != null && !result.getBlocks().isEmpty()) {
                    loadHomeBlocks();
                } else {
                    bgText.setVisibility(View.VISIBLE);
                    if (AppConfigUtil.shouldLoadMore()) {
                        loadBottomProducts();
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showToast(context, error);
                refreshLayout.setRefreshing(false);
            }
        };

        // An empty zone code asks for the general config, so after loadGeoAreas sets a zone the
        // zone variant is used.
        if (TextUtils.isEmpty(zoneCode)){
            //不在特殊地区
            CommonApiManager.getInstance().loadHpVisualConfig(visualLoader);
        }else {
            //在特殊地区
            CommonApiManager.getInstance().loadZoneHpVisualConfig(zoneCode,visualLoader);
        }
    }

    /**
     * Turns each config block into one request item and loads all block areas in a single call,
     * then replaces areas with the result. Success and failure end the same way: load products if
     * the config allows, otherwise stop the spinner and show the mode-specific empty view when
     * nothing loaded.
     */
    private void loadHomeBlocks() {
        bgText.setVisibility(View.GONE);
        ArrayList<ReqArea.ReqItem> reqItemList = new ArrayList<>();
        // Type and key are copied from every block; style and panic mode only apply in the cases
        // below.
        for (HPVisualConfigBBC.Block block : visualConfig.getBlocks()) {
            ReqArea.ReqItem item = new ReqArea.ReqItem();
            item.setType(block.getType());
            item.setKey(block.getKey());
            // Type 4 blocks always carry a style: the config's advStyle, or 3 when the block has
            // no config.
            if (block.getType() == 4) {
                item.setStyle(block.getConfig() != null ? block.getConfig().getAdvStyle() : 3);
            }
            // Panic mode is sent only when the config sets it to 1; otherwise the item keeps its
            // default.
            if (block.getConfig() != null && block.getConfig().getPanicMode() == 1) {
                item.setPanicMode(1);
            }
            reqItemList.add(item);
        }

        ReqArea reqArea = new ReqArea();
        reqArea.setRequestList(reqItemList);
        // Uses the app-wide position, set by startLocating or by an address pick, not this
        // fragment's own latitude and longitude fields.
        reqArea.setLatitude(CommonLibApp.getInstance().getLatLng().latitude);
        reqArea.setLongitude(CommonLibApp.getInstance().getLatLng().longitude);
        // A zone code limits the request to that zone's home data.
        if (!TextUtils.isEmpty(zoneCode)) {
            //查询特殊地区首页数据
            reqArea.setZoneCodeId(zoneCode);
        }
        // Results replace the whole list, so any product area from an earlier page is dropped too;
        // onRefresh has already set productArea to null before this runs.
        RxApiManager.getInstance().loadHomeAreas(reqArea, new ApiObserver<List<Area>>() {
            @Override
            public void onSuccess(List<Area> result) {
                ToastUtils2.log("areaList : " + result);
                // Cleared and refilled in one step before the notify so the adapter never sees a
                // half-built list.
                areas.clear();
                areas.addAll(result);
                // Must run after the list is filled because it inserts at index 1 and needs more
                // than one area.
                updateCommunityArea();
                adapter.notifyDataSetChanged();
                // With more loading allowed the spinner and empty views are left to
                // loadBottomProducts, which clears them when it finishes.
                if (AppConfigUtil.shouldLoadMore()) {
                    loadBottomProducts();
                } else {
                    refreshLayout.setRefreshing(false);
                    if (areas.isEmpty()) {
                        if (areaMode == 1) {
                            notStoreView.setVisibility(View.VISIBLE);
                        } else {
                            bgText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the list is emptied so no stale blocks remain beside the error.
                areas.clear();
                showError();
                adapter.notifyDataSetChanged();
                if (AppConfigUtil.shouldLoadMore()) {
                    loadBottomProducts();
                } else {
                    refreshLayout.setRefreshing(false);
                    if (areas.isEmpty()) {
                        if (areaMode == 1) {
                            notStoreView.setVisibility(View.VISIBLE);
                        } else {
                            bgText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * The legacy path: home areas then label areas, always in that order; a failed home request
     * still moves on, passing null.
     */
    private void loadHomeArea() {
        BusinessApiManager.getInstance().loadHomeArea(zoneCode, new ApiCallbacks.ApiCallback<HomeArea>() {
            @Override
            public void onSuccess(HomeArea result) {
                loadLabelAreas(result);
            }

            @Override
            public void onFail(Throwable error) {
                //加载标签区域列表
                loadLabelAreas(null);
            }
        });
    }

    /**
     * Merges label areas into the home areas. If labels came back, they are attached to the home
     * area and its areas are used, or the label area alone when there is no home area. With no
     * labels only the home areas are used. Product loading follows on success and on failure.
     */
    private void loadLabelAreas(final HomeArea homeArea) {
        BusinessApiManager.getInstance().loadLabelArea(zoneCode, new ApiCallbacks.ApiCallback<LabelArea>() {
            @Override
            public void onSuccess(LabelArea result) {
                // A null result, null labels or empty labels all go the no-label branch.
                if (result != null && result.getLabels() != null && !result.getLabels().isEmpty()) {
                    areas.clear();
                    // setLabelsResults comes before getAreas so the returned list includes the
                    // labels.
                    if (homeArea != null) {
                        homeArea.setLabelsResults(result);
                        areas.addAll(homeArea.getAreas());
                    } else {
                        areas.add(result);
                    }
                    updateCommunityArea();
                    adapter.notifyDataSetChanged();
                } else {
                    // With neither labels nor home areas the list stays as onRefresh left it,
                    // empty.
                    if (homeArea != null) {
                        areas.clear();
                        areas.addAll(homeArea.getAreas());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs whatever came back, so the paged products load even when both area requests
                // returned nothing.
                loadBottomProducts();
            }

            @Override
            public void onFail(Throwable error) {
                // On label failure the areas are left untouched and only products are loaded.
                loadBottomProducts();
            }
        });
    }

    /**
     * Loads one page of 10 products from the home_bottom area at pageOffset. The first non-empty
     * page is appended to areas as productArea; later pages are appended to it or replace its
     * list, depending on isLoadingMore. Both callbacks stop the spinner and toggle the empty
     * views.
     */
    private void loadBottomProducts() {
        if (loadingBottom) {
            return;
        }
        // Cleared at the end of both callbacks; a second call made before then returns at once.
        loadingBottom = true;
        //根据地区查询商品
        BusinessApiManager.getInstance().loadProductArea("home_bottom", pageOffset, 10, new ApiCallbacks.ApiCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea result) {
                // An empty or missing page marks the end, without changing areas or the offset.
                if (result != null && result.getProducts() != null && !result.getProducts().isEmpty()) {
                    // The first page adds its area to the end of areas, after all home and
                    // community areas already there.
                    if (productArea == null) {
                        productArea = result;
                        areas.add(productArea);
                        isLoadingMore = false;
                    } else {
                        // Appending keeps earlier pages for a scroll load; otherwise the products
                        // are replaced, which keeps a repeated first-page load from doubling the
                        // list.
                        if (isLoadingMore) {
                            productArea.getProducts().addAll(result.getProducts());
                        } else {
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(result.getProducts());
                        }
                        isLoadingMore = false;
                    }
                    // A page shorter than the requested 10 is taken as the last one; for example,
                    // 7 items sets noMoreProducts.
                    if (result.getProducts().size() < 10) {
                        noMoreProducts = true;
                    }
                    // Derived from the merged list rather than added up, so two pages of 10 give
                    // an offset of 20.
                    pageOffset = productArea.getProducts().size();
                    adapter.notifyDataSetChanged();
                } else {
                    noMoreProducts = true;
                }
                refreshLayout.setRefreshing(false);
                // Mode 1 shows the no-store view when nothing loaded; other modes show the
                // background text instead, and each hides its view once there is content.
                if (1 == areaMode) {
                    if (areas.isEmpty()) {
                        notStoreView.setVisibility(View.VISIBLE);
                    } else {
                        notStoreView.setVisibility(View.GONE);
                    }
                } else {
                    if (areas.isEmpty()) {
                        bgText.setVisibility(View.VISIBLE);
                    } else {
                        bgText.setVisibility(View.GONE);
                    }
                }

                // Released last, after all view updates for this page.
                loadingBottom = false;
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the list is redrawn as it is, the append flag is dropped and an error
                // is shown; the offset is unchanged, so the next bottom scroll asks for the same
                // page.
                adapter.notifyDataSetChanged();
                isLoadingMore = false;
                refreshLayout.setRefreshing(false);
                showError();
                if (1 == areaMode) {
                    if (areas.isEmpty()) {
                        notStoreView.setVisibility(View.VISIBLE);
                    } else {
                        notStoreView.setVisibility(View.GONE);
                    }
                } else {
                    if (areas.isEmpty()) {
                        bgText.setVisibility(View.VISIBLE);
                    } else {
                        bgText.setVisibility(View.GONE);
                    }
                }
                // Released so a later scroll or refresh can try again.
                loadingBottom = false;
            }
        });
    }


    /**
     * Resets all paging state, empties both areas and the product list, refreshes the adapter,
     * then starts loadContent with the spinner on. Location, login events and activity results all
     * reload through here.
     */
    @Override
    public void onRefresh() {
        // Lets onUserVisibilityChanged pick up an empty feed once the BaseFragment flag is set
        // again.
        dataLoaded = false;
        isLoadingMore = false;
        noMoreProducts = false;
        areas.clear();
        bgText.setVisibility(View.GONE);
        pageOffset = 0;
        footerReached = false;
        // The old product list is cleared before the reference is dropped.
        if (productArea != null && productArea.getProducts() != null) {
            productArea.getProducts().clear();
        }
        productArea = null;
        // Cleared together with areas so the adapter keeps no items from the previous load.
        adapter.clearData();
        applyToolbarGradient();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        // Must come last: the loaders depend on pageOffset being 0 and productArea being null.
        loadContent();
    }

    /**
     * Marks the app not visible, and clears the foreground flag in location-driven setups, so the
     * next updateCommunityArea reuses the chosen community instead of fetching points again. Then
     * it requests delivery points with offset 0 and a limit of 1000 as passed.
     */
    private void loadDeliveryPoint() {
        // This flag is what makes later calls of updateCommunityArea take the reuse branch.
        CommonLibApp.getInstance().setAppVisible(false);
        if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1 || context.getResources().getBoolean(R.bool.showLocationInProduct)) {
            if (CommonLibApp.getInstance().isInForeground()) {
                CommonLibApp.getInstance().setInForeground(false);
            }
        }
        // The result goes to deliveryPointCallback, which may open the choice dialog.
        BusinessApiManager.getInstance().loadDeliveryPoints(0, 1000, "", deliveryPointCallback);

    }

    /**
     * A raw callback whose result is cast to the delivery-point response; errors only show a
     * toast.
     */
    ApiCallbacks.ApiCallback<MaxResponse<DeliveryPoint>> deliveryPointCallback = new ApiCallbacks.ApiCallback() {
        @Override
        public void onSuccess(Object result) {
            handleDeliveryPoints((MaxResponse<DeliveryPoint>) result);

        }

        @Override
        public void onFail(Throwable error) {
            ToastUtils2.showToast(context, ApiErrorUtil.getErrorMessage(error));
        }

        // Restores or asks for the community pickup point. It first clears the parent's chosen
        // area, stops if there are no points, and reuses a cached community id that still matches
        // a returned point. Otherwise it clears the cache and opens a dialog: picking a point
        // caches and inserts it, and closing or cancelling inserts an empty point.
        private void handleDeliveryPoints(MaxResponse<DeliveryPoint> response) {
            // The parent is cast to BusinessFragment, so this relies on being hosted inside one.
            if (getParentFragment() != null) {
                ((BusinessFragment) getParentFragment()).setChooseArea(null);
            }

            // A count of zero or less ends here, leaving no community area inserted by this call.
            if (context == null || response == null || response.getCount() <= 0) {
                return;
            }

            // Only a match by object id counts; if the cached id is no longer among the results,
            // the cache is cleared before the dialog opens.
            String communityId = CommunityCache.getInstance(context).getCommunityId();
            if (!TextUtils.isEmpty(communityId)) {
                for (DeliveryPoint deliveryPoint : response.getResults()) {
                    if (deliveryPoint.getObjectId().equals(communityId)) {
                        setCommunityPoint(deliveryPoint);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                // Both the stored JSON and the id are cleared so neither survives alone.
                CommunityCache.getInstance(context).setCommunityJson("");
                CommunityCache.getInstance(context).setCommunityId("");
            }

            // The dialog is 9/10 of the screen width and can be cancelled, which goes through the
            // cancel listener below.
            CommonDialog.LoadingDialogBuilder builder = new CommonDialog.LoadingDialogBuilder(context, R.style.dialog)
                    .setSize(DensityUtils.getScreenWidth(context) * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentView(R.layout.mbusiness_dialog_choose_community)
                    .setCancelable(true)
                    .applyStyle();
            communityDialog = builder.build();
            RecyclerView listView = (RecyclerView) communityDialog.getView(R.id.rv_community);
            listView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter lists exactly the returned points; the choose button and both phone
            // views are the only clickable children.
            final DeliveryPointListAdapter pointAdapter = new DeliveryPointListAdapter(R.layout.mbusiness_item_choose_community, response.getResults());
            pointAdapter.setChoosable(true);
            pointAdapter.addChildClickViewIds(R.id.tv_item_choose_community_choose, R.id.iv_phone_icon, R.id.tv_item_team_phone);
            pointAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int viewId = view.getId();
                    // Choosing stores the point as JSON plus its id, which is the id the next
                    // handleDeliveryPoints call matches against.
                    if (viewId == R.id.tv_item_choose_community_choose) {
                        DeliveryPoint deliveryPoint = pointAdapter.getData().get(position);
                        CommunityCache.getInstance(context).setCommunityJson(CommonLibApp.getInstance().getGson().toJson(deliveryPoint));
                        CommunityCache.getInstance(context).setCommunityId(deliveryPoint.getObjectId());
                        setCommunityPoint(deliveryPoint);
                        ProductFragment.this.adapter.notifyDataSetChanged();
                        communityDialog.dismiss();
                    } else if (viewId == R.id.iv_phone_icon || viewId == R.id.tv_item_team_phone) {
                        final DeliveryPoint deliveryPoint = pointAdapter.getData().get(position);
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + deliveryPoint.getServerPhone()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            listView.setAdapter(pointAdapter);
            adapter.notifyDataSetChanged();
            // Dismissing without a choice still inserts a community area, holding a new empty
            // DeliveryPoint.
            communityDialog.getView(R.id.iv_btn_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeliveryPoint deliveryPoint = new DeliveryPoint();
                    setCommunityPoint(deliveryPoint);
                    ProductFragment.this.adapter.notifyDataSetChanged();
                    communityDialog.dismiss();
                }
            });
            // Back or outside-touch cancel does the same as the dismiss button.
            communityDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DeliveryPoint deliveryPoint = new DeliveryPoint();
                    setCommunityPoint(deliveryPoint);
                    ProductFragment.this.adapter.notifyDataSetChanged();
                }
            });
            // Shown only while the hosting activity is not finishing, since the callback can
            // arrive after it starts closing.
            if (context != null && !((Activity) context).isFinishing()) {
                communityDialog.show();
            }
        }
    };

    /**
     * Keeps the community pickup entry at index 1 when community purchase and leader pickup are
     * both enabled and the feed has more than one area. It either reuses the known community area
     * or asks for delivery points.
     */
    private void updateCommunityArea() {
        if (context.getResources().getBoolean(R.bool.bbc_community_purchase_model) && context.getResources().getBoolean(R.bool.showLeaderTakeAddress) && areas.size() > 1) {
            // Java groups && before ||, so this reads: app not visible, and either the setup is
            // not location-driven or the app is not in the foreground. Example in area mode 1:
            // after a first loadDeliveryPoint sets both flags false, this is true and the cached
            // area is reused; after a city pick sets foreground true, it is false and points are
            // fetched again.
            if (!CommonLibApp.getInstance().isAppVisible() && (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) != 1 && !context.getResources().getBoolean(R.bool.showLocationInProduct) || !CommonLibApp.getInstance().isInForeground())) {
                // Any existing community entry at index 1 is replaced rather than duplicated.
                if (communityArea != null) {
                    if (areas.size() > 1 && areas.get(1) instanceof CommunityChooseArea) {
                        areas.remove(1);
                    }
                    areas.add(1, communityArea);
                } else if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
                    if (getParentFragment() != null) {
                        communityArea = ((BusinessFragment) getParentFragment()).getChooseArea();
                    }
                    if (communityArea != null) {
                        if (areas.size() > 1 && areas.get(1) instanceof CommunityChooseArea) {
                            areas.remove(1);
                        }
                        areas.add(1, communityArea);

                    }
                }
                // Returns here even when no community area was found, so no request is made on
                // this path.
                return;
            }
            //寻找是否已经选择了社团点
            loadDeliveryPoint();

        }
    }

    /**
     * Replaces or inserts the community entry at index 1 and publishes it to ChooseAreaHolder;
     * callers must notify the adapter afterwards. Callers only reach it when areas already has an
     * element at index 0.
     */
    private void setCommunityPoint(DeliveryPoint deliveryPoint) {
        if (areas.size() > 1 && areas.get(1) instanceof CommunityChooseArea) {
            areas.remove(1);
        }
        communityArea = new CommunityChooseArea();
        communityArea.setDeliveryPoint(deliveryPoint);
        communityArea.setRecommendArea("community_choose_area");
        ChooseAreaHolder.getInstance().setChooseArea(communityArea);
        // Index 1 puts the community entry directly after the first area.
        areas.add(1, communityArea);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Removes the cart listener, which pairs with the single registration in initViews for this
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this, the CartManager instance would keep calling into a destroyed fragment.
        CartManager.getInstance(context).removeCartChangeListener(cartChangeListener);

    }

    /**
     * Mode 3 never uses location, so it refreshes straight away. Otherwise it asks for permission:
     * when granted it clears the refusal flag and starts locating; when refused it records the
     * refusal and falls back to geo areas in mode 1 or a plain refresh.
     */
    @SuppressLint("CheckResult")
    private void checkLocationPermission() {
        // Returns early so mode 3 never prompts for permission.
        if (areaMode == 3) {
            onRefresh();
            return;
        }
        PermissionUtils.requestPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                // Clearing local_Authority on a grant means a later loss of permission prompts
                // again in checkLocationAndLoad.
                if (aBoolean) {
                    PrefUtil.putBoolean(context, "", "local_Authority", false);
                    startLocating();

                } else {
                    // Stored so checkLocationAndLoad skips the prompt next time.
                    PrefUtil.putBoolean(context, "", "local_Authority", true);
                    if (areaMode == 1) {
                        loadGeoAreas();
                    } else {
                        onRefresh();
                    }
                }
            }
        });
    }


    /**
     * Requests a single, most recent fix with address details. The listener stops and destroys the
     * client on its first callback, so each call uses one throwaway client. A good fix stores the
     * coordinates app-wide and moves on by mode; any failure updates the location text and still
     * refreshes.
     */
    private void startLocating() {
        AMapLocationClientOption options = new AMapLocationClientOption();
        // One-shot mode makes the listener fire once, which the cleanup in the listener depends
        // on.
        options.setOnceLocation(true);
        options.setOnceLocationLatest(true);
        options.setNeedAddress(true);
        final AMapLocationClient aMapLocationClient = new AMapLocationClient(context);
        aMapLocationClient.setLocationOption(options);
        aMapLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Released before any handling so the client is freed even if later code throws.
                aMapLocationClient.stopLocation();
                aMapLocationClient.onDestroy();
                ToastUtils2.log("locate log bbc product located " + aMapLocation);
                if (null != aMapLocation) {
                    int errorCode = aMapLocation.getErrorCode();
                    // An error code of 0 is AMap's success value; any other code goes to the error
                    // branch with its info.
                    if (errorCode == 0) {
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                        adCode = aMapLocation.getAdCode();
                        LatLng latLng = new LatLng(latitude, longitude);
                        // A clone is stored so the app-wide position does not share this LatLng
                        // instance.
                        CommonLibApp.getInstance().setLatLng(latLng.clone());
                        // Mode 1 does not refresh here: loadGeoAreas refreshes after choosing an
                        // area. The address text is only filled when no zone name was passed in.
                        if (areaMode == 1) {
                            loadGeoAreas();
                            if (freshLeadSupport) {
                                if (TextUtils.isEmpty(zoneName)) {
                                    deliverAddressView.setText(String.format(context.getString(R.string.bbc_main_deliver_address), aMapLocation.getAoiName()));
                                }

                            }
                        } else if (areaMode == 2) {
                            deliverAddressView.setText(String.format(context.getString(R.string.bbc_main_deliver_address), aMapLocation.getAoiName()));
                            onRefresh();
                        } else {
                            onRefresh();
                        }
                    } else {
                        // On a failed fix, mode 1 and mode 2 show a failure text and a toast, and
                        // mode 2 shows a GPS-disabled text instead when GPS is off.
                        ToastUtils2.log("locate log bbc product Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                        if (areaMode == 1) {
                            areaTextView.setText(R.string.mcommon_location_failed);
                            ToastUtils.showToast(getActivity(), aMapLocation.getErrorInfo());
                        } else if (areaMode == 2) {
                            deliverAddressView.setText(R.string.mcommon_locate_fail);
                            ToastUtils.showToast(getActivity(), aMapLocation.getErrorInfo());
                            if (!LocationUtils.isGpsEnabled(context)) {
                                deliverAddressView.setText(R.string.mcommon_locate_not_enalbe);
                            }
                        }
                        // Refreshes even after a failure, so the feed still loads without a
                        // position.
                        onRefresh();
                    }

                } else {
                    // A null location gets the same texts as an error code, without a toast.
                    if (areaMode == 1) {
                        areaTextView.setText(R.string.mcommon_location_failed);
                    } else if (areaMode == 2) {
                        deliverAddressView.setText(R.string.mcommon_locate_fail);
                        if (!LocationUtils.isGpsEnabled(context)) {
                            deliverAddressView.setText(R.string.mcommon_locate_not_enalbe);
                        }
                    }
                    onRefresh();
                }
            }

        });
        aMapLocationClient.startLocation();
    }


    /**
     * Asks for administrative areas around the current coordinates and ad code. On results it
     * caches them in the static list, makes the first one the current zone, and shows its name
     * unless freshLeadSupport is on. With no results or an error it falls back to the plain
     * toolbar. Both outcomes refresh.
     */
    private void loadGeoAreas() {
        //加载行政区划
        BusinessApiManager.getInstance().loadGeoAreas(latitude, longitude, adCode, new ApiCallbacks.ApiCallback<MaxResponse<GeoArea>>() {
            @Override
            public void onSuccess(MaxResponse<GeoArea> result) {
                // Null results, a null list or an empty list all lead to useDefaultArea.
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    geoAreas.clear();
                    geoAreas.addAll(result.getResults());
                    // With freshLeadSupport the delivery address is shown instead, so the city
                    // text is left alone.
                    if (!freshLeadSupport) {
                        areaTextView.setText(geoAreas.get(0).getName());
                    }
                    // From here on zoneCode is non-empty, so loadVisualConfig and loadHomeBlocks
                    // send this zone.
                    zoneCode = geoAreas.get(0).getObjectId();
                    currentGeoArea = geoAreas.get(0);
                    CommonLibApp.getInstance().setZoneId(zoneCode);
                } else {
                    useDefaultArea();
                }
                // Always refreshes after the zone has been chosen, so the feed loads with the new
                // zone code.
                onRefresh();
            }

            @Override
            public void onFail(Throwable error) {
                useDefaultArea();
                onRefresh();
            }
        });
    }


    /**
     * Switches to the mode-3 toolbar and refreshes the cart badge, because that toolbar binds a
     * different cart count view.
     */
    private void useDefaultArea() {
        applyToolbarMode(3);
        refreshCartCount();
    }

    /**
     * Handles the city or address pick (code 20) and the delivery address pick (code 21); results
     * other than OK are ignored. Any open community dialog is dismissed first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves location and zone unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Dismissed so the old community dialog does not stay open over the new location.
        if (communityDialog != null && communityDialog.isShowing()) {
            communityDialog.dismiss();
        }
        switch (requestCode) {
            case 20:
                // With freshLeadSupport, code 20 returns an Address; without it, code 20 returns a
                // GeoArea from ChooseCityActivity.
                if (freshLeadSupport) {
                    //保存该地址
                    address = (Address) data.getSerializableExtra("address");
                    latitude = address.getLatitude();
                    longitude = address.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitude);
                    CommonLibApp.getInstance().setLatLng(latLng.clone());
                    adCode = String.valueOf(address.getZoneCode());
                    deliverAddressView.setText(String.format(context.getString(R.string.bbc_main_deliver_address), address.getBuilding() == null ? address.getStreet() : address.getBuilding()));

                    // The new zone is the app-wide region code when one is set, otherwise the
                    // app-wide zone id.
                    zoneCode = TextUtils.isEmpty(CommonLibApp.getInstance().getRegionCode()) ? CommonLibApp.getInstance().getZoneId() : CommonLibApp.getInstance().getRegionCode();
                    CommonLibApp.getInstance().setInForeground(true);
                    CommonLibApp.getInstance().setZoneId(zoneCode);
                    // The cached visual config is cleared so the new zone fetches its own.
                    CommonLibApp.getInstance().setHpVisualConfigBBC(null);
                    // Both code-20 branches end by asking the parent to replace this fragment with
                    // a zone instance; in area mode 1 the current community area is handed over
                    // first so the new instance can reuse it.
                    BusinessFragment fragment = ((BusinessFragment) getParentFragment());

                    if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
                        fragment.setChooseArea(communityArea);
                    }
                    //替换fragment
                    fragment.replaceChildFragment(zoneCode, String.format(context.getString(R.string.bbc_main_deliver_address), address.getBuilding() == null ? address.getStreet() : address.getBuilding()));
                } else {
                    // Updates coordinates, zone and ad code from the picked area before telling
                    // the parent.
                    GeoArea geoArea = (GeoArea) data.getSerializableExtra("area");
                    latitude = geoArea.getLatitude();
                    longitude = geoArea.getLongitude();
                    zoneCode = geoArea.getObjectId();
                    adCode = geoArea.getZoneCode();
                    areaTextView.setText(geoArea.getName());
                    //如果行政区改变，刷新应用
                    if (zoneCode != null && !CommonLibApp.getInstance().getZoneId().equals(zoneCode)) {
                        // The foreground flag is set only when the picked zone differs from the
                        // app-wide one, which makes the new fragment's updateCommunityArea fetch
                        // delivery points again.
                        CommonLibApp.getInstance().setInForeground(true);
                    }
                    CommonLibApp.getInstance().setZoneId(zoneCode);
                    CommonLibApp.getInstance().setHpVisualConfigBBC(null);
                    BusinessFragment fragment = ((BusinessFragment) getParentFragment());

                    if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
                        fragment.setChooseArea(communityArea);
                    }
                    //替换fragment
                    fragment.replaceChildFragment(zoneCode, geoArea.getName());
                }
                break;
            // A delivery address pick keeps the current zone and only moves the app-wide position,
            // so the feed reloads in place instead of replacing the fragment.
            case 21:
                //选择发货地址
                address = (Address) data.getSerializableExtra("address");
                deliverAddressView.setText(String.format(context.getString(R.string.bbc_main_deliver_address), address.getBuilding() == null ? address.getStreet() : address.getBuilding()));
                latitude = address.getLatitude();
                longitude = address.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                CommonLibApp.getInstance().setLatLng(latLng.clone());
                CommonLibApp.getInstance().setInForeground(true);
                // Marked foreground before refreshing, so updateCommunityArea reloads delivery
                // points for the new address.
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the delivery address tappable in mode 2 with location enabled (address picker, code
     * 21) and in mode 1 with freshLeadSupport (address picker with cities, code 20); other setups
     * hide it.
     */
    private void setupDeliverAddressClick() {
        // Reads areaMode, so this must run after initToolbar.
        if (areaMode == 2 && LocationUtils.isLocationEnabled(context)) {
            deliverAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PickAddressActivity.class);
                    startActivityForResult(intent, 21);
                }
            });
            deliverAddressView.setVisibility(View.VISIBLE);
            // In alpha style the address sits below the status bar plus 55dp, clear of the
            // transparent toolbar.
            if (AppConfigUtil.isAlphaStyle()) {
                ((CoordinatorLayout.LayoutParams) deliverAddressView.getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(context) + DensityUtils.dpToPx(context, 55);
            }
        } else if (areaMode == 1 && freshLeadSupport) {
            deliverAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no geo areas yet, the tap restarts locating instead of opening an empty
                    // picker.
                    if (geoAreas == null || geoAreas.isEmpty()) {
                        checkLocationPermission();
                    } else {
                        Intent intent = new Intent(context, PickAddressActivity.class);
                        PickAddressActivity.setGeoAreas(geoAreas);
                        intent.putExtra("show_city", true);
                        startActivityForResult(intent, 20);
                    }
                }
            });
            deliverAddressView.setVisibility(View.VISIBLE);
            if (AppConfigUtil.isAlphaStyle()) {
                ((CoordinatorLayout.LayoutParams) deliverAddressView.getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(context) + DensityUtils.dpToPx(context, 55);
            }

        } else {
            // The null check covers layouts where the address view is absent.
            if (deliverAddressView != null) {
                deliverAddressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subscribes only while started; sticky events posted while stopped are delivered on the next
     * start.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters before calling super, which pairs with the register in onStart.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sticky and run on the main thread; it refreshes whenever the bus still holds a login event,
     * so a held event triggers a reload on each start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        AMEvent.Logined stickey = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
        if (stickey != null) {
            onRefresh();
        }
    }

    /**
     * Works like the login handler for logout, so the feed reloads for the signed-out state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut event) {
        AMEvent.LoginOut stickey = EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class);
        if (stickey != null) {
            onRefresh();
        }

    }

    /**
     * Not marked MAIN, so it runs on the posting thread. It replaces the community entry at index
     * 1 like setCommunityPoint, then redraws.
     */
    @Subscribe
    public void onCommunityChoosedEvent(BusinessEvent.OnCommunityChoosedEvent event) {
        DebugLog.log("event");
        // Ignored without a point, or when areas has at most one element, since index 1 must
        // already exist.
        if (event == null || event.getDeliveryPoint() == null || areas.size() <= 1) {
            return;
        }
        if (areas.get(1) instanceof CommunityChooseArea) {
            areas.remove(1);
        }
        communityArea = new CommunityChooseArea();
        communityArea.setDeliveryPoint(event.getDeliveryPoint());
        communityArea.setRecommendArea("community_choose_area");
        ChooseAreaHolder.getInstance().setChooseArea(communityArea);
        areas.add(1, communityArea);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGeoareaChanged(GeoArea event) {
    }
}
