package com.ixdelin.mobile.module.business.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.DeliverDaySelectAdapter;
import com.ixdelin.mobile.module.business.adapters.DeliverTimeSelectAdapter;
import com.ixdelin.mobile.module.business.adapters.OrderConfirmAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.area.ChooseAreaHolder;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.AddressPrefs;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.utils.CustomFieldHelper;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ViewStyleUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.DistScope;
import com.ixdelin.mobile.module.common.models.Invoice;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.MallScopeBase;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the address row, pay type row, remarks row, receipt row and confirm button in
 * one onClick, dispatching on view id; several other views get their own anonymous listeners
 * instead.
 */
public class OrderConfirmActivity extends BaseBusinessActivity implements View.OnClickListener {

    /**
     * Current receiving address. It is written by applyAddress and the async address loaders, and
     * set back to null when applyAddress finds it outside an electric-fence range. validateOrder,
     * submitOrders and the address-save step on confirm all read it.
     */
    private Address address;
    /**
     * True when at least one product reports isNeedPost. It decides whether a default address is
     * loaded up front, and whether confirm must first save the location-derived address before
     * submitting.
     */
    private boolean needPost;
    private RelativeLayout addressLayout;
    private TextView inputAddressText;
    private TextView nameText;
    private TextView telText;
    private TextView streetText;

    private RelativeLayout payTypeArea;
    private TextView payTypeText;
    private ImageView payTypeArrow;
    private TextView remarksText;
    private View receiptLayout;
    private TextView receiptText;
    private TextView totalPriceText;
    private TextView realPriceText;

    private RecyclerView productRecycler;
    private Button confirmButton;
    private OrderConfirmAdapter orderAdapter;

    /**
     * Products being ordered, sorted by freight id in initOrder. After a successful submit that
     * did not come from a single product, each of them is removed from the cart.
     */
    private ArrayList<ProductData> products;

    /**
     * The adapter's fee requests, one per product group. Code here reads and writes them by the
     * same index as productGroups and orderFee.getItemsResult(), so the three lists are treated as
     * parallel.
     */
    private List<ReqOrderFee> feeList;
    /**
     * Product groups built by the adapter. Each inner list's first product supplies the mall id,
     * post type and scope for that group's order.
     */
    private List<List<ProductData>> productGroups;
    /**
     * Non-null when the screen was opened for one product. It takes priority over the list and the
     * cart, and at submit it stops the cart from being emptied.
     */
    private Serializable singleProduct;
    private String mallId;
    private String freightId;
    /**
     * Address id passed by the caller. When set, loadDefaultAddress uses it in place of the user's
     * default address id.
     */
    private String passedAddressId;
    String storageId;
    /**
     * Gift candidates passed in. submitOrders adds only the checked ones whose mall matches a
     * group and whose bind list contains that group's first product id.
     */
    private ArrayList<Gift.GiftProduct> giftProducts;
    private OrderFee orderFee;
    /**
     * Orders returned by the server for the current submit. submitOrder's callback compares its
     * size with orderCount to tell when every reply is in.
     */
    private ArrayList<Order> orders;
    /**
     * Read from a boolean resource. When true, setupShipping throws away any loaded scope, and
     * orders go to the supply-chain endpoint with the supply-chain flag instead of a mall id.
     */
    private boolean supplyChain = false;
    /**
     * True only for exactly one product with producttype2 equal to 2. It locks the pay type to
     * online, and each order built for it gets sales channel 4 and pay method 4.
     */
    private boolean virtualProduct;

    /**
     * Plain receipt fields in the four-value shape type, heading, content, number. An empty
     * receiptHeading means no receipt is requested.
     */
    private String receiptType;
    private String receiptContent;
    private String receiptHeading;
    private String receiptNumber;
    /**
     * Company invoice fields in the eight-value shape. They are sent only when receiptHeading
     * equals the "need" marker string.
     */
    private String invoiceHead;
    private String invoiceNum;
    private String invoiceAddress;
    private String invoicePhone;
    private String invoiceBank;
    private String invoiceBankNum;

    /**
     * Dialog shown by handleError for one specific error code. It is held in a field so its own
     * buttons can dismiss it.
     */
    private CommonDialog errorDialog;
    /**
     * Set by refreshPayType. The pay type chooser opens only when it is true.
     */
    private boolean payTypeSelectable;
    String payOnLineText;
    String payOnDeliveryText;

    /**
     * Moment the activity object was created. Every day list, slot cut-off, presell window and
     * "today/tomorrow" label is computed from it, so all of them agree even if the screen stays
     * open past midnight.
     */
    private long startTime = System.currentTimeMillis();
    private View deliverTimeLayout;
    private TextView deliverTimeLabel;
    private TextView deliverTimeView;
    private View timeSelectImg;

    /**
     * Delivery points already fetched, keyed by the point id read from AddressPrefs.
     * applyDeliveryPoint reuses them instead of calling the API again.
     */
    private HashMap<String, DeliveryPoint> pointCache = new HashMap<>();
    /**
     * True when any product has product type 1. Together with virtualProduct it decides whether
     * the pay type row can be tapped.
     */
    private boolean hasTypeOneProduct;
    TextView fetchAddressText;
    /**
     * Set by setAddressVisible. When true, the scroll listener keeps the bottom address strip
     * hidden.
     */
    private boolean addressHidden = false;
    private TextView bottomAddressText;
    private View locationAddressDetail;
    private EditText doorNumberEdit;
    private Context context;
    /**
     * Number of fee groups whose express is not -1. It is the count of orders actually sent, and
     * the callback waits for that many replies.
     */
    private int orderCount;
    /**
     * Shipping scope of the mall or freight template, loaded in loadMallScope. It falls back to
     * the first product's scope and is forced to null for supply chain. Its shipping type list
     * holds values 1, 2 and 4.
     */
    private MallScopeBase mallScope;
    /**
     * Set only when a single order was placed. The pay-result branch of onActivityResult (request
     * 40) forwards it to the success screen.
     */
    private Order firstOrder;
    private TextView shopGetTimeView;
    /**
     * Home delivery time picker. It is built once in showDeliverTimeDialog over dayLabels and
     * dayTimeSlots; index i of dayLabels labels the slot list at index i of dayTimeSlots.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog timeDialog;
    private ArrayList<String> dayLabels;
    private ArrayList<List<MallScopeBase.TimeDuration>> dayTimeSlots;
    private DeliverDaySelectAdapter dayAdapter;
    private DeliverTimeSelectAdapter timeAdapter;
    /**
     * Shop self-pickup time picker. It is built once over shopDayLabels and shopDayTimeSlots,
     * filled either by loadShopTimes or by the shop time configs in setupShipping.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog shopTimeDialog;
    private ArrayList<String> shopDayLabels;
    private ArrayList<List<MallScopeBase.TimeDuration>> shopDayTimeSlots;
    private DeliverDaySelectAdapter shopDayAdapter;
    private DeliverTimeSelectAdapter shopTimeAdapter;
    /**
     * Pickup-point time picker. It is built once over pointDates and pointTimeSlots, which
     * applyDeliveryPointTimes clears and refills in place so the bound adapters keep the same list
     * objects.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog pointTimeDialog;
    private ArrayList<String> pointDates;
    private ArrayList<List<MallScopeBase.TimeDuration>> pointTimeSlots;
    private DeliverDaySelectAdapter pointDayAdapter;
    private DeliverTimeSelectAdapter pointTimeAdapter;

    /**
     * Address returned for request code 110. Its building, street and zone code are copied into
     * the form fields and passed to the adapter.
     */
    private Address selectedAddress;
    private EditText streetEdit;
    private TextView buildingText;
    private int zoneCode;
    private CustomFieldHelper customFieldHelper;
    private BusinessShop businessShop;

    /**
     * Date pattern taken from a string resource. It formats the day labels and is used again to
     * parse the text before "(" back into a date, so labels and parser must share this one
     * instance's pattern.
     */
    SimpleDateFormat dateFormat;
    LinearLayout freightLayout;
    RelativeLayout selfFetchLayout;
    TextView expressTypeText;
    /**
     * Default text shown on the shop pickup time row, and the three texts that follow it for the
     * point and delivery rows. Choosing slot 0 of day 0 in the matching dialog puts these strings
     * back on screen.
     */
    String shopGetTimeText;
    String pointTimeText;
    String deliverTimeText;
    private View shopDeliverLine;
    private TextView shopDeliverTitle;
    private View shopGetLine;
    private TextView shopGetTitle;
    private TextView shopGetAddress;
    private View deliverArea;
    private View shopGetArea;
    // 1 送货上门，2 自提点，4 到店自提
    private int shippingType = 0;
    /**
     * Selected day and slot in the delivery picker. The pair 0/0 is the default; on day 0 it is
     * the estimated-time entry whenever that entry is shown, and submitOrders then sends no
     * delivery window.
     */
    private int selectedDayIndex = 0;
    private int selectedTimeIndex = 0;
    private int selectedShopDay = 0;
    private int selectedShopTime = 0;
    /**
     * Selected day and slot in the pickup-point picker. They are reset to 0 whenever the point's
     * time lists are rebuilt or the user switches to self-fetch.
     */
    private int selectedPointDay = 0;
    private int selectedPointTime = 0;

    /**
     * Tinted copy of the "selected" icon used for the agreement checkbox. It is swapped for the
     * plain icon when the box is unchecked.
     */
    private Drawable checkedDrawable;

    private CheckBox agreeCheckbox;
    private EditText shopGetTelEdit;//到店自取手机号
    /**
     * Pickup point currently applied to the first fee request. It comes from the area chosen
     * elsewhere in the app, from AddressPrefs, or from the point picker.
     */
    private DeliveryPoint deliveryPoint;

    /**
     * Location client created only when the address must come from the device position. onDestroy
     * releases it.
     */
    private AMapLocationClient mlocationClient = null;
    //设置定位参数-- 定位选项类
    private AMapLocationClientOption locationOption = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The area views are looked up before initOrder, because setupProductViews and the
        // shipping-tab listeners toggle deliverArea, shopGetArea and addressLayout.
        super.onCreate(savedInstanceState);
        context = this;
        payOnLineText = getString(BusinessResource.StringIds.activity_order_detail_pay_online);
        payOnDeliveryText = getString(BusinessResource.StringIds.activity_order_detail_pay_type_0);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_order_confirm);
        deliverArea = findViewById(BusinessResource.ViewIds.shop_deliver_area);
        shopGetArea = findViewById(BusinessResource.ViewIds.shop_get_area);
        addressLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.address_layout);
        // initOrder either builds the views at once or waits for the scope request; either way
        // setupProductViews runs only after the product list is final.
        initOrder();
    }

    /**
     * Decides which products are ordered and in which order, then routes to scope loading or
     * straight to view setup. It reads intent extras, the supply-chain resource and the cart.
     */
    private void initOrder() {
        supplyChain = context.getResources().getBoolean(BusinessResource.BoolIds.supplyChain);
        passedAddressId = getIntent().getStringExtra("passed_address_id");
        orders = new ArrayList<>();
        mallId = getIntent().getStringExtra("mall_id");
        freightId = getIntent().getStringExtra("freight_id");
        ArrayList<ProductData> productDatas = null;
        // A list extra of an unexpected type is only logged here; productDatas stays null and the
        // next sources are tried.
        try {
            productDatas = (ArrayList<ProductData>) getIntent().getSerializableExtra("intent_key_product_data_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        singleProduct = getIntent().getSerializableExtra("intent_key_product_data");
        giftProducts = (ArrayList<Gift.GiftProduct>) getIntent().getSerializableExtra("gift_date");

        // Source priority is single product, then a non-empty passed list, then the cart. Mall and
        // freight ids missing from the intent are taken from the single product.
        if (singleProduct != null) {
            products = new ArrayList<>();
            products.add((ProductData) singleProduct);
            if (TextUtils.isEmpty(mallId)) {
                mallId = products.get(0).getMallId();
            }
            if (TextUtils.isEmpty(freightId)) {
                freightId = products.get(0).getFreightId();
            }
        } else if (productDatas != null && !productDatas.isEmpty()) {
            products = new ArrayList<>();
            products.addAll(productDatas);
        } else {
            // Cart fallback: only checked, valid items that are not presell are kept. If the cart
            // is empty, the method returns before the toolbar or any view is set up.
            products = (ArrayList<ProductData>) CartManager.getInstance(this).getProducts();
            if (products == null || products.isEmpty()) {
                return;
            }
            ArrayList<ProductData> newProducts = new ArrayList<>();
            for (ProductData data : products) {
                if (data.isChecked() && data.isValid() && !data.isPresell()) {
                    // Null freight ids become "" so that the equals check below and the freight-id
                    // sort cannot throw on them.
                    if (data.getFreightId() == null) {
                        data.setFreightId("");
                    }
                    // With a mall id, the cart is narrowed to items of that mall and freight id
                    // with post type 2. For example, mall "m1" with freight "f1" keeps only m1/f1
                    // items of type 2. Without a mall id, every item of another post type is kept.
                    if (mallId != null) {
                        if (data.getFreightId().equals(freightId) && data.getMallId().equals(mallId) && data.getPostType() == 2) {
                            newProducts.add(data);
                        }
                    } else {
                        if (data.getPostType() != 2) {
                            newProducts.add(data);
                        }
                    }
                }
            }
            products = newProducts;
        }
        // A virtual order means exactly one product; two virtual products do not count.
        virtualProduct = products.size() == 1 && products.get(0).getProducttype2() == 2;
        for (ProductData data : products) {
            if (data.getProductType() == 1) {
                hasTypeOneProduct = true;
                break;
            }
        }
        // Sorting by freight id puts products that share a freight id next to each other before
        // the adapter receives the list.
        Collections.sort(products, new Comparator<ProductData>() {
            @Override
            public int compare(ProductData p1, ProductData p2) {
                return p1.getFreightId().compareTo(p2.getFreightId());
            }
        });

        setupToolbar();

        // Post type 2 orders need the mall or freight scope first, and loadMallScope calls
        // setupProductViews in both its callbacks. Other orders build the views at once, with a
        // null scope.
        if (products.size() > 0 && products.get(0).getPostType() == 2) {
            loadMallScope();
        } else {
            setupProductViews();
        }
    }

    /**
     * Records the choice so the scroll listener respects it, then shows or removes the address
     * row.
     */
    public void setAddressVisible(boolean visible) {
        addressHidden = !visible;
        if (visible) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the address source. With fresh-lead support and a storage id on a post type 2 order,
     * the storage's address is fetched. Otherwise, when current-location addresses are enabled and
     * location services are on, the address is resolved from the last known coordinates.
     */
    private void loadAddress() {
        storageId = products.get(0).getStorageId();
        boolean isStorage = products.get(0).getPostType() == 2;
        if (getResources().getBoolean(BusinessResource.BoolIds.fresh_lead_support) && !TextUtils.isEmpty(storageId) && isStorage) {
            //生鲜设置当前地址
            String userId = UserManager.getInstance().getUserId(this);
            if (userId == null) {
                return;
            }
            // An answer with neither zone address nor id hides the door-number panel and leaves
            // the address unset.
            BusinessApiManager.getInstance().getStorageAddress(userId, storageId, new ApiCallbacks.ApiCallback<Address>() {
                @Override
                public void onSuccess(Address response) {
                    if (TextUtils.isEmpty(response.getZoneAddress()) && TextUtils.isEmpty(response.getId())) {
                        locationAddressDetail.setVisibility(View.GONE);
                    } else {
                        address = response;
                        applyAddress(address);
                    }
                }

                @Override
                public void onFail(Throwable throwable) {

                }
            });
        } else {
            // Without stored coordinates, a location fix is requested; startLocation stores the
            // coordinates and calls this method again, which then takes the lookup branch.
            if (getResources().getBoolean(BusinessResource.BoolIds.current_location_address) && LocationUtils.isLocationEnabled(this)) {
                if (CommonLibApp.getInstance().getLatLng() != null) {
                    CommonApiManager.getInstance().getAddressByLocation(CommonLibApp.getInstance().getLatLng().latitude, CommonLibApp.getInstance().getLatLng().longitude, new ApiCallbacks.ApiCallback<Address>() {
                        @Override
                        public void onSuccess(Address response) {
                            if (!TextUtils.isEmpty(response.getZoneAddress())) {

                                address = response;
                                // No id means the location is not a saved address. The door-number
                                // panel is shown, and the name and phone come from the logged-in
                                // user so the address can be created on confirm.
                                if (TextUtils.isEmpty(response.getId())) {
                                    locationAddressDetail.setVisibility(View.VISIBLE);
                                    address.setName(UserManager.getInstance().getUserName(OrderConfirmActivity.this));
                                    address.setTel(UserManager.getInstance().getValue(OrderConfirmActivity.this, "phone").toString());
                                    address.setLatitude(response.getLatitude());
                                    address.setLongitude(response.getLongitude());
                                } else {
                                    // The location matches a saved address, so loadDefaultAddress
                                    // only re-resolves pickup points for that id; the address
                                    // itself is applied on the next line.
                                    loadDefaultAddress(response.getId());
                                    locationAddressDetail.setVisibility(View.GONE);
                                }
                                applyAddress(address);
                            } else {
                                locationAddressDetail.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }
                    });
                } else {
                    requestLocation();
                }
            }
        }
    }

    /**
     * Asks for location permission. Granted starts a single fix; denied posts a sticky LocateFail
     * event and leaves the address unset.
     */
    @SuppressLint("CheckResult")
    private void requestLocation() {
        PermissionUtils.requestLocationPermission(this, new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                ToastUtils2.log("RxPermissions granted " + granted);
                if (granted) {
                    startLocation();
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new AMEvent.LocateFail());
                }
            }
        });
    }

    /**
     * Configures a one-shot fix that also returns the address text, and starts it. The listener
     * drives the rest of the flow.
     */
    private void startLocation() {
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        mlocationClient.setLocationOption(locationOption);

        //设置定位回调监听
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                ToastUtils2.log("onLocationChanged : " + aMapLocation);
                if (aMapLocation != null) {
                    // A zero error code is the success path: the coordinates are stored app-wide
                    // and loadAddress runs again to look the address up. Any other code shows the
                    // provider's error text in a dialog.
                    if (aMapLocation.getErrorCode() == 0) {
                        double lat = aMapLocation.getLatitude(); //获取纬度
                        double lng = aMapLocation.getLongitude(); //获取经度
                        LatLng currentLang = new LatLng(lat, lng);
                        CommonLibApp.getInstance().setLatLng(currentLang);
                        loadAddress();
                    } else {
                        ToastUtils2.log("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" +
                                aMapLocation.getErrorInfo());
                        ToastUtils.showDialog(OrderConfirmActivity.this, aMapLocation.getErrorInfo(), true);
                    }
                }
            }
        });
        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * Releases the location client, if one was made, before the base class tears the activity
     * down.
     */
    @Override
    protected void onDestroy() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The navigation icon finishes the screen directly, without any confirmation.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.activity_order_confirm_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Binds the header views and the adapter, wires the shipping tabs, pay type, remarks, receipt,
     * custom fields and price rows, then starts the address, receipt and invoice loads. It runs
     * once, after the scope is known or has failed to load.
     */
    private void setupProductViews() {

        // With shop self-pickup (type 4) configured, the shop's address and opening hours are
        // loaded, except for community-group products.
        if (mallScope != null && mallScope.getShippingType().contains(4)) {
            if (products.get(0).isSupportShopCommunityGroupSwitch()) {
                mallScope.getShippingType();
            } else {
                loadBusinessShop();
            }
        }

        productRecycler = ((RecyclerView) findViewById(BusinessResource.ViewIds.order_confirm_product));
        productRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The adapter splits the products into groups and owns the fee requests and order fee that
        // are mirrored below.
        orderAdapter = new OrderConfirmAdapter(this, products, giftProducts);

        View head = findViewById(BusinessResource.ViewIds.head);

        // Two tabs appear only when the scope lists more than one shipping type besides 4. A scope
        // of only [4] goes straight to shop pickup, sets type 4 on the first fee request and
        // refreshes the fee.
        if (mallScope != null && mallScope.getShippingType().contains(4)) {
            if (mallScope.getShippingType().size() != 1) {
                findViewById(BusinessResource.ViewIds.shipping_type_select_area).setVisibility(View.VISIBLE);
                shopDeliverTitle = (TextView) head.findViewById(BusinessResource.ViewIds.shop_deliver_title);
                shopDeliverLine = head.findViewById(BusinessResource.ViewIds.shop_deliver_line);
                shopGetTitle = (TextView) head.findViewById(BusinessResource.ViewIds.shop_get_title);
                shopGetLine = head.findViewById(BusinessResource.ViewIds.shop_get_line);

                shopGetTitle.setText(mallScope.getSelfGetAlias(context));
                // Delivery tab: restores the delivery layout and writes the current shippingType
                // (set by setupShipping or by the express chooser) into the first fee request
                // before recalculating.
                head.findViewById(BusinessResource.ViewIds.shop_deliver_select_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shopDeliverTitle.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_major));
                        shopDeliverLine.setVisibility(View.VISIBLE);
                        shopGetTitle.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_minor));
                        shopGetLine.setVisibility(View.GONE);
                        deliverArea.setVisibility(View.VISIBLE);
                        shopGetArea.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.VISIBLE);
                        orderAdapter.getReqOrderFees().get(0).setShippingType(shippingType);
                        orderAdapter.refreshOrderFee();
                    }
                });
                // Shop pickup tab: hides the address and delivery areas, sets shipping type 4 on
                // the first fee request and recalculates, so fees never include delivery charges
                // for pickup.
                head.findViewById(BusinessResource.ViewIds.shop_get_select_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shopGetTitle.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_major));
                        shopGetLine.setVisibility(View.VISIBLE);
                        shopDeliverTitle.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_minor));
                        shopDeliverLine.setVisibility(View.GONE);
                        deliverArea.setVisibility(View.GONE);
                        shopGetArea.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        orderAdapter.getReqOrderFees().get(0).setShippingType(4);
                        orderAdapter.refreshOrderFee();
                    }
                });
            } else {
                deliverArea.setVisibility(View.GONE);
                shopGetArea.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.GONE);
                orderAdapter.getReqOrderFees().get(0).setShippingType(4);
                orderAdapter.refreshOrderFee();
            }
            checkedDrawable = context.getResources().getDrawable(BusinessResource.DrawableIds.ic_pay_selected);
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same icon resource.
            checkedDrawable.mutate();
            checkedDrawable.setColorFilter(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            shopGetAddress = (TextView) head.findViewById(BusinessResource.ViewIds.shop_get_address);
            agreeCheckbox = (CheckBox) head.findViewById(BusinessResource.ViewIds.agree_checkbox);
            agreeCheckbox.setButtonDrawable(checkedDrawable);
            agreeCheckbox.setChecked(true);
            // The agreement box starts checked. validateOrder refuses to submit shop-pickup orders
            // while it is unchecked.
            agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        compoundButton.setButtonDrawable(checkedDrawable);
                    } else {
                        compoundButton.setButtonDrawable(BusinessResource.DrawableIds.ic_pay_normal);
                    }
                }
            });

            // Opens the agreement as HTML. The title is the scope's agreement alias, or the
            // default string when that alias is empty.
            findViewById(BusinessResource.ViewIds.agree_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RuleActivity.class);
                    intent.putExtra("intent_key_is_html", true);
                    if (TextUtils.isEmpty(mallScope.getGetBySelfFromStoreConfigEntity().getAgreementAlias())) {
                        intent.putExtra("intent_key_title", getString(BusinessResource.StringIds.text_agreement_shop_get_title));
                    } else {
                        intent.putExtra("intent_key_title", mallScope.getGetBySelfFromStoreConfigEntity().getAgreementAlias());
                    }

                    intent.putExtra("intent_key_rule", mallScope.getGetBySelfFromStoreConfigEntity().getAgreement());
                    startActivity(intent);
                }
            });

            // The pickup phone defaults to the logged-in user's stored phone. submitOrders copies
            // the edited value into the order.
            shopGetTelEdit = (EditText) head.findViewById(BusinessResource.ViewIds.shop_get_tel);
            if (!TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
                shopGetTelEdit.setText(UserManager.getInstance().getValue(context, "phone").toString());
            }
            shopGetTimeView = (TextView) head.findViewById(BusinessResource.ViewIds.shop_get_time);
            findViewById(BusinessResource.ViewIds.order_confirm_shop_get_time_layout).setOnClickListener(this);
        }

        // Until an address is applied, only the "input address" prompt shows; applyAddress later
        // swaps in name, phone and street.
        inputAddressText = (TextView) head.findViewById(BusinessResource.ViewIds.order_confirm_input_address);
        nameText = (TextView) head.findViewById(BusinessResource.ViewIds.order_confirm_name);
        telText = (TextView) head.findViewById(BusinessResource.ViewIds.order_confirm_tel);
        streetText = (TextView) head.findViewById(BusinessResource.ViewIds.order_confirm_street);
        addressLayout.setOnClickListener(this);
        inputAddressText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.GONE);
        telText.setVisibility(View.GONE);
        streetText.setVisibility(View.GONE);

        // The activity keeps references to the adapter's fee objects. The fee listener refreshes
        // them, because the adapter may hand back new instances after each recalculation.
        orderFee = orderAdapter.getOrderFee();
        feeList = orderAdapter.getReqOrderFees();
        productGroups = orderAdapter.getProductGroups();

        orderAdapter.setOnFeeChangeListener(new OrderConfirmAdapter.OnFeeChangeListener() {
            @Override
            public void onFeeChanged(OrderFee pOrderFee) {
                orderFee = pOrderFee;
                feeList = orderAdapter.getReqOrderFees();
                refreshPrice();
                refreshPayType();
            }

            // A failed fee calculation puts the error message in the total price text; the real
            // price keeps its last value.
            @Override
            public void onFeeFailed(String pErrorMessage) {
                totalPriceText.setText(pErrorMessage);
            }
        });
        productRecycler.setAdapter(orderAdapter);

        bottomAddressText = (TextView) findViewById(BusinessResource.ViewIds.order_confirm_bottom_address);
        bottomAddressText.setVisibility(View.GONE);
        locationAddressDetail = findViewById(BusinessResource.ViewIds.location_address_detail);
        doorNumberEdit = (EditText) findViewById(BusinessResource.ViewIds.door_number_input);
        productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bottom address strip shows only while the header is scrolled off its top,
                // the address row is not hidden, and an address text exists.
                if (head.getTop() != 0) {
                    if (!addressHidden && !TextUtils.isEmpty(bottomAddressText.getText().toString())) {
                        bottomAddressText.setVisibility(View.VISIBLE);
                    } else {
                        bottomAddressText.setVisibility(View.GONE);
                    }
                } else {
                    bottomAddressText.setVisibility(View.GONE);
                }
            }
        });

        deliverTimeLayout = head.findViewById(BusinessResource.ViewIds.order_confirm_deliver_time_layout);
        deliverTimeLabel = (TextView) head.findViewById(BusinessResource.ViewIds.deliver_time_label);
        deliverTimeView = (TextView) head.findViewById(BusinessResource.ViewIds.deliver_time);
        timeSelectImg = head.findViewById(BusinessResource.ViewIds.time_select_img);

        // Expected-delivery time applies only to post type 2 orders.
        if (products != null && products.size() > 0 && products.get(0).getPostType() != 2) {
            deliverTimeLayout.setVisibility(View.GONE);
        }

        expressTypeText = (TextView) head.findViewById(BusinessResource.ViewIds.express_type);
        freightLayout = (LinearLayout) head.findViewById(BusinessResource.ViewIds.freight_layout);
        selfFetchLayout = (RelativeLayout) head.findViewById(BusinessResource.ViewIds.self_fetch_layout);
        fetchAddressText = (TextView) head.findViewById(BusinessResource.ViewIds.fetch_address);

        payTypeArea = (RelativeLayout) head.findViewById(BusinessResource.ViewIds.order_confirm_pay_type_area);
        payTypeText = (TextView) head.findViewById(BusinessResource.ViewIds.order_confirm_pay_type);
        payTypeArrow = (ImageView) head.findViewById(BusinessResource.ViewIds.iv_pay_type_arrow);

        // Both pay flags off removes the pay row. Otherwise the row is tappable only for orders
        // that are neither virtual nor contain type 1 products. Those two cases are fixed to
        // online pay, and pay type 4 is saved in preferences.
        if (context.getResources().getInteger(BusinessResource.IntegerIds.pay_on_delivery) == 0 &&
                context.getResources().getInteger(BusinessResource.IntegerIds.pay_on_line) == 0) {
            payTypeArea.setVisibility(View.GONE);
        } else if (!virtualProduct && !hasTypeOneProduct) {
            payTypeArrow.setVisibility(View.VISIBLE);
            payTypeArea.setOnClickListener(this);
        } else {
            payTypeArea.setClickable(false);
            payTypeText.setText(getString(BusinessResource.StringIds.activity_order_detail_pay_online));
            PrefUtil.putInt(context, "bbc_product_pay_file", "bbc_pay_type", 4);
            payTypeArrow.setVisibility(View.GONE);
        }
        remarksText = (TextView) head.findViewById(BusinessResource.ViewIds.order_confirm_remarks);
        head.findViewById(BusinessResource.ViewIds.order_confirm_remarks_rl).setOnClickListener(this);
        receiptLayout = head.findViewById(BusinessResource.ViewIds.order_confirm_receipt_rl);
        receiptLayout.setOnClickListener(this);
        receiptText = (TextView) head.findViewById(BusinessResource.ViewIds.order_confirm_receipt);
        totalPriceText = (TextView) findViewById(BusinessResource.ViewIds.order_confirm_price_total);
        realPriceText = (TextView) findViewById(BusinessResource.ViewIds.order_confirm_price_real);
        confirmButton = (Button) findViewById(BusinessResource.ViewIds.order_confirm_btn);
        confirmButton.setOnClickListener(this);
        ViewStyleUtils.tintBackground(this, confirmButton, 132);
        ViewStyleUtils.setRoundCorner(confirmButton);
        // Order-level custom fields are drawn into the header. validateOrder checks them and
        // submitOrders copies their values into every order.
        ArrayList<ProductOrderCustomAttr> customAttrs = CustomAttrUtils.getOrderCustomAttrs(this);
        if (customAttrs != null && customAttrs.size() > 0) {
            customFieldHelper = new CustomFieldHelper(this);
            LinearLayout linearLayout = (LinearLayout) head.findViewById(BusinessResource.ViewIds.ll_custom_field);
            customFieldHelper.addFieldViews(linearLayout, customAttrs, 0, false, false);
        }
        refreshPrice();
        refreshPayType();

        // needPost decides the default-address path. With current-location addresses enabled, a
        // delivery order relies on loadAddress alone. A non-delivery order hides the address row
        // but still resolves the default address, so pickup points can be looked up.
        needPost = false;
        for (ProductData data : products) {
            if (data.isNeedPost()) {
                needPost = true;
                break;
            }
        }
        if (needPost) {//商品需要配送
            if (!getResources().getBoolean(BusinessResource.BoolIds.current_location_address)) {
                loadDefaultAddress(null);
            }
        } else {
            addressLayout.setVisibility(View.GONE);
            loadDefaultAddress(null);
        }

        // loadAddress runs in every case. Its location or storage answer may replace an address
        // already applied by loadDefaultAddress.
        loadAddress();

        loadReceiptStatus();

        loadInvoice();
    }

    /**
     * Prefills the receipt with the user's saved invoice. A failure, or a null invoice, leaves the
     * receipt hint in place.
     */
    private void loadInvoice() {
        CommonApiManager.getInstance().getInvoice("bbc", UserManager.getInstance().getUserId(this), new ApiCallbacks.ApiCallback<Invoice>() {
            @Override
            public void onSuccess(Invoice invoice) {
                if (invoice != null) {
                    // A VAT invoice (2) takes the 8-field company shape, with the "need" marker at
                    // index 7 that makes submitOrders send the company fields; a plain one the
                    // 4-field shape ReceiptActivity hands back: type, heading, content, number.
                    String[] receipt = invoice.invoice == 2 ? new String[]{
                            invoice.invoiceHead,
                            invoice.invoiceNum,
                            invoice.invoiceCompanyRegisteAddress,
                            invoice.invoiceCompanyRegistePhone,
                            invoice.invoiceCompanyBank,
                            invoice.invoiceCompanyBankNum,
                            invoice.invoiceContent,
                            getString(BusinessResource.StringIds.pro_activity_receipt_add_need)
                    } : new String[]{invoice.invoiceType, invoice.invoiceHead, invoice.invoiceContent, invoice.invoiceNum};
                    // applyReceipt tells the two shapes apart by array length: more than seven
                    // values is the company shape, at most four is the plain shape.
                    applyReceipt(receipt);
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }


    /**
     * An empty freight id loads the mall scope; otherwise the freight template's scope is loaded.
     * Both callbacks run setupProductViews before setupShipping, because setupShipping reads
     * feeList, selfFetchLayout and the time views that setupProductViews creates.
     */
    private void loadMallScope() {
        if (TextUtils.isEmpty(freightId)) {
            BusinessApiManager.getInstance().getMallScope(mallId, new ApiCallbacks.ApiCallback<MallScope>() {
                @Override
                public void onSuccess(MallScope response) {
                    mallScope = response;
                    mallScope.setMallCommunity(products.get(0).isSupportShopCommunityGroupSwitch());
                    setupProductViews();
                    setupShipping();
                }

                // On failure the scope stays null, and setupShipping falls back to the first
                // product's own scope unless supply chain is on.
                @Override
                public void onFail(Throwable throwable) {
                    setupProductViews();
                    setupShipping();
                }
            });
        } else {
            BusinessApiManager.getInstance().getFreightScope(freightId, new ApiCallbacks.ApiCallback<MallScopeBase>() {
                @Override
                public void onSuccess(MallScopeBase response) {
                    mallScope = response;
                    mallScope.setMallCommunity(products.get(0).isSupportShopCommunityGroupSwitch());
                    setupProductViews();
                    setupShipping();
                }

                @Override
                public void onFail(Throwable throwable) {
                    setupProductViews();
                    setupShipping();
                }
            });
        }

    }

    /**
     * Fetches the shop of the first product's mall to show its address and opening hours for shop
     * pickup.
     */
    private void loadBusinessShop() {
        BusinessApiManager.getInstance().getBusinessShop(products.get(0).getMallId(), new ApiCallbacks.ApiCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop response) {
                businessShop = response;
                // Underscores are removed from the shop address before it is shown.
                shopGetAddress.setText(businessShop.getAddress().replaceAll("_", ""));
                // Shop hours become pickup slots only for time type 1. setupShipping makes the
                // same call when the shop is already loaded, and loadShopTimes builds its lists
                // only while shopDayLabels is null, so whichever call comes second only refreshes
                // the label.
                if (mallScope != null && mallScope.getShippingType().contains(4) && mallScope.getGetBySelfFromStoreConfigEntity() != null && mallScope.getGetBySelfFromStoreConfigEntity().getTimeType() == 1) {
                    loadShopTimes();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showError(context, throwable);
            }
        });
    }

    /**
     * Shows the estimated delivery moment, startTime plus the given minutes. Example: 10:30 plus
     * 90 minutes gives 12:00 and falls on today's day of month, so the pattern with HH:mm is used.
     * 23:00 plus 120 minutes lands on another day, so only the date is shown.
     */
    private void updateDeliverTime(long deliveryTime) {
        if (mallScope.getDeliveryTime() == null || mallScope.getDeliveryTime().isEmpty()) {
            timeSelectImg.setVisibility(View.INVISIBLE);
        }

        SimpleDateFormat timeFormat;
        // Minutes are converted to milliseconds with long arithmetic, so large values cannot
        // overflow int.
        Date date = new Date(startTime + deliveryTime * 60L * 1000L);
        if (date.getDate() != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            timeFormat = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type));
        } else {
            timeFormat = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type).concat(" HH:mm"));
        }

        String deliverTime = timeFormat.format(startTime + deliveryTime * 60L * 1000L);
        deliverTimeView.setVisibility(View.VISIBLE);
        deliverTimeText = String.format(context.getString(BusinessResource.StringIds.bbc_activity_order_confirm_deliver_time), deliverTime);
        deliverTimeView.setText(deliverTimeText);
    }

    /**
     * Decides how the order ships, shows the self-fetch and freight rows, and builds the delivery,
     * shop-pickup and point-pickup time lists. It relies on setupProductViews having run first.
     */
    private void setupShipping() {
        // Supply chain ignores any loaded scope, so the block below is skipped and the time rows
        // are hidden.
        if (supplyChain) {
            mallScope = null;
        }
        // A missing scope on a normal order is replaced with the first product's own scope, tagged
        // with its community flag. The shipping UI is not set up in this branch.
        if (mallScope == null) {
            if (!supplyChain) {
                mallScope = products.get(0).getMallScope();
                mallScope.setMallCommunity(products.get(0).isSupportShopCommunityGroupSwitch());
            }
        } else {
            //显示物流或自提
            if (feeList.get(0).getExpress() == 5 ||
                    (feeList.get(0).getExpress() == 3 &&
                            mallScope.getShippingType() != null && mallScope.getShippingType().contains(2) &&
                            (mallScope.getShippingType().size() == 1 || (mallScope.getShippingType().size() == 2 && mallScope.getShippingType().contains(4)))) || products.get(0).isSupportShopCommunityGroupSwitch()) {
                // Reached when the first fee request's express is 5; or express is 3 with shipping
                // types [2] or [2,4]; or the first product uses the community-group switch. Types
                // [1,2] with express 3 do not qualify.
                selfFetchLayout.setVisibility(View.VISIBLE);
                // A point chosen earlier for the same mall wins. Otherwise the point saved for
                // this address and mall in AddressPrefs is fetched, and its reply overwrites the
                // name set a few lines below.
                if (ChooseAreaHolder.getInstance().getChooseArea() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId().equals(products.get(0).getMallId())) {

                    deliveryPoint = ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint();
                    feeList.get(0).setDeliveryPointId(deliveryPoint.getObjectId());
                    feeList.get(0).setDeliveryPointName(deliveryPoint.getName());
                    fetchAddressText.setText(deliveryPoint.getName());
                    orderAdapter.refreshOrderFee();

                } else {
                    if (address != null && !TextUtils.isEmpty(address.getId())) {
                        String pointId = AddressPrefs.getDeliveryPointId(context, address.getId(), products.get(0).getMallId());
                        if (!TextUtils.isEmpty(pointId)) {
                            BusinessApiManager.getInstance().getDeliveryPoint(pointId, new ApiCallbacks.ApiCallback<DeliveryPoint>() {
                                @Override
                                public void onSuccess(DeliveryPoint point) {
                                    if (point != null) {
                                        deliveryPoint = point;
                                        feeList.get(0).setDeliveryPointId(point.getObjectId());
                                        feeList.get(0).setDeliveryPointName(point.getName());
                                        fetchAddressText.setText(point.getName());
                                        orderAdapter.refreshOrderFee();
                                    }
                                }

                                @Override
                                public void onFail(Throwable throwable) {

                                }
                            });
                        }

                    }
                }

                // Shows whatever point name the first fee request holds now; an async point reply
                // replaces it when it arrives.
                fetchAddressText.setText(feeList.get(0).getDeliveryPointName());
            } else {
                selfFetchLayout.setVisibility(View.GONE);
            }
            // Opens the point picker for the first group with the address coordinates (0.0 when
            // there is no address). Request code 31 returns the choice to onActivityResult.
            selfFetchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DeliveryPointActivity.class);
                    intent.putExtra("address_id", address != null ? address.getId() : "");
                    intent.putExtra("intent_key_latitude", address != null ? address.getLatitude() : 0.0);
                    intent.putExtra("intent_key_longitude", address != null ? address.getLongitude() : 0.0);
                    intent.putExtra("position", 0);
                    intent.putExtra("mall_id", productGroups.get(0).get(0).getMallId());
                    intent.putExtra("selected_id", feeList.get(0).getDeliveryPointId());
                    startActivityForResult(intent, 31);
                }
            });
            // The express arrow is hidden unless both delivery (1) and pickup (2) are offered,
            // which is the only case where the chooser below is attached.
            freightLayout.findViewById(BusinessResource.ViewIds.express_select).setVisibility(View.INVISIBLE);
            if (mallScope.getShippingType().contains(1) && mallScope.getShippingType().contains(2)) {

                freightLayout.findViewById(BusinessResource.ViewIds.express_select).setVisibility(View.VISIBLE);
                freightLayout.setVisibility(View.VISIBLE);
                // An express value of -1 on the first fee request is shown in red.
                if (feeList.get(0).getExpress() == -1) {
                    expressTypeText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.red));
                } else {
                    expressTypeText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                }
                expressTypeText.setText(mallScope.getDeliverGoodsAlias(context));
                shippingType = 1;

                // Opens a two-item chooser, delivery alias then pickup alias. It preselects the
                // row whose text matches the current label, with no preselection for a text that
                // matches neither.
                freightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String[] items = {mallScope.getDeliverGoodsAlias(context), mallScope.getPickUpAlias(context)};
                        int checkedItems = -1;
                        String currentType = expressTypeText.getText().toString();
                        if (!TextUtils.isEmpty(currentType) && !mallScope.getDeliverGoodsAlias(context).equals(currentType)) {
                            if (mallScope.getPickUpAlias(context).equals(currentType)) {
                                checkedItems = 1;
                            }
                        } else {
                            checkedItems = 0;
                        }
                        new androidx.appcompat.app.AlertDialog.Builder(context, BusinessResource.style.AppCompatAlertDialogStyle)
                                .setTitle(BusinessResource.StringIds.activity_order_confirm_shipped_dialog_title)
                                .setSingleChoiceItems(items, checkedItems, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        expressTypeText.setText(items[i]);
                                        // Pickup: shows the point row and relabels the time row.
                                        // When the scope's pickup type is 2, the time row switches
                                        // to the point picker; point slots are computed only if
                                        // none exist yet and the known point is the one on screen,
                                        // otherwise the saved point text is restored.
                                        if (i == 1) { // 自提
                                            shippingType = 2;
                                            selfFetchLayout.setVisibility(View.VISIBLE);
                                            deliverTimeLabel.setText(BusinessResource.StringIds.bbc_activity_order_confirm_self_fetch);
                                            if (mallScope.getPickUpType() == 2) {
                                                deliverTimeView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showPointTimeDialog();
                                                    }
                                                });
                                                if (deliveryPoint != null && pointDates == null && deliveryPoint.getName().equals(fetchAddressText.getText().toString())) {
                                                    applyDeliveryPointTimes(deliveryPoint);
                                                } else {
                                                    deliverTimeView.setText(pointTimeText);
                                                }
                                                // Switching mode resets the point selection to day
                                                // 0, slot 0 and moves existing picker adapters back
                                                // to it.
                                                selectedPointDay = 0;
                                                selectedPointTime = 0;
                                                if (pointDayAdapter != null) {
                                                    pointDayAdapter.select(selectedPointDay);
                                                }

                                                if (pointTimeAdapter != null) {
                                                    pointTimeAdapter.select(selectedPointDay, selectedPointTime);
                                                }
                                            }
                                        } else { // 送货上门

                                            // Delivery: hides the point row and, for pickup type
                                            // 2, puts back the delivery picker, its default text
                                            // and a 0/0 selection.
                                            shippingType = 1;
                                            selfFetchLayout.setVisibility(View.GONE);
                                            deliverTimeLabel.setText(BusinessResource.StringIds.bbc_activity_order_confirm_deliver);
                                            if (mallScope.getPickUpType() == 2) {
                                                deliverTimeView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showDeliverTimeDialog();
                                                    }
                                                });
                                                deliverTimeView.setText(deliverTimeText);
                                                selectedDayIndex = 0;
                                                selectedTimeIndex = 0;
                                                if (dayAdapter != null) {
                                                    dayAdapter.select(selectedDayIndex);
                                                }
                                                if (timeAdapter != null) {
                                                    timeAdapter.select(selectedDayIndex, selectedTimeIndex);
                                                }
                                            }
                                        }
                                        // Community-group orders keep the point row visible
                                        // whichever mode was picked.
                                        if (products.get(0).isSupportShopCommunityGroupSwitch()) {
                                            selfFetchLayout.setVisibility(View.VISIBLE);
                                        }
                                        // The first fee request gets the chosen mode; then fees
                                        // and list items are recalculated so the prices match it.
                                        if (shippingType == 2) {
                                            orderAdapter.getReqOrderFees().get(0).setShippingType(2);
                                        } else {
                                            orderAdapter.getReqOrderFees().get(0).setShippingType(1);
                                        }
                                        orderAdapter.refreshOrderFee();
                                        orderAdapter.refreshItems();
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(context.getString(BusinessResource.StringIds.receipt_dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            } else if (mallScope.getShippingType().contains(1) || mallScope.getShippingType().size() == 0) {
                // Delivery is the mode when type 1 is listed or the list is empty, with no
                // chooser.
                freightLayout.setVisibility(View.VISIBLE);
                expressTypeText.setText(mallScope.getDeliverGoodsAlias(context));
                deliverTimeLabel.setText(BusinessResource.StringIds.bbc_activity_order_confirm_deliver);
                shippingType = 1;

            } else if (mallScope.getShippingType().contains(2)) {

                // A scope offering only pickup among 1 and 2 fixes the mode to 2.
                freightLayout.setVisibility(View.VISIBLE);
                expressTypeText.setText(mallScope.getPickUpAlias(context));
                deliverTimeLabel.setText(BusinessResource.StringIds.bbc_activity_order_confirm_self_fetch);
                shippingType = 2;
            }

        }


        // Without a scope there are no time lists to build, so the time row is hidden and the
        // method ends.
        if (mallScope == null) {
            deliverTimeLayout.setVisibility(View.GONE);
            return;
        }

        // The estimate line is shown unless the scope hides it.
        if (!mallScope.isHideExpectedDeliveryTime()) {
            updateDeliverTime(mallScope.getExpectedDeliveryTime());
        }

        // All day lists start from startTime, so labels and cut-offs do not drift while the screen
        // is open.
        long currentTime = startTime;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // This field is reused by every parser of day labels, so it must be set before any picker
        // or submit path parses them.
        dateFormat = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type));
        // Delivery days are built only when delivery times are configured and the scope is not
        // shop-pickup only.
        if ((mallScope.getShippingType().size() != 1 || !mallScope.getShippingType().contains(4)) && mallScope.getDeliveryTime() != null && !mallScope.getDeliveryTime().isEmpty()) {
            String mEstimateDeliverTime = timeFormat.format(currentTime + mallScope.getExpectedDeliveryTime() * 60L * 1000L);
            // Built only once; later calls reuse the lists that the delivery picker's adapters are
            // already bound to.
            if (dayLabels == null) {
                dayLabels = new ArrayList<>();
                dayTimeSlots = new ArrayList<>();
                //今天是星期几（1~7，7 为星期日）
                int todayOfWeek;
                Date dateNow = new Date(currentTime);
                // Whole days added by the expected delivery time. Example: at 22:00 (79200 s) with
                // 180 minutes (10800 s), 90000 / 86400 = 1, so the list starts tomorrow.
                long days = (dateNow.getHours() * 3600 + dateNow.getMinutes() * 60 + dateNow.getSeconds() + mallScope.getExpectedDeliveryTime() * 60L) / 86400L;
                currentTime += days * 60 * 60 * 24 * 1000;
                // getDay counts 0 for Sunday up to 6; adding the offset and mapping 0 to 7 gives
                // the 1 to 7 scale of the configs. Saturday (6) plus one day gives 7 % 7 = 0,
                // which becomes 7.
                todayOfWeek = (dateNow.getDay() + (int) days) % 7;
                if (todayOfWeek == 0) {
                    todayOfWeek = 7;
                }

                String deliverDate;
                Date deliverDateObj = new Date(currentTime);

                String[] weekArray = getResources().getStringArray(BusinessResource.ArrayIds.week);
                // Looks at seven consecutive days, one label per day that has a matching config.
                for (int i = 0; i < 7; ++i) {
                    boolean isAvailableDay = false;
                    // The first config whose weekday list contains the day is used, and the break
                    // at the end of the match stops the search.
                    for (int j = 0; j < mallScope.getDeliveryTime().size(); ++j) {
                        if (mallScope.getDeliveryTime().get(j).getWeekday().contains(todayOfWeek)) {

                            List<MallScopeBase.TimeDuration> periods = new ArrayList<>();
                            if (i == 0) { //当前商圈的时间段 和设置的那天期望收货时间比较
                                for (int k = 0; k < mallScope.getDeliveryTime().get(j).getTime().size(); k++) {
                                    // Slots are in seconds of the day. Example: 10:00 plus 30
                                    // minutes is 37800 s, so a slot ending at 36000 is dropped,
                                    // and slots from the first one ending after 37800 onwards are
                                    // kept.
                                    if ((deliverDateObj.getHours() * 3600 + deliverDateObj.getMinutes() * 60 + deliverDateObj.getSeconds() + mallScope.getExpectedDeliveryTime() * 60L) % 86400L < mallScope.getDeliveryTime().get(j).getTime().get(k).getEndTime()) {
                                        List<MallScopeBase.TimeDuration> tempPeriods = mallScope.getDeliveryTime().get(j).getTime().subList(k, mallScope.getDeliveryTime().get(j).getTime().size());
                                        periods.addAll(tempPeriods);
                                        break;
                                    }
                                }
                            } else {
                                periods.addAll(mallScope.getDeliveryTime().get(j).getTime());
                            }
                            // On the first day the estimate entry is placed at index 0. That is
                            // why day 0, slot 0 means "as soon as estimated", and submitOrders
                            // sends no delivery window for it.
                            if (i == 0 && !mallScope.isHideExpectedDeliveryTime()) {
                                MallScopeBase.TimeDuration timeDuration;
                                timeDuration = mallScope.new TimeDuration();
                                timeDuration.setRemark(String.format(context.getString(BusinessResource.StringIds.bbc_activity_order_confirm_deliver_time), mEstimateDeliverTime));
                                periods.add(0, timeDuration);
                            }

                            // With the estimate hidden, a day whose slots are all in the past is
                            // left out; otherwise every matched day is listed.
                            if (mallScope.isHideExpectedDeliveryTime()) {
                                if (mallScope.isHideExpectedDeliveryTime() && periods.size() == 0) {
                                    isAvailableDay = false;
                                } else {
                                    isAvailableDay = true;
                                }
                            } else {
                                isAvailableDay = true;
                            }

                            if (isAvailableDay) {
                                // Labels read as date, then the weekday in brackets.
                                // weekArray[(day + 6) % 7] maps day 1 to index 0 and day 7 to
                                // index 6. Code elsewhere cuts the label at "(" to get the date
                                // back.
                                deliverDate = dateFormat.format(deliverDateObj).concat("(").concat(weekArray[(todayOfWeek + 7 - 1) % 7]).concat(")");
                                dayLabels.add(deliverDate);

                                dayTimeSlots.add(periods);
                            }
                            break;
                        } else {
                            // When no config matches the first day and the estimate is shown, the
                            // day is still listed, holding only the estimate entry.
                            if (i == 0 && j == mallScope.getDeliveryTime().size() - 1 && !mallScope.isHideExpectedDeliveryTime()) {
                                deliverDate = dateFormat.format(deliverDateObj).concat("(").concat(weekArray[(todayOfWeek + 7 - 1) % 7]).concat(")");
                                dayLabels.add(deliverDate);
                                List<MallScopeBase.TimeDuration> periods = new ArrayList<>();
                                MallScopeBase.TimeDuration timeDuration = mallScope.new TimeDuration();
                                timeDuration.setRemark(String.format(context.getString(BusinessResource.StringIds.bbc_activity_order_confirm_deliver_time), mEstimateDeliverTime));
                                periods.add(timeDuration);
                                dayTimeSlots.add(periods);
                            }
                        }
                    }

                    // Advances the weekday in 1 to 7 form, wrapping 7 back to 1.
                    todayOfWeek += 1;
                    todayOfWeek = todayOfWeek % 7;
                    if (todayOfWeek == 0) {
                        todayOfWeek = 7;
                    }

                    // Moves the label date forward by exactly 24 hours of milliseconds.
                    currentTime += 24 * 60 * 60 * 1000;
                    deliverDateObj = new Date(currentTime);
                }
            }
            // With the estimate hidden there is no estimate entry, so the default text is built
            // from the first day's date and its first slot.
            if (mallScope.isHideExpectedDeliveryTime()) {
                if (dayLabels.size() > 0) {
                    deliverTimeText = dayLabels.get(selectedDayIndex).substring(0, dayLabels.get(selectedDayIndex).indexOf("("));
                    long startTime = dayTimeSlots.get(0).get(0).getStartTime();
                    long startHour = startTime / 3600;
                    long startMinute = (startTime % 3600) / 60;

                    long endTime = dayTimeSlots.get(0).get(0).getEndTime();
                    long endHour = endTime / 3600;
                    long endMinute = (endTime % 3600) / 60;
                    // Seconds of the day are printed as zero-padded HH:mm. For example, 32400 to
                    // 41400 gives "09:00 - 11:30".
                    String defaultTime = (startHour < 10 ? "0" + startHour : startHour) + ":" + (startMinute < 10 ? "0" + startMinute : startMinute) + " - " + (endHour < 10 ? "0" + endHour : endHour) + ":" + (endMinute < 10 ? "0" + endMinute : endMinute);
                    deliverTimeText = deliverTimeText.concat(" ").concat(defaultTime);


                    // When point pickup owns the time row (pickup type 2 and shippingType 2), the
                    // delivery text is stored but not shown.
                    if (!(mallScope.getPickUpType() == 2 && shippingType == 2)) {
                        deliverTimeView.setText(deliverTimeText);
                    }
                } else {
                    // No available day yields the "no time selected" text.
                    deliverTimeText = getString(BusinessResource.StringIds.no_select_time);
                    if (!(mallScope.getPickUpType() == 2 && shippingType == 2)) {
                        deliverTimeView.setText(deliverTimeText);
                    }
                }
            }
            deliverTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDeliverTimeDialog();
                }
            });
            // The arrow is hidden when no day could be listed; showDeliverTimeDialog returns
            // without opening for an empty list.
            if (dayLabels.size() == 0) {
                timeSelectImg.setVisibility(View.INVISIBLE);
            }
        }

        // currentTime is reset so the shop pickup days also count from startTime.
        currentTime = startTime;
        // Shop pickup times come from the shop's opening hours for time type 1 (only once the shop
        // is loaded) or from the configured weekday slots for time type 2.
        if (mallScope.getShippingType().contains(4) && mallScope.getGetBySelfFromStoreConfigEntity() != null) {
            if (mallScope.getGetBySelfFromStoreConfigEntity().getTimeType() == 1) {
                if (businessShop != null) {
                    loadShopTimes();
                }
            } else if (mallScope.getGetBySelfFromStoreConfigEntity().getTimeType() == 2) {
                // Same day walk as for delivery, but the offset is the preparation time in minutes
                // and only days with remaining slots are kept.
                if (mallScope.getGetBySelfFromStoreConfigEntity().getTimeConfigs() != null && !mallScope.getGetBySelfFromStoreConfigEntity().getTimeConfigs().isEmpty()) {
                    int prepareTime = mallScope.getGetBySelfFromStoreConfigEntity().getPrepareTimeMin();
                    if (shopDayLabels == null) {
                        shopDayLabels = new ArrayList<>();
                        shopDayTimeSlots = new ArrayList<>();
                        int todayOfWeek;
                        Date dateNow = new Date(currentTime);
                        // Example: at 23:50 with 20 minutes of preparation, 87000 / 86400 = 1, so
                        // the first listed day is tomorrow.
                        long days = (dateNow.getHours() * 3600 + dateNow.getMinutes() * 60 + dateNow.getSeconds() + mallScope.getGetBySelfFromStoreConfigEntity().getPrepareTimeMin() * 60) / 86400;
                        currentTime += days * 60 * 60 * 24 * 1000;
                        todayOfWeek = dateNow.getDay() + (int) days;
                        if (todayOfWeek == 0) {
                            todayOfWeek = 7;
                        }
                        Date deliverDateObj = new Date(currentTime);

                        String deliverDate;
                        String[] weekArray = getResources().getStringArray(BusinessResource.ArrayIds.week);
                        List<MallScopeBase.DayTime> daytimes = mallScope.getGetBySelfFromStoreConfigEntity().getTimeConfigs();
                        for (int i = 0; i < 7; ++i) {
                            for (int j = 0; j < daytimes.size(); ++j) {
                                if (daytimes.get(j).getWeekday().contains(todayOfWeek)) {

                                    List<MallScopeBase.TimeDuration> periods = new ArrayList<>();
                                    if (i == 0) { //当天只保留备货完成后的时间段
                                        for (int k = 0; k < daytimes.get(j).getTime().size(); k++) {
                                            // Example: at 11:00 with 30 minutes of preparation
                                            // (41400 s), a slot ending at 41400 is dropped and a
                                            // slot ending at 43200 is kept.
                                            if ((deliverDateObj.getHours() * 3600 + deliverDateObj.getMinutes() * 60 + deliverDateObj.getSeconds() + prepareTime * 60) % 86400 < daytimes.get(j).getTime().get(k).getEndTime()) {
                                                List<MallScopeBase.TimeDuration> tempPeriods = daytimes.get(j).getTime().subList(k, daytimes.get(j).getTime().size());
                                                periods.addAll(tempPeriods);
                                                break;
                                            }
                                        }
                                    } else {
                                        periods.addAll(daytimes.get(j).getTime());
                                    }

                                    // Days with no remaining slot get no label, so labels and slot
                                    // lists keep the same length.
                                    if (periods.size() != 0) {
                                        deliverDate = dateFormat.format(deliverDateObj).concat("(").concat(weekArray[(todayOfWeek + 7 - 1) % 7]).concat(")");
                                        shopDayLabels.add(deliverDate);

                                        shopDayTimeSlots.add(periods);
                                    }

                                    break;
                                }
                            }
                            todayOfWeek += 1;
                            todayOfWeek = todayOfWeek % 7;
                            if (todayOfWeek == 0) {
                                todayOfWeek = 7;
                            }

                            currentTime += 24 * 60 * 60 * 1000;
                            deliverDateObj = new Date(currentTime);
                        }
                    }
                    // The default text is the first day's date plus its first slot range, using
                    // the same HH:mm formatting as delivery.
                    shopGetTimeText = shopDayLabels.get(0).substring(0, shopDayLabels.get(0).indexOf("("));
                    long startTime = shopDayTimeSlots.get(0).get(0).getStartTime();
                    long startHour = startTime / 3600;
                    long startMinute = (startTime % 3600) / 60;

                    long endTime = shopDayTimeSlots.get(0).get(0).getEndTime();
                    long endHour = endTime / 3600;
                    long endMinute = (endTime % 3600) / 60;
                    String defaultTime = (startHour < 10 ? "0" + startHour : startHour) + ":" + (startMinute < 10 ? "0" + startMinute : startMinute) + " - " + (endHour < 10 ? "0" + endHour : endHour) + ":" + (endMinute < 10 ? "0" + endMinute : endMinute);
                    shopGetTimeText = shopGetTimeText.concat(" ").concat(defaultTime);

                    shopGetTimeView.setText(shopGetTimeText);
                    // Tapping the shop pickup time row opens the shop picker over these lists.
                    findViewById(BusinessResource.ViewIds.order_confirm_shop_get_time_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            showShopTimeDialog();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds shop pickup times from the shop's opening hours. Ready time is now plus preparation,
     * and slots run every 15 minutes until closing. The result is one day labelled today or
     * tomorrow, whose slots carry only an HH:mm remark.
     */
    private void loadShopTimes() {
        int prepareTime = mallScope.getGetBySelfFromStoreConfigEntity().getPrepareTimeMin();
        // Opening spans are sorted by their own ordering. A shop without spans gets a single
        // all-day span so slots can still be listed.
        if (businessShop.getOpenCloseTimeConfigs() != null && businessShop.getOpenCloseTimeConfigs().size() != 0) {
            Collections.sort(businessShop.getOpenCloseTimeConfigs());
        } else {
            ArrayList<BusinessShop.OpenCloseTime> openCloseTimes = new ArrayList<>();
            BusinessShop.OpenCloseTime openCloseTime = businessShop.new OpenCloseTime();
            openCloseTime.setStartTime("00:00");
            openCloseTime.setEndTime("23:59");
            openCloseTimes.add(openCloseTime);
            businessShop.setOpenCloseTimeConfigs(openCloseTimes);
        }
        int configsSize = businessShop.getOpenCloseTimeConfigs().size();

        // Built only once; later calls skip to refreshing the shown text.
        if (shopDayLabels == null) {
            shopDayLabels = new ArrayList<>();
            shopDayTimeSlots = new ArrayList<>();
            int todayOfWeek;
            Date dateNow = new Date(startTime);
            // 备货完成时间向上取整到 5 分钟
            int prepareTimeSec = (dateNow.getHours() * 3600 + dateNow.getMinutes() * 60 + dateNow.getSeconds() + prepareTime * 60 + 299) / 300 * 300;
            // A ready time past midnight gives a day offset of 1 or more.
            int dayOffset = prepareTimeSec / 86400;
            long days = dayOffset;

            // Opening times are integers in HHMM form. The last span's end marks today's closing,
            // and 1830 becomes 18*3600 + 30*60 = 66600 s.
            int todayEndTime = businessShop.getOpenCloseTimeConfigs().get(configsSize - 1).getEndTime();
            // Ready after today's closing moves pickup to tomorrow.
            if (days == 0 && prepareTimeSec > todayEndTime / 100 * 3600 + todayEndTime % 100 * 60) {
                days = 1;
            }

            // When moved because of closing time, tomorrow starts from 0 so the first span's
            // opening is used. When moved by crossing midnight, only the part past midnight is
            // kept.
            if (days == 1) {
                if (dayOffset == 0) {
                    prepareTimeSec = 0;
                } else {
                    prepareTimeSec = prepareTimeSec % 86400;
                }
            }

            // Weekday of the pickup day, with Sunday mapped to 7.
            todayOfWeek = dateNow.getDay() + (int) days;
            if (days > 0) {
                new Date(startTime + 3600L * days * 24000L);
            }
            if (todayOfWeek == 0) {
                todayOfWeek = 7;
            }

            String shopGetDate;
            String[] weekArray = getResources().getStringArray(BusinessResource.ArrayIds.week);
            List<MallScopeBase.TimeDuration> times = new ArrayList<>();
            // Each span is filled from the later of ready time and opening until closing. The
            // running time carries into later spans, so a span that closed before the ready time
            // adds nothing.
            for (int i = 0; i < businessShop.getOpenCloseTimeConfigs().size(); i++) {

                int startTimeToMin = businessShop.getOpenCloseTimeConfigs().get(i).getStartTime();
                int startTimeToSec = startTimeToMin / 100 * 3600 + startTimeToMin % 100 * 60;

                int endTimeToMin = businessShop.getOpenCloseTimeConfigs().get(i).getEndTime();
                int endTimeToSec = endTimeToMin / 100 * 3600 + endTimeToMin % 100 * 60;

                if (prepareTimeSec <= endTimeToSec) {
                    if (prepareTimeSec <= startTimeToSec)
                        prepareTimeSec = startTimeToSec;

                    // 每 15 分钟一个可选时间点
                    for (; prepareTimeSec < endTimeToSec; prepareTimeSec += 15 * 60) {
                        // Example: ready 10:40 in a 10:00 to 12:00 span gives 10:40, 10:55, 11:10,
                        // 11:25, 11:40 and 11:55.
                        MallScopeBase.TimeDuration timeDuration = mallScope.new TimeDuration();
                        int hours = prepareTimeSec / 3600;
                        int minutes = prepareTimeSec % 3600 / 60;
                        timeDuration.setRemark((hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes));
                        times.add(timeDuration);
                    }
                }
            }
            // The day is listed only when at least one slot was produced. Its label is the today
            // or tomorrow string with the weekday in brackets.
            if (times.size() != 0) {
                if (days == 0) {
                    shopGetDate = getString(BusinessResource.StringIds.activity_distribute_time_today).concat("(")
                            .concat(weekArray[(todayOfWeek + 7 - 1) % 7]).concat(")");
                    shopDayLabels.add(shopGetDate);
                } else if (days == 1) {
                    shopGetDate = getString(BusinessResource.StringIds.activity_distribute_time_tomorrow).concat("(")
                            .concat(weekArray[(todayOfWeek + 7 - 1) % 7]).concat(")");
                    shopDayLabels.add(shopGetDate);
                }
                // These slots carry only an HH:mm remark with no start or end seconds; later code
                // uses the non-empty remark to send a single pickup moment.
                shopDayTimeSlots.add(times);
            }
        }
        // Shows the selected day's label before "(" with the first slot's time.
        if (shopDayLabels.size() > 0) {
            String shopGetDate = shopDayLabels.get(selectedShopDay).substring(0, shopDayLabels.get(selectedShopDay).indexOf("("));
            shopGetTimeView.setText(shopGetDate.concat(" ").concat(shopDayTimeSlots.get(0).get(0).getRemark()));
        }
        findViewById(BusinessResource.ViewIds.order_confirm_shop_get_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShopTimeDialog();
            }
        });


    }

    /**
     * Shows the receipt row only when the server setting's show flag is 1; a null setting or a
     * failed request hides it.
     */
    private void loadReceiptStatus() {
        BusinessApiManager.getInstance().getReceiptSetting(new ApiCallbacks.ApiCallback<Receipt>() {
            @Override
            public void onSuccess(Receipt status) {
                if (status != null && status.getShow() == 1) {
                    receiptLayout.setVisibility(View.VISIBLE);
                } else {
                    receiptLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                receiptLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resolves which saved address to use and applies its pickup points. Priority is the passed
     * address id, then the user's default, then the last address used for an order.
     */
    private void loadDefaultAddress(final String areaId) {
        final String userId = UserManager.getInstance().getUserId(this);
        String addrId = UserManager.getInstance().getDefaultAddressId(this);
        if (!TextUtils.isEmpty(passedAddressId)) {
            addrId = passedAddressId;
        }
        if (TextUtils.isEmpty(addrId)) {
            addrId = AddressPrefs.getLastAddressId(this.context);
        }

        ToastUtils2.log("initDefaultAddress userId / addrId : " + userId + " / " + addrId);
        final String pointId;
        // Point lookup uses the given id when it differs from the chosen address id, otherwise the
        // address id itself.
        if (areaId == null) {
            pointId = addrId;
        } else if (areaId.equals(addrId)) {
            pointId = addrId;
        } else {
            pointId = areaId;
        }

        // Points are applied before the address request returns, since they depend only on the id.
        applyDeliveryPoint(pointId);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(addrId)) {
            // Only a call without an id fetches the address itself; callers that pass an id have
            // already applied an address.
            if (areaId == null) {
                CommonApiManager.getInstance().getAddress(userId, addrId, mallId, new ApiCallbacks.ApiCallback<Address>() {
                    @Override
                    public void onSuccess(Address response) {
                        // For post type 2 with a distribution scope, the saved address is used
                        // only inside that scope. Scope type 2 is a polygon test; anything else is
                        // a circle around the scope's coordinates with the first entry's radius.
                        // An address outside it is not applied.
                        if (products.get(0).getPostType() == 2 && products.get(0).getMallScope() != null && products.get(0).getMallScope().getDistScope() != null && !products.get(0).getMallScope().getDistScope().isEmpty()) {
                            if (products.get(0).getMallScope().getDistScopeType() == 2) {
                                if (LocationUtils.isInPolygon(new DistScope(response.getLatitude(), response.getLongitude()), products.get(0).getMallScope().getDistScope())) {
                                    applyAddress(response);
                                }
                            } else {
                                if (LocationUtils.isInCircle(new LatLng(response.getLatitude(), response.getLongitude()), new LatLng(products.get(0).getMallScope().getLatitude(), products.get(0).getMallScope().getLongitude()), products.get(0).getMallScope().getDistScope().get(0).getR())) {
                                    applyAddress(response);
                                }
                            }
                        } else {
                            applyAddress(response);
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        ToastUtils2.log("getAddress throwable : " + throwable.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Fills the pickup point of fee requests for a given address id. Post type 2 orders touch only
     * the first request; other orders walk every product group.
     */
    private void applyDeliveryPoint(final String pointId) {
        if (products.size() > 0 && products.get(0).getPostType() == 2) {
            String mallId = feeList.get(0).getMallId();
            // A point already chosen for the same mall wins over the per-address saved point.
            if (ChooseAreaHolder.getInstance().getChooseArea() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId().equals(mallId)) {
                ReqOrderFee currentFee = feeList.get(0);
                deliveryPoint = ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint();
                currentFee.setDeliveryPointId(deliveryPoint.getObjectId());
                currentFee.setDeliveryPointName(deliveryPoint.getName());
                orderAdapter.refreshOrderFee();
            } else {
                // No saved point for this address and mall leaves the first request unchanged.
                final String id = AddressPrefs.getDeliveryPointId(context, pointId, productGroups.get(0).get(0).getMallId());
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                if (pointCache.get(id) != null) {
                    deliveryPoint = pointCache.get(id);
                    feeList.get(0).setDeliveryPointId(deliveryPoint.getObjectId());
                    feeList.get(0).setDeliveryPointName(deliveryPoint.getName());
                    fetchAddressText.setText(deliveryPoint.getName());
                    orderAdapter.refreshOrderFee();

                    // For pickup type 2 while point pickup is active, the point's own time windows
                    // replace the listed days. The same happens after a fetch.
                    if (mallScope.getPickUpType() == 2 && shippingType == 2) {
                        applyDeliveryPointTimes(deliveryPoint);
                    }
                } else {
                    // A fetched point is cached by id before it is applied, so later lookups for
                    // the same id skip the request.
                    BusinessApiManager.getInstance().getDeliveryPoint(id, new ApiCallbacks.ApiCallback<DeliveryPoint>() {
                        @Override
                        public void onSuccess(DeliveryPoint point) {
                            pointCache.put(id, point);
                            deliveryPoint = point;
                            feeList.get(0).setDeliveryPointId(deliveryPoint.getObjectId());
                            feeList.get(0).setDeliveryPointName(deliveryPoint.getName());
                            fetchAddressText.setText(deliveryPoint.getName());
                            orderAdapter.refreshOrderFee();

                            if (mallScope.getPickUpType() == 2 && shippingType == 2) {
                                applyDeliveryPointTimes(point);
                            }
                        }

                        @Override
                        public void onFail(Throwable throwable) {

                        }
                    });
                }
            }
        } else {
            // Each group uses its own mall id and writes only its own fee request. Groups without
            // a saved point are skipped.
            for (int i = 0; i < productGroups.size(); i++) {
                String mallId = productGroups.get(i).get(0).getMallId();
                if (ChooseAreaHolder.getInstance().getChooseArea() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId() != null && ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint().getMallId().equals(mallId)) {
                    ReqOrderFee currentFee = feeList.get(i);
                    deliveryPoint = ChooseAreaHolder.getInstance().getChooseArea().getDeliveryPoint();
                    currentFee.setDeliveryPointId(deliveryPoint.getObjectId());
                    currentFee.setDeliveryPointName(deliveryPoint.getName());
                    orderAdapter.refreshOrderFee();
                } else {
                    final String id = AddressPrefs.getDeliveryPointId(context, pointId, productGroups.get(i).get(0).getMallId());
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    // The request is captured before the async call, so the reply updates the
                    // group it was made for.
                    final ReqOrderFee feeItem = feeList.get(i);
                    if (pointCache.get(id) != null) {
                        deliveryPoint = pointCache.get(id);
                        feeItem.setDeliveryPointId(deliveryPoint.getObjectId());
                        feeItem.setDeliveryPointName(deliveryPoint.getName());
                        orderAdapter.refreshOrderFee();
                    } else {
                        BusinessApiManager.getInstance().getDeliveryPoint(id, new ApiCallbacks.ApiCallback<DeliveryPoint>() {
                            @Override
                            public void onSuccess(DeliveryPoint point) {
                                if (point != null) {
                                    pointCache.put(id, point);
                                    feeItem.setDeliveryPointId(point.getObjectId());
                                    feeItem.setDeliveryPointName(point.getName());
                                    orderAdapter.refreshOrderFee();
                                }
                            }

                            @Override
                            public void onFail(Throwable throwable) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Applies an address to the header and the adapter. An address with an electric range that
     * reports it is out of range is dropped, leaving no address.
     */
    private void applyAddress(final Address address) {
        this.address = address;

        if (address.isEleRange() && !address.isInRange()) {
            this.address = null;
            return;
        }

        inputAddressText.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        telText.setVisibility(View.VISIBLE);
        streetText.setVisibility(View.VISIBLE);

        nameText.setText(address.getName());
        telText.setText(address.getTel());
        streetText.setText(address.getDetailAddress());
        bottomAddressText.setText(String.format(getString(BusinessResource.StringIds.order_bottom_address), address.getDetailAddress()));
        // Handing the address to the adapter is what lets fees and delivery checks use it.
        orderAdapter.setAddress(address);

        // When the door-number panel is visible, the street line omits the door number and the
        // number goes into its own edit field.
        if (locationAddressDetail.getVisibility() == View.VISIBLE) {
            streetText.setText(address.getDetailAddressWithOutDoor());
            doorNumberEdit.setText(address.getStreetNum());
        } else {
            streetText.setText(address.getDetailAddress());
        }
    }

    /**
     * Decides whether the pay type can be chosen and what it shows. Virtual orders with type 1
     * products keep their text untouched.
     */
    private void refreshPayType() {
        if (virtualProduct && hasTypeOneProduct) return;
        payTypeSelectable = false;
        payTypeArrow.setVisibility(View.GONE);

        boolean isPresell = false;
        // The scan stops at the first product with a type 1 presell whose window contains
        // startTime. For example, window 9:00 to 18:00 with startTime 10:00 counts as presell.
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getPresell() != null && products.get(i).getPresell().getPresellType() == 1 && products.get(i).getPresell().getPresellStartAt() < startTime && products.get(i).getPresell().getPresellEndAt() > startTime) {
                isPresell = true;
            } else {
                isPresell = false;
            }
            if (isPresell) {
                break;
            }
        }

        // Group, integral-shop and active presell orders are fixed to online pay, unless online
        // pay is switched off.
        if ((products.get(0).getGroupId() == 0 && !products.get(0).isIntegralShopFlag() && !isPresell)
                || getResources().getInteger(BusinessResource.IntegerIds.pay_on_line) != 1) {
            // Choice is offered only when both flags are 1; the saved preference 4 or 1 restores
            // the last pick, and anything else asks the user to choose.
            if (getResources().getInteger(BusinessResource.IntegerIds.pay_on_line) == 1 && getResources().getInteger(BusinessResource.IntegerIds.pay_on_delivery) == 1) {
                payTypeSelectable = true;
                payTypeArrow.setVisibility(View.VISIBLE);

                if (PrefUtil.getInt(context, "bbc_product_pay_file", "bbc_pay_type", -1) == 4) {
                    payTypeText.setText(payOnLineText);
                } else if (PrefUtil.getInt(context, "bbc_product_pay_file", "bbc_pay_type", -1) == 1) {
                    payTypeText.setText(payOnDeliveryText);
                } else {
                    payTypeText.setText(BusinessResource.StringIds.activity_order_confirm_pay_choose);
                }
            } else if (getResources().getInteger(BusinessResource.IntegerIds.pay_on_line) == 1) {
                payTypeText.setText(payOnLineText);
            } else if (getResources().getInteger(BusinessResource.IntegerIds.pay_on_delivery) == 1) {
                payTypeText.setText(payOnDeliveryText);
            }
        } else {
            // Forced online pay shows the online text; submitOrders maps that text to pay method
            // 4.
            payTypeText.setText(payOnLineText);
        }
    }

    /**
     * Redraws the payable amount with a highlighted span and the original total struck through,
     * both taken from the current order fee.
     */
    private void refreshPrice() {
        String realPriceText = String.format(getString(BusinessResource.StringIds.activity_order_confirm_real_price), DensityUtils.formatPrice(orderFee.getTotalRealPrice()));
        String showContent = DensityUtils.replaceCurrency(context, realPriceText);
        int textColor = getResources().getColor(BusinessResource.ColorIds.text_color_high_light);
        SpannableString spannableString = new SpannableString(showContent);
        spannableString.setSpan(new ForegroundColorSpan(textColor), this.getString(BusinessResource.StringIds.activity_order_confirm_real_price).length() - 7, showContent.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.realPriceText.setText(spannableString);
        DensityUtils.shrinkDecimal(this.realPriceText, spannableString);

        totalPriceText.setText(String.format(getString(BusinessResource.StringIds.activity_order_confirm_total_price), DensityUtils.formatPrice(orderFee.getTotalPrice())));
        DensityUtils.shrinkDecimal(totalPriceText);
        // The strike flag is added to the existing paint flags, so the other flags stay set.
        totalPriceText.setPaintFlags(totalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Handles the address, pay type, remarks, receipt and confirm rows, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == BusinessResource.ViewIds.address_layout) {
            Object addressIds = UserManager.getInstance().getValue(this, "addressIds");
            // A user with saved addresses gets the address list (request 10); otherwise the
            // add-address form opens (request 11), prefilled with the current address.
            if (addressIds instanceof JSONArray && ((JSONArray) addressIds).length() > 0) {
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("intent_choose_key", true);
                // The scope goes along for delivery only, so the list can mark addresses outside
                // it. The storage id is added for fresh-lead post type 2 orders.
                if (shippingType != 2 && products.get(0).getMallScope() != null && products.get(0).getPostType() == 2) {
                    intent.putExtra("intent_scope", products.get(0).getMallScope());
                }
                if (products.get(0).getPostType() == 2 && getResources().getBoolean(BusinessResource.BoolIds.fresh_lead_support)) {
                    intent.putExtra("post_type", products.get(0).getPostType());
                    intent.putExtra("storage_id", products.get(0).getStorageId());
                }
                intent.putExtra("intent_show_selected", true);
                if (address != null) {
                    intent.putExtra("intent_selected_address_id", address.getId());
                }
                if (!TextUtils.isEmpty(mallId)) {
                    intent.putExtra("intent_mallid_key", mallId);
                }
                startActivityForResult(intent, 10);
            } else {
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", true);
                intent.putExtra("intent_address_key", address);

                startActivityForResult(intent, 11);
            }
        } else if (view.getId() == BusinessResource.ViewIds.order_confirm_pay_type_area) {
            if (!payTypeSelectable) return;
            // Preselects row 1 when online pay is shown; row 0 otherwise.
            int checkedItems = payTypeText.getText().toString().equals(payOnLineText) ? 1 : 0;

            if (!virtualProduct && !hasTypeOneProduct) {
                final CharSequence[] items = {payOnDeliveryText, payOnLineText};
                new androidx.appcompat.app.AlertDialog.Builder(this, BusinessResource.style.AppCompatAlertDialogStyle)
                        .setTitle(BusinessResource.StringIds.activity_order_confirm_pay_choose)
                        .setSingleChoiceItems(items, checkedItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Row 0 stores pay type 1 and shows the on-delivery text; row 1
                                // stores 4 and shows online. submitOrders maps those texts back to
                                // pay methods.
                                if (whichButton == 0) {
                                    payTypeText.setText(payOnDeliveryText);
                                    PrefUtil.putInt(context, "bbc_product_pay_file", "bbc_pay_type", 1);
                                } else {
                                    payTypeText.setText(payOnLineText);
                                    PrefUtil.putInt(context, "bbc_product_pay_file", "bbc_pay_type", 4);
                                }
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                payTypeText.setText(payOnLineText);
                PrefUtil.putInt(context, "bbc_product_pay_file", "bbc_pay_type", 4);
            }
        } else if (view.getId() == BusinessResource.ViewIds.order_confirm_remarks_rl) {
            // The hint text counts as no remark, so it is never sent or prefilled.
            String remarks = remarksText.getText().toString();
            if (remarks.equals(getString(BusinessResource.StringIds.activity_order_confirm_remarks_hint))) {
                remarks = "";
            }
            ToastUtils.showInputDialog(this, getString(BusinessResource.StringIds.remarks_dialog_title), getString(BusinessResource.StringIds.remarks_dialog_hint), remarks, new ToastUtils.InputCallback() {
                @Override
                public void onConfirm(String remark) {
                    remarksText.setText(remark);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (view.getId() == BusinessResource.ViewIds.order_confirm_receipt_rl) {
            Intent intent = new Intent(context, ReceiptActivity.class);
            // Rebuilds the receipt array in the same shape applyReceipt reads, so ReceiptActivity
            // opens prefilled. With no heading, null is passed.
            String[] receipt = !TextUtils.isEmpty(receiptHeading) ? receiptHeading.equals(getString(BusinessResource.StringIds.pro_activity_receipt_add_need)) ?
                    new String[]{invoiceHead, invoiceNum, invoiceAddress, invoicePhone, invoiceBank, invoiceBankNum, receiptContent, receiptHeading} :
                    new String[]{receiptType, receiptHeading, receiptContent, receiptNumber} : null;
            intent.putExtra("receipt", receipt);
            startActivityForResult(intent, 200);
        } else if (view.getId() == BusinessResource.ViewIds.order_confirm_btn) {
            // A visible delivery area and address row with no address blocks submit with a toast.
            if (deliverArea.getVisibility() == View.VISIBLE && addressLayout.getVisibility() == View.VISIBLE && address == null) {
                ToastUtils2.show(OrderConfirmActivity.this, BusinessResource.StringIds.activity_order_confirm_no_address);
            } else if (address != null && ((needPost && addressLayout.getVisibility() == View.VISIBLE && locationAddressDetail.getVisibility() == View.VISIBLE) || getResources().getBoolean(BusinessResource.BoolIds.current_location_address))) {

                // A location-derived address, or any address under the current-location setting,
                // is validated and saved first. An update is sent when it has an id, an add when
                // it has none; submitOrders runs after the reply.
                if (!validateOrder()) return;
                String userId = UserManager.getInstance().getUserId(this);
                ApiCallbacks.ApiCallback<ResponseBody> apiCallback = new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {

                            // After an add, the new id is read from the "id" field of the response
                            // body. A parse failure is logged and submit still goes ahead.
                            if (TextUtils.isEmpty(address.getId())) {
                                JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                                address.setId(jsonObject.getString("id"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        submitOrders();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        handleError(throwable);
                    }
                };
                if (!TextUtils.isEmpty(address.getId())) {
                    CommonApiManager.getInstance().updateAddress(userId, address, apiCallback);
                } else {
                    CommonApiManager.getInstance().addAddress(userId, address, apiCallback);
                }

            } else {
                // Any other case submits directly; submitOrders runs validateOrder itself.
                submitOrders();
            }
        }
    }

    /**
     * Shows an order or address error. The message is read as JSON with errorMessage and
     * errorCode; a missing message, or one containing "wonapi", shows the network error string
     * instead.
     */
    private void handleError(Throwable throwable) {
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage()) && !throwable.getMessage().contains("wonapi")) {
            try {
                JSONObject jsonObject = new JSONObject(throwable.getMessage());
                String errorStr = jsonObject.optString("errorMessage");
                String errorCode = jsonObject.optString("errorCode");
                // Error code 97009 shows the top-up reminder layout with the server message; both
                // of its buttons only close it.
                if (!TextUtils.isEmpty(errorCode) && errorCode.equals("97009")) {
                    errorDialog = new CommonDialog.LoadingDialogBuilder(context, BusinessResource.style.dialog)
                            .setLayout(BusinessResource.LayoutIds.mbusiness_dialog_remind_top_up)
                            .initView().setText(BusinessResource.ViewIds.tv_content, errorStr)
                            .setOnClickListener(BusinessResource.ViewIds.tv_dialog_remind_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    errorDialog.dismiss();
                                }
                            }).setOnClickListener(BusinessResource.ViewIds.tv_dialog_remind_sure, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    errorDialog.dismiss();
                                }
                            }).build();

                    errorDialog.show();
                } else if (!"null".equals(errorStr)) {
                    // Other errors show the server message, skipping a literal "null" string.
                    ToastUtils2.show(context, errorStr);
                }
            } catch (JSONException e) {
                // A message that is not JSON is shown as it is.
                e.printStackTrace();
                ToastUtils2.show(context, throwable.getMessage());
            }
        } else {
            ToastUtils2.show(context, context.getString(CommonResources.StringRes.mcommon_error_net));
        }
    }

    /**
     * Checks everything a submit needs and toasts the first problem found. Returns true only when
     * all checks pass.
     */
    private boolean validateOrder() {
        // The pay row still showing "please choose" blocks submit and re-enables the confirm
        // button.
        if (payTypeText.getText().toString().equals(getString(BusinessResource.StringIds.activity_order_confirm_pay_choose))) {
            ToastUtils2.show(this, BusinessResource.StringIds.activity_order_confirm_no_pay_chose);
            confirmButton.setEnabled(true);
            return false;
        }

        // With both pay methods off, only orders with nothing left to pay can go through.
        if (context.getResources().getInteger(BusinessResource.IntegerIds.pay_on_delivery) == 0 &&
                context.getResources().getInteger(BusinessResource.IntegerIds.pay_on_line) == 0
                && orderFee.getTotalRealPrice() > 0) {
            ToastUtils2.show(this, BusinessResource.StringIds.activity_order_confirm_toast_integral);
            confirmButton.setEnabled(true);
            return false;
        }

        // Shop pickup requires the agreement box to be checked.
        if (shopGetArea.getVisibility() == View.VISIBLE && !agreeCheckbox.isChecked()) {
            ToastUtils2.show(this, BusinessResource.StringIds.text_agreement_shop_get_title_agree_toast);
            return false;
        }

        for (ReqOrderFee feeItem : feeList) {

            // Each group that needs a pickup point must have one: express 5, express 3 in pickup
            // mode, or a community-group request.
            if ((feeItem.getExpress() == 5 || (feeItem.getExpress() == 3 && shippingType == 2) || feeItem.isShopCommunityGroupSwitch())
                    && TextUtils.isEmpty(feeItem.getDeliveryPointId())) {
                ToastUtils2.show(this, BusinessResource.StringIds.activity_order_confirm_toast_self_fetch);
                return false;
            }
            // Express 7 groups require their own agreement. The toast text swaps the generic
            // agreement word for that mall's alias.
            if (feeItem.getExpress() == 7 && !feeItem.isSelfGetAgree()) {
                ToastUtils2.show(this, getString(BusinessResource.StringIds.text_agreement_shop_get_title_agree_toast).replace(getString(BusinessResource.StringIds.text_agreement_shop_get), orderAdapter.getMallScope(feeItem.getMallId()).getAgreementAlias(context)));
                return false;
            }

        }

        if (customFieldHelper != null && !customFieldHelper.validate(this)) return false;
        //多品牌时验证自定义输入
        HashMap<String, CustomFieldHelper> helpers = orderAdapter.getCustomAttrHelpers();
        // Custom fields for each product in multi-brand orders are also validated.
        if (helpers != null && helpers.size() > 0) {
            for (Map.Entry<String, CustomFieldHelper> helper : helpers.entrySet()) {
                if (!helper.getValue().validate(OrderConfirmActivity.this)) return false;
            }
        }
        // For express 3 delivery groups with a visible address, the address must lie in that
        // group's scope: a polygon for scope type 2, otherwise a circle.
        for (int index = 0; index < orderFee.getItemsResult().size(); index++) {
            if (feeList.get(index).getExpress() == 3 && feeList.get(index).getShippingType() == 1) {
                MallScope scope = productGroups.get(index).get(0).getMallScope();
                if (addressLayout.getVisibility() == View.VISIBLE && address != null && address.getId() != null) {
                    final DistScope addressScope = new DistScope(address.getLatitude(), address.getLongitude());

                    if (scope.getDistScopeType() == 2) {
                        if (!LocationUtils.isInPolygon(addressScope, scope.getDistScope())) {
                            ToastUtils2.show(this, BusinessResource.StringIds.order_mall_scope_over);
                            return false;
                        }
                    } else {
                        if (!LocationUtils.isInCircle(new LatLng(address.getLatitude(), address.getLongitude()), new LatLng(scope.getLatitude(), scope.getLongitude()), scope.getDistScope().get(0).getR())) {
                            ToastUtils2.show(this, BusinessResource.StringIds.order_mall_scope_over);
                            return false;
                        }
                    }
                }
            }

        }

        // Point pickup with the estimate hidden needs at least one point day listed.
        if (productGroups.get(0).get(0).getPostType() == 2 && mallScope != null && mallScope.getPickUpType() == 2 && shippingType == 2 && mallScope.isHideExpectedDeliveryTime() && (pointDates == null || pointDates.size() == 0)) {
            ToastUtils2.show(this, BusinessResource.StringIds.empty_delivery_point_time_scope);
            return false;
        }


        return true;
    }

    /**
     * Builds one Order per fee group and sends each one. Replies are collected by submitOrder's
     * callback.
     */
    private void submitOrders() {
        if (!validateOrder()) return;
        // Clears results from a previous attempt so the count check in the callback starts fresh.
        orders.clear();
        orderCount = 0;
        // Groups with express -1 produce no order, so they are left out of orderCount.
        for (int i = 0; i < orderFee.getItemsResult().size(); i++) {
            if (feeList.get(i).getExpress() == -1) {
                continue;
            }
            orderCount++;
        }
        for (int index = 0; index < orderFee.getItemsResult().size(); index++) {
            Order order = new Order();
            order.setOrderSource(1);
            OrderFee.ItemsResult result = orderFee.getItemsResult().get(index);
            // Each order takes its own integral and balance share from the fee result at the same
            // index.
            order.setIntegral(result.getMaxIntegral());
            order.setExpress(feeList.get(index).getExpress());
            // Express -10 is sent as 0, -1 is skipped, and 7 copies the pickup phone and times
            // already stored on the fee request.
            if (order.getExpress() == -10) {
                order.setExpress(0);
            } else if (order.getExpress() == -1) {
                continue;
            } else if (order.getExpress() == 7) {
                order.setPickupPhone(feeList.get(index).getPickupPhone());
                order.setPickupStartTime(feeList.get(index).getPickupStartTime());
                order.setPickupEndTime(feeList.get(index).getPickupEndTime());
            }
            ReqOrderFee fee = feeList.get(index);
            // The community flag and point id are set for groups that need a point and have one.
            // The next check clears the flag again for groups without the community-group switch.
            if (fee.getExpress() == 5 || (fee.getExpress() == 3 && shippingType == 2) || fee.isShopCommunityGroupSwitch()) {
                if (!TextUtils.isEmpty(fee.getDeliveryPointId())) {
                    order.setCommunityOrderFlag(true);
                    order.setDeliveryPointId(feeList.get(index).getDeliveryPointId());
                }
            }
            if (!fee.isShopCommunityGroupSwitch()) {
                order.setCommunityOrderFlag(false);
            }
            order.setVoucherId(feeList.get(index).getVoucherId());
            order.setGiftCardIds(feeList.get(index).getGiftCardIds());

            // Supply-chain orders carry the flag and a mall id per item; other orders carry one
            // mall id taken from the group's first product.
            if (supplyChain) {
                order.setSupplyChainOrderFlag(true);
            } else {
                order.setMallId(productGroups.get(index).get(0).getMallId());
            }
            // Every order gets the overall payable total from the order fee.
            order.setTotal(orderFee.getTotalRealPrice());
            order.setBalanceFee(result.getMaxBalance());
            if (customFieldHelper != null) {
                order.setCustomFields(customFieldHelper.getFieldValues());
            }
            ArrayList<Item> items = new ArrayList<>();
            for (int i = 0; i < productGroups.get(index).size(); i++) {
                ProductData product = productGroups.get(index).get(i);
                Item item = new Item();
                item.setTitle(product.getTitle());
                // Product ids are sent as integers parsed from the string id.
                item.setProductId(Integer.parseInt(product.getId()));
                item.setCount(product.getCount());
                // Wholesale products are priced by quantity tier for their attribute key.
                // Integral-shop products use their integral price.
                if (product.isWholesaleEnable()) {
                    item.setPrice(WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), product.getCustomAttrKey(), product.getCount()));
                } else {
                    item.setPrice(product.getPrice());
                    if (product.isIntegralShopFlag()) item.setPrice(product.getIntegralShopPrice());
                }
                item.setPanic(product.isPanic());
                item.setCustomAttrKey(product.getCustomAttrKey());
                item.setCustomAttrInfo(product.getAttrContent());
                item.setGroupId(product.getGroupId());
                item.setSerialNumber(product.getSerialNumber());
                item.setIntegralShopAmount(product.getIntegralShopAmount());
                if (product.getPresell() != null) {
                    item.setPresellType(product.getPresell().getPresellType());
                    order.setPresellType(product.getPresell().getPresellType());
                }

                if (supplyChain) {
                    item.setMallId(product.getMallId());
                }
                item.setSpecialOfferId(product.getSpecialOfferId());
                item.setSpecialOfferType(product.getSpecialOfferType());

                // Category names are joined with commas and no trailing comma, for example
                // "a,b,c".
                String categories = "";
                if (product.getType() != null) {
                    for (int j = 0; j < product.getType().size(); j++) {
                        categories = categories.concat(product.getType().get(j));
                        if (j < product.getType().size() - 1) {
                            categories = categories.concat(",");
                        }
                    }
                }
                item.setCategories(categories);
                // Invalid products are left out of the items.
                if (product.isValid()) {
                    items.add(item);
                }
                product.isNeedPost();
                //look up whether have attributes.
                HashMap<String, CustomFieldHelper> customAttrHelpers = orderAdapter.getCustomAttrHelpers();
                // The key is product id plus attribute key, the same key the adapter uses for its
                // helpers. A match adds those custom values as JSON on the item.
                String hashKey = product.getId() + product.getCustomAttrKey();
                if (customAttrHelpers != null && customAttrHelpers.size() > 0 && customAttrHelpers.containsKey(hashKey)) {
                    CustomFieldHelper helper = customAttrHelpers.get(hashKey);
                    item.setProductCustom(new Gson().toJson(helper.getFieldValues()));
                }

            }
            if (giftProducts != null) {
                for (Gift.GiftProduct giftProduct : giftProducts) {
                    // A checked gift is added to a group only when it belongs to the group's mall
                    // and its bind list contains the group's first product id.
                    if (TextUtils.equals(productGroups.get(index).get(0).getMallId(), giftProduct.getMallId()) && productGroups.get(index) != null && productGroups.get(index).get(0) != null && giftProduct.getBindProductId().contains(String.valueOf(productGroups.get(index).get(0).getId()))) {
                        if (giftProduct.isChecked()) {
                            Item item = new Item();
                            item.setGift(true);
                            item.setGiftId(giftProduct.getId());
                            item.setProductId(giftProduct.getProductId());
                            item.setTitle(giftProduct.getTitle());
                            // Gift items always have count 1 and special offer type 3.
                            item.setCount(1);
                            item.setSpecialOfferType(3);
                            item.setCustomAttrKey(giftProduct.getProductSpec());
                            item.setCustomAttrInfo(giftProduct.getProductSpecDesc());
                            item.setSpecialOfferId(giftProduct.getSelectSpecialOfferObjectId());
                            items.add(item);
                        }
                    }

                }
            }
            order.setItems(items);
            // The integral-shop flag of every order follows the first product of the first group.
            if (productGroups.size() > 0 && productGroups.get(0).size() > 0) {
                order.setIntegralShopFlag(productGroups.get(0).get(0).isIntegralShopFlag());
            }

            String remarks = remarksText.getText().toString();
            if (remarks.equals(getString(BusinessResource.StringIds.activity_order_confirm_remarks_hint))) {
                remarks = "";
            }
            order.setRemarks(remarks);
            // No heading sends an empty receipt with invoice 0. The "need" marker sends the
            // company fields with invoice 2; any other heading sends the plain receipt with
            // invoice 1. Both kinds store the heading in preferences.
            if (TextUtils.isEmpty(receiptHeading)) {
                order.setReceiptType("");
                order.setReceiptContent("");
                order.setReceiptHeading("");
                order.setInvoice(0);
            } else {
                if (receiptHeading.equals(getString(BusinessResource.StringIds.pro_activity_receipt_add_need))) {
                    order.setReceiptHeading(invoiceHead);
                    order.setReceiptNumber(invoiceNum);
                    order.setInvoiceCompanyRegisteAddress(invoiceAddress);
                    order.setInvoiceCompanyRegistePhone(invoicePhone);
                    order.setInvoiceCompanyBank(invoiceBank);
                    order.setInvoiceCompanyBankNum(invoiceBankNum);
                    order.setReceiptContent(receiptContent);
                    PrefUtil.putString(this, "", "receipt_heading", receiptHeading);
                    order.setInvoice(2);
                } else {
                    order.setReceiptType(receiptType);
                    order.setReceiptContent(receiptContent);
                    order.setReceiptHeading(receiptHeading);
                    order.setReceiptNumber(receiptNumber);
                    PrefUtil.putString(this, "", "receipt_heading", receiptHeading);
                    order.setInvoice(1);
                }
            }

            // The shown pay text decides the pay method: online gives 4, on delivery gives 1.
            if (payTypeText.getText().toString().equals(payOnLineText)) {
                order.setPayMethod(4);
            } else if (payTypeText.getText().toString().equals(payOnDeliveryText)) {
                order.setPayMethod(1);
            }
            // Pay on delivery or a zero total starts the order at status 2; others start at 1.
            if (order.getPayMethod() == 1 || orderFee.getTotalPrice() == 0) {
                order.setOrderStatus(2);
            } else {
                order.setOrderStatus(1);
            }
            // The address id is sent only while the address row is visible, parsed as an integer
            // along with zone code and zone text.
            if (addressLayout.getVisibility() == View.VISIBLE && address != null && address.getId() != null) {
                order.setReceiverAddressId(Integer.parseInt(address.getId()));
                order.setZoneCode(address.getZoneCode());
                order.setZoneAddress(address.getZoneAddress());
            }
            if (productGroups.get(index).get(0).getPostType() == 2) {
                // 未选择具体时间段时不传时间
                boolean skipTime = shopGetArea.getVisibility() != View.VISIBLE
                        && (mallScope == null || (mallScope.getPickUpType() == 2 && shippingType != 1) || (selectedDayIndex == 0 && selectedTimeIndex == 0))
                        && (shippingType != 2 || (selectedPointDay == 0 && selectedPointTime == 0))
                        && (mallScope == null || !mallScope.isHideExpectedDeliveryTime());
                // Example: delivery with shippingType 1, selection 0/0 and the estimate shown
                // makes skipTime true, so no window is sent. Picking slot 2 of day 1 makes it
                // false.
                if (!skipTime) {
                    try {
                        // Shop pickup converts the chosen day and slot to epoch milliseconds. With
                        // no day listed it toasts and stops, and orders already sent are not
                        // undone.
                        if (shopGetArea.getVisibility() == View.VISIBLE) {
                            if (shopDayLabels.size() == 0) {
                                ToastUtils2.show(context, BusinessResource.StringIds.merchat_rest_now);
                                return;
                            }
                            String shopDate = shopDayLabels.get(selectedShopDay).substring(0, shopDayLabels.get(selectedShopDay).indexOf("("));
                            Date date = new Date(startTime);
                            Date selectTime = null;
                            if (shopDate.equals(getString(BusinessResource.StringIds.activity_distribute_time_tomorrow))) {
                                // Today and tomorrow are turned into epoch-day starts by dividing
                                // startTime by 86400000 ms; other labels are parsed with
                                // dateFormat.
                                selectTime = new Date(((startTime / 86400000L) + 1L) * 24L * 3600L * 1000L);
                            } else if (shopDate.equals(getString(BusinessResource.StringIds.activity_distribute_time_today))) {
                                selectTime = new Date(startTime / 86400000L * 24L * 3600L * 1000L);
                            } else {
                                selectTime = dateFormat.parse(shopDate);
                            }
                            // The day takes the current year, and moves to next year when the slot
                            // end (seconds added to the day) would already be in the past.
                            selectTime.setYear(date.getYear());
                            MallScopeBase.TimeDuration timeDuration = shopDayTimeSlots.get(selectedShopDay).get(selectedShopTime);
                            if (TextUtils.isEmpty(timeDuration.getRemark())) {
                                if (selectTime.getTime() + timeDuration.getEndTime() * 1000L < date.getTime()) {
                                    selectTime.setYear(date.getYear() + 1);
                                }
                                order.setPickupStartTime(selectTime.getTime() + timeDuration.getStartTime() * 1000L);
                                order.setPickupEndTime(selectTime.getTime() + timeDuration.getEndTime() * 1000L);
                            } else {
                                // Remark slots from loadShopTimes hold an HH:mm moment; the chosen
                                // day's date is copied onto it, and start and end both become that
                                // moment.
                                SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
                                Date remarkTime = tf.parse(timeDuration.getRemark());
                                remarkTime.setDate(selectTime.getDate());
                                remarkTime.setMonth(selectTime.getMonth());
                                remarkTime.setYear(selectTime.getYear());

                                order.setPickupEndTime(remarkTime.getTime());
                                order.setPickupStartTime(remarkTime.getTime());
                            }

                            order.setPickupPhone(shopGetTelEdit.getText().toString());
                        } else {
                            // Delivery and point pickup parse the chosen label date the same way,
                            // including the year roll.
                            String deliverDate = dayLabels.get(selectedDayIndex).substring(0, dayLabels.get(selectedDayIndex).indexOf("("));
                            Date date = new Date();
                            Date deliverTime = dateFormat.parse(deliverDate);
                            deliverTime.setYear(date.getYear());
                            if (deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getEndTime() * 1000L < date.getTime()) {
                                deliverTime.setYear(date.getYear() + 1);
                            }
                            if (shippingType == 2) {
                                // Point pickup with type 2 uses the point picker's lists; a slot
                                // with end 0 sends its start as both ends.
                                if (mallScope.getPickUpType() == 2) {
                                    String pointDate = pointDates.get(selectedPointDay).substring(0, pointDates.get(selectedPointDay).indexOf("("));
                                    Date currentDate = new Date();
                                    Date pointTime = dateFormat.parse(pointDate);
                                    pointTime.setYear(currentDate.getYear());
                                    if (pointTime.getTime() + pointTimeSlots.get(selectedPointDay).get(selectedPointTime).getEndTime() * 1000L < currentDate.getTime()) {
                                        pointTime.setYear(currentDate.getYear() + 1);
                                    }
                                    order.setPickupStartTime(pointTime.getTime() + pointTimeSlots.get(selectedPointDay).get(selectedPointTime).getStartTime() * 1000L);
                                    if (pointTimeSlots.get(selectedPointDay).get(selectedPointTime).getEndTime() == 0) {
                                        order.setPickupEndTime(pointTime.getTime() + pointTimeSlots.get(selectedPointDay).get(selectedPointTime).getStartTime() * 1000L);
                                    } else {
                                        order.setPickupEndTime(pointTime.getTime() + pointTimeSlots.get(selectedPointDay).get(selectedPointTime).getEndTime() * 1000L);
                                    }
                                    order.setPickupTimeRemark(pointTimeSlots.get(selectedPointDay).get(selectedPointTime).getRemark());
                                } else {
                                    order.setPickupStartTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getStartTime() * 1000L);
                                    order.setPickupEndTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getEndTime() * 1000L);
                                    order.setPickupTimeRemark(dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getRemark());
                                }


                            } else {
                                order.setDeliveryStartTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getStartTime() * 1000L);
                                order.setDeliveryEndTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getEndTime() * 1000L);
                                order.setDeliveryTimeRemark(dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getRemark());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Visible shop pickup sends type 4 with the shop alias; otherwise a decided
            // shippingType is sent with the shown express text.
            if (shippingType != 0 || shopGetArea.getVisibility() == View.VISIBLE) {
                if (shopGetArea.getVisibility() == View.VISIBLE) {
                    order.setShippingType(4);
                    order.setExpressAlias(mallScope.getSelfGetAlias(context));
                } else {
                    if (shippingType != 0) {
                        order.setShippingType(shippingType);
                        order.setExpressAlias(expressTypeText.getText().toString());
                    }
                }
            }
            order.setHideAddressColumn(getResources().getBoolean(BusinessResource.BoolIds.bbc_hidden_address));
            // Virtual orders are forced to sales channel 4 and pay method 4, whatever the pay row
            // says.
            if (virtualProduct) {
                order.setSalesChannelsType(4);
                order.setPayMethod(4);
            }
            if (getResources().getBoolean(BusinessResource.BoolIds.fresh_lead_support) && !TextUtils.isEmpty(storageId)) {
                order.setStorageId(storageId);
            }
            // The zone code id goes along only in area display mode 1 when one is stored app-wide.
            if (context.getResources().getInteger(BusinessResource.IntegerIds.business_product_main_show_area_mode) == 1 && !TextUtils.isEmpty(CommonLibApp.getInstance().getZoneCodeId())) {
                order.setZoneCodeId(CommonLibApp.getInstance().getZoneCodeId());
            }

            // Each order is sent as soon as it is built; replies can arrive in any order.
            submitOrder(order);
        }

        // No eligible group means nothing was sent and a toast explains it. Otherwise the button
        // is disabled until replies arrive or one fails.
        if (orderCount == 0) {
            ToastUtils2.show(this, BusinessResource.StringIds.mproduct_activity_detail_address_choose_not_support);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText(BusinessResource.StringIds.activity_order_confirm_committing);
        }
    }

    /**
     * Sends one order and handles its reply. After the last expected reply it routes to payment or
     * a result screen, clears the cart and updates cached integral and balance.
     */
    private void submitOrder(Order order) {
        String userId = UserManager.getInstance().getUserId(this);
        ApiCallbacks.ApiCallback<Order> apiCallback = new ApiCallbacks.ApiCallback<Order>() {
            @Override
            public void onSuccess(Order returnOrder) {

                // A reply without an id toasts and closes the screen at once.
                if (returnOrder.getId() == null) {
                    ToastUtils2.show(OrderConfirmActivity.this, BusinessResource.StringIds.toast_submit_order_error);
                    OrderConfirmActivity.this.finish();
                    return;
                }
                // The address used and the point returned for its mall are saved for the next
                // order.
                if (address != null && !TextUtils.isEmpty(address.getId())) {
                    AddressPrefs.saveLastAddressId(context, address.getId());
                    if (!TextUtils.isEmpty(returnOrder.getDeliveryPointId())) {
                        AddressPrefs.saveDeliveryPointId(context, address.getId(), returnOrder.getMallId(), returnOrder.getDeliveryPointId());
                    }
                }
                orders.add(returnOrder);
                // The follow-up runs only when the reply count reaches orderCount, so earlier
                // replies just collect.
                if (orders.size() == orderCount) {
                    // 等待支付结果时不关闭页面
                    boolean pay = true;
                    if (orderCount == 1) {
                        firstOrder = returnOrder;
                        // A single online order with a non-zero price opens PayActivity (request
                        // 40) and keeps this screen open; with price 0 it goes straight to the
                        // success screen.
                        if (returnOrder.getPayMethod() == 4) {
                            if (returnOrder.getPayPrice() != 0) {
                                Intent intent = new Intent(OrderConfirmActivity.this, PayActivity.class);
                                intent.putExtra("orderId", returnOrder.getId());
                                intent.putExtra("mall_id", returnOrder.getMallId());
                                intent.putExtra("bilNum", returnOrder.getBillNum());
                                intent.putExtra("order_price", returnOrder.getPayPrice());
                                intent.putExtra("balance", returnOrder.getBalanceFee());

                                // The subject joins each item's title with its formatted count,
                                // separated by commas.
                                String orderSubject = "";
                                for (Item item : returnOrder.getItems()) {
                                    orderSubject = orderSubject + item.getTitle() + " "
                                            + String.format(getString(BusinessResource.StringIds.activity_my_order_product_pay), item.getCount()) + ",";
                                }
                                intent.putExtra("order_subject", DensityUtils.replaceUnit(context, orderSubject, context.getString(BusinessResource.StringIds.productUnit)));

                                // Pay type 14 is used when the first item has a group id;
                                // otherwise 4.
                                if (returnOrder.getItems().get(0).getGroupId() > 0) {
                                    intent.putExtra("payType", 14);
                                } else {
                                    intent.putExtra("payType", 4);
                                }
                                startActivityForResult(intent, 40);
                            } else {
                                Intent intent = new Intent(OrderConfirmActivity.this, PaySuccessActivity.class);
                                intent.putExtra("order", returnOrder);
                                startActivity(intent);
                                pay = false;
                            }

                        } else {
                            // A single order with another pay method opens its detail page with
                            // the prize check flag.
                            Intent intent = new Intent(context, OrderDetailActivity.class);
                            intent.putExtra("id", returnOrder.getId());
                            intent.putExtra("check_prize", true);
                            startActivity(intent);
                            pay = false;
                        }
                    } else {
                        // Several orders go to the success screen only when every one has status 2
                        // and pay method 4; otherwise to the submitted list.
                        boolean isOnlinePay = true;
                        for (Order order : orders) {
                            if (!(order.getOrderStatus() == 2 &&
                                    order.getPayMethod() == 4)) {
                                isOnlinePay = false;
                            }
                        }

                        if (isOnlinePay) {
                            Intent intent = new Intent(OrderConfirmActivity.this, PaySuccessActivity.class);
                            intent.putExtra("orders", orders);
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent(OrderConfirmActivity.this, OrderSubmittedActivity.class);
                            intent.putExtra("order_list", orders);
                            intent.putExtra("check_prize", true);
                            startActivity(intent);
                        }
                        pay = false;
                    }

                    // Orders from the cart remove every product on this screen from the cart; a
                    // single-product purchase leaves the cart alone.
                    if (singleProduct == null) { //不是立即购买， 去掉购物车里的商品
                        for (ProductData data : products) {
                            CartManager.getInstance(OrderConfirmActivity.this).removeProduct(data);
                        }
                    }

                    // A sticky event tells cart views to refresh.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new AMEvent.WaimaiCart());
                    int integral = 0;
                    int balance = 0;
                    for (OrderFee.ItemsResult result : orderFee.getItemsResult()) {
                        integral += result.getMaxIntegral();
                        balance += result.getMaxBalance();
                    }

                    // Cached integral becomes the fee's total integral minus the amounts used by
                    // every group.
                    UserManager.getInstance().putValue(context, "integral", orderFee.getTotalIntegral() - integral);
                    // Cached balance drops by the sum of the balances used, floored at 0. For
                    // example, 500 minus 200 and 400 gives -100, which is stored as 0.
                    long orderBalance = getBalance() - balance;
                    if (orderBalance < 0) {
                        orderBalance = 0;
                    }
                    UserManager.getInstance().putValue(context, "balance", orderBalance);
                    // While online payment is pending the screen stays; every other route finishes
                    // it.
                    if (pay) {
                        return;
                    }
                    OrderConfirmActivity.this.finish();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                handleError(throwable);
                confirmButton.setEnabled(true);
                confirmButton.setText(BusinessResource.StringIds.activity_order_confirm_commit);
            }
        };
        // Supply-chain orders without a group use the supply-chain endpoint, normal orders the
        // standard one, and orders whose first product has a group id the group endpoint.
        if (supplyChain && products.get(0).getGroupId() == 0) {
            BusinessApiManager.getInstance().submitSupplyChainOrder(userId, order, apiCallback);
        } else if (products.get(0).getGroupId() == 0) {
            BusinessApiManager.getInstance().submitOrder(userId, order, apiCallback);
        } else {
            BusinessApiManager.getInstance().submitGroupOrder(userId, order, apiCallback);
        }
    }

    /**
     * Reads the cached balance as a long. It is 0 when balances are disabled or no user is logged
     * in.
     */
    private long getBalance() {
        if (context.getResources().getInteger(BusinessResource.IntegerIds.balance_available) == 1 && !TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
            Object balance = UserManager.getInstance().getValue(context, "balance");
            if (balance != null) {
                // The stored value may be a Long, an Integer or a double; 12.0 becomes 12.
                if (balance instanceof Long) {
                    return (long) balance;
                } else if (balance instanceof Integer) {
                    return (long) ((Integer) balance);
                }
                return (long) (double) balance;
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed payment (request 40) closes the screen; other cancelled requests
        // change nothing.
        if (resultCode != RESULT_OK) {
            if (requestCode == 40) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            case 10:
            case 11:
                if (data.getExtras() != null) {
                    // The old id is read before applyAddress replaces the address, so a real
                    // change can be detected.
                    String currentAddressId = address != null ? address.getId() : null;
                    Address newAddress = (Address) data.getExtras().getSerializable("intent_address_key");
                    applyAddress(newAddress);
                    // A new address clears the self-fetch point, or resets the adapter's points,
                    // and then looks up the points saved for the new address.
                    if (!newAddress.getId().equals(currentAddressId)) {
                        if (selfFetchLayout.getVisibility() == View.VISIBLE) {
                            feeList.get(0).setDeliveryPointId(null);
                            feeList.get(0).setDeliveryPointName(null);
                            fetchAddressText.setText("");
                            orderAdapter.refreshOrderFee();
                        } else {
                            orderAdapter.resetDeliveryPoints();
                        }
                        applyDeliveryPoint(newAddress.getId());
                    }
                }
                break;
            // Applies the chosen voucher to the order at the returned position, defaulting to 0.
            case 20: {
                String ticketId = data.getStringExtra("voucherId");
                int index = data.getIntExtra("position", 0);
                orderAdapter.setVoucher(ticketId, index);
                break;
            }
            // Applies a pickup point to a specific order within the adapter.
            case 30: {
                DeliveryPoint deliveryPoint = (DeliveryPoint) data.getSerializableExtra("point");
                int selectedOrder = data.getIntExtra("orderPosition", 0);
                orderAdapter.setDeliveryPoint(deliveryPoint, selectedOrder);
                break;
            }
            // Applies the self-fetch point to the first fee request. In point-pickup time mode the
            // full point is fetched again to rebuild its time windows.
            case 31: {
                final DeliveryPoint selected = (DeliveryPoint) data.getSerializableExtra("point");
                if (mallScope.getPickUpType() == 2 && shippingType == 2) {
                    BusinessApiManager.getInstance().getDeliveryPoint(selected.getObjectId(), new ApiCallbacks.ApiCallback<DeliveryPoint>() {
                        @Override
                        public void onSuccess(DeliveryPoint point) {
                            applyDeliveryPointTimes(point);
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            ToastUtils2.showError(context, throwable);
                        }
                    });
                }
                feeList.get(0).setDeliveryPointId(selected.getObjectId());
                feeList.get(0).setDeliveryPointName(selected.getName());
                fetchAddressText.setText(selected.getName());
                orderAdapter.refreshOrderFee();
                break;
            }
            // A successful payment of the single order opens the success page and closes this
            // screen.
            case 40: {
                if (firstOrder == null) {
                    return;
                }
                Intent intent = new Intent(OrderConfirmActivity.this, PaySuccessActivity.class);
                intent.putExtra("order", firstOrder);
                startActivity(intent);
                finish();
            }
            break;
            // Copies the returned address's building, street and zone code into the form and the
            // adapter.
            case 110:
                if (data.getExtras() != null) {
                    selectedAddress = (Address) data.getSerializableExtra("address");
                    if (selectedAddress != null) {
                        buildingText.setText(selectedAddress.getBuilding());
                        streetEdit.setText(selectedAddress.getStreet());
                        zoneCode = selectedAddress.getZoneCode();
                        orderAdapter.setAddress(selectedAddress);
                    }
                }
                break;
            // The receipt screen returns the array that applyReceipt decodes by length.
            case 200:
                String[] receipt = data.getStringArrayExtra("receipt");
                applyReceipt(receipt);
                break;
            // Unhandled request codes are passed to the custom field helper, which may have
            // started its own picker.
            default:
                if (customFieldHelper != null) {
                    customFieldHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Stores a receipt array. More than seven values is the company shape, and exactly eight are
     * read. Four or fewer are read as type, heading, content, number. Null, or five to seven
     * values, clears the plain fields and shows the hint.
     */
    private void applyReceipt(String[] receipt) {
        if (receipt != null && receipt.length > 7) {
            invoiceHead = receipt[0];
            invoiceNum = receipt[1];
            invoiceAddress = receipt[2];
            invoicePhone = receipt[3];
            invoiceBank = receipt[4];
            invoiceBankNum = receipt[5];
            receiptContent = receipt[6];
            receiptHeading = receipt[7];
            receiptText.setText(receiptHeading);
        } else if (receipt != null && receipt.length <= 4) {
            // The plain shape reads type at 0, heading at 1, content at 2 and number at 3.
            receiptType = receipt[0];
            receiptContent = receipt[2];
            receiptHeading = receipt[1];
            receiptNumber = receipt[3];
            receiptText.setText(receiptHeading);
        } else {
            // Only the plain fields and the heading are cleared; with no heading, submitOrders
            // sends no receipt.
            receiptType = null;
            receiptContent = null;
            receiptHeading = null;
            receiptNumber = null;
            receiptText.setText(getString(BusinessResource.StringIds.activity_order_confirm_receipt_hint));
        }
    }

    /**
     * Writes the chosen shipping mode and times into the given adapter's first fee request.
     * Returns false for a null adapter, or for a post type 2 order without a usable scope;
     * otherwise returns true.
     */
    public boolean prepareFees(OrderConfirmAdapter shoppingAdapter) {
        if (shoppingAdapter == null) return false;
        // Only post type 2 orders are changed here.
        if (shoppingAdapter.getProductGroups().get(0).get(0).getPostType() == 2) {
            if (mallScope == null || mallScope.getShippingType() == null) {
                return false;
            }
            // An undecided mode resolves to pickup when pickup is the only shipping type, and to
            // delivery otherwise.
            if (shippingType == 0) {
                //如果当前送货方式未定义，则根据自提、送货上门配置进行处理
                if (mallScope.getShippingType().size() == 1 && mallScope.getShippingType().contains(2)) {
                    shippingType = 2;
                } else {
                    shippingType = 1;
                }
            }
            if (deliverArea.getVisibility() == View.VISIBLE) { //送货时间处理
                // Times are written except in point-pickup mode, and only for a chosen slot other
                // than 0/0 or when the estimate is hidden.
                if ((mallScope.getPickUpType() != 2 || shippingType != 2)
                        && (selectedDayIndex != 0 || selectedTimeIndex != 0 || mallScope.isHideExpectedDeliveryTime())) {
                    // Any parse or index failure is swallowed and leaves the times unset.
                    try {
                        String deliverDate = dayLabels.get(selectedDayIndex).substring(0, dayLabels.get(selectedDayIndex).indexOf("("));
                        Date date = new Date();
                        Date deliverTime = dateFormat.parse(deliverDate);
                        deliverTime.setYear(date.getYear());
                        if (deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getEndTime() * 1000L < date.getTime()) {
                            deliverTime.setYear(date.getYear() + 1);
                        }
                        // Pickup mode fills the pickup window and delivery mode the delivery
                        // window, from the same parsed day and slot.
                        if (shippingType == 2) {
                            shoppingAdapter.getReqOrderFees().get(0).setPickupStartTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getStartTime() * 1000L);
                            shoppingAdapter.getReqOrderFees().get(0).setPickupEndTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getEndTime() * 1000L);
                        } else {
                            shoppingAdapter.getReqOrderFees().get(0).setDeliveryStartTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getStartTime() * 1000L);
                            shoppingAdapter.getReqOrderFees().get(0).setDeliveryEndTime(deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getEndTime() * 1000L);
                        }
                    } catch (Exception e) {
                    }
                }

                if (shippingType == 2) {
                    shoppingAdapter.getReqOrderFees().get(0).setShippingType(2);
                } else {
                    shoppingAdapter.getReqOrderFees().get(0).setShippingType(1);
                }
            }
            // Shop pickup writes its window or moment and sets shipping type 4, overriding the
            // delivery mode set above.
            if (shopGetArea.getVisibility() == View.VISIBLE) { //自提时间
                try {
                    String shopDate = shopDayLabels.get(selectedShopDay).substring(0, shopDayLabels.get(selectedShopDay).indexOf("("));
                    Date date = new Date();
                    Date pickupDay = resolveShopDay(shopDate);
                    MallScopeBase.TimeDuration timeDuration = shopDayTimeSlots.get(selectedShopDay).get(selectedShopTime);
                    // Range slots add their seconds to the day; remark slots copy the day's date
                    // onto the HH:mm moment.
                    if (TextUtils.isEmpty(timeDuration.getRemark())) {
                        if (pickupDay.getTime() + timeDuration.getEndTime() * 1000L < date.getTime()) {
                            pickupDay.setYear(date.getYear() + 1);
                        }
                        shoppingAdapter.getReqOrderFees().get(0).setPickupStartTime(pickupDay.getTime() + timeDuration.getStartTime() * 1000L);
                        shoppingAdapter.getReqOrderFees().get(0).setPickupEndTime(pickupDay.getTime() + timeDuration.getEndTime() * 1000L);
                    } else {
                        SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
                        Date remarkTime = tf.parse(timeDuration.getRemark());
                        remarkTime.setYear(pickupDay.getYear());
                        remarkTime.setMonth(pickupDay.getMonth());
                        remarkTime.setDate(pickupDay.getDate());
                        shoppingAdapter.getReqOrderFees().get(0).setPickupStartTime(remarkTime.getTime());
                        shoppingAdapter.getReqOrderFees().get(0).setPickupEndTime(remarkTime.getTime());
                    }

                } catch (Exception e) {
                }

                shoppingAdapter.getReqOrderFees().get(0).setShippingType(4);
            }
        }
        return true;
    }

    /**
     * Turns a shop day label back into a date: the today string gives startTime, tomorrow gives
     * startTime plus 24 hours, and anything else is parsed and set to the current year.
     */
    private Date resolveShopDay(String shopDate) throws ParseException {
        if (shopDate.equals(getString(BusinessResource.StringIds.activity_distribute_time_tomorrow))) {
            return new Date(startTime + 24L * 3600L * 1000L);
        } else if (shopDate.equals(getString(BusinessResource.StringIds.activity_distribute_time_today))) {
            return new Date(startTime);
        }
        Date day = dateFormat.parse(shopDate);
        day.setYear(new Date().getYear());
        return day;
    }

    /**
     * Builds the day and slot lists for the given pickup point from its own time configs. It runs
     * only for pickup type 2, and ends by updating the time row and any existing point picker.
     */
    private void applyDeliveryPointTimes(DeliveryPoint deliveryPoint) {
        if (deliveryPoint == null || mallScope.getPickUpType() != 2) {
            return;
        }


        long currentTime = startTime;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type));
        DeliveryPoint.TimeScope timeScope = deliveryPoint.getTimeScope();
        // Lists are cleared rather than replaced once they exist, so a picker built earlier keeps
        // showing the current data after notify.
        if (pointDates == null) {
            pointDates = new ArrayList<>();
            pointTimeSlots = new ArrayList<>();
        } else {
            pointDates.clear();
            pointTimeSlots.clear();
        }
        if (timeScope != null && timeScope.getTimeConfig() != null && !timeScope.getTimeConfig().isEmpty()) {
            String mEstimateDeliverTime = timeFormat.format(currentTime + mallScope.getExpectedDeliveryTime() * 60L * 1000L);
            //今天是星期几
            int todayOfWeek;
            Date dateNow = new Date(currentTime);
            // Same day offset rule as delivery: seconds of the day plus expected minutes, divided
            // by 86400.
            long days = (dateNow.getHours() * 3600 + dateNow.getMinutes() * 60 + dateNow.getSeconds() + mallScope.getExpectedDeliveryTime() * 60L) / 86400L;
            currentTime += days * 60 * 60 * 24 * 1000;
            todayOfWeek = (dateNow.getDay() + (int) days);
            if (todayOfWeek == 0) {
                todayOfWeek = 7;
            }

            String deliverDate;
            Date deliverDateObj = new Date(currentTime);

            String[] weekArray = getResources().getStringArray(BusinessResource.ArrayIds.week);
            for (int i = 0; i < 7; ++i) {
                boolean isAvailableDay = false;
                for (int j = 0; j < timeScope.getTimeConfig().size(); ++j) {
                    if (timeScope.getTimeConfig().get(j).getWeekday().contains(todayOfWeek)) {

                        List<MallScopeBase.TimeDuration> periods = new ArrayList<>();
                        if (i == 0) { //当前商圈的时间段 和设置的那天期望收货时间比较
                            for (int k = 0; k < timeScope.getTimeConfig().get(j).getTime().size(); k++) {
                                // Time type 1 cuts today's slots by start time, other types by end
                                // time. At 10:00 plus 30 minutes, a slot starting at 10:15 stays
                                // under type 1 but a slot starting at 10:30 ending at 10:45 stays
                                // under either.
                                long startTime = timeScope.getTimeType() == 1 ? timeScope.getTimeConfig().get(j).getTime().get(k).getStartTime() : timeScope.getTimeConfig().get(j).getTime().get(k).getEndTime();
                                if ((deliverDateObj.getHours() * 3600 + deliverDateObj.getMinutes() * 60 + deliverDateObj.getSeconds() + mallScope.getExpectedDeliveryTime() * 60L) % 86400L < startTime) {
                                    List<MallScopeBase.TimeDuration> tempPeriods = timeScope.getTimeConfig().get(j).getTime().subList(k, timeScope.getTimeConfig().get(j).getTime().size());
                                    periods.addAll(tempPeriods);
                                    break;
                                }
                            }
                        } else {
                            periods.addAll(timeScope.getTimeConfig().get(j).getTime());
                        }
                        // As with delivery, the first day gets the estimate entry at index 0 when
                        // the estimate is shown.
                        if (i == 0 && !mallScope.isHideExpectedDeliveryTime()) {
                            MallScopeBase.TimeDuration timeDuration;
                            timeDuration = mallScope.new TimeDuration();
                            timeDuration.setRemark(String.format(context.getString(BusinessResource.StringIds.bbc_activity_order_confirm_deliver_time), mEstimateDeliverTime));
                            periods.add(0, timeDuration);
                        }

                        if (mallScope.isHideExpectedDeliveryTime()) {
                            if (mallScope.isHideExpectedDeliveryTime() && periods.size() == 0) {
                                isAvailableDay = false;
                            } else {
                                isAvailableDay = true;
                            }
                        } else {
                            isAvailableDay = true;
                        }

                        if (isAvailableDay) {
                            deliverDate = dateFormat.format(deliverDateObj).concat("(").concat(weekArray[(todayOfWeek + 7 - 1) % 7]).concat(")");
                            pointDates.add(deliverDate);

                            pointTimeSlots.add(periods);
                        }

                        break;
                    } else {
                        // A first day with no matching config still gets the estimate entry when
                        // the estimate is shown.
                        if (i == 0 && j == timeScope.getTimeConfig().size() - 1 && !mallScope.isHideExpectedDeliveryTime()) {
                            deliverDate = dateFormat.format(deliverDateObj).concat("(").concat(weekArray[(todayOfWeek + 7 - 1) % 7]).concat(")");
                            pointDates.add(deliverDate);
                            List<MallScopeBase.TimeDuration> periods = new ArrayList<>();
                            MallScopeBase.TimeDuration timeDuration = mallScope.new TimeDuration();
                            timeDuration.setRemark(String.format(context.getString(BusinessResource.StringIds.bbc_activity_order_confirm_deliver_time), mEstimateDeliverTime));
                            periods.add(timeDuration);
                            pointTimeSlots.add(periods);
                        }
                    }
                }

                todayOfWeek += 1;
                todayOfWeek = todayOfWeek % 7;
                if (todayOfWeek == 0) {
                    todayOfWeek = 7;
                }

                currentTime += 24 * 60 * 60 * 1000;
                deliverDateObj = new Date(currentTime);
            }
        } else {
            // A point without time configs warns only when there is no estimate to fall back on.
            if (mallScope.isHideExpectedDeliveryTime()) {
                ToastUtils2.show(OrderConfirmActivity.this, BusinessResource.StringIds.empty_delivery_point_time_scope);
            }
        }
        // A rebuilt list always starts at day 0, slot 0.
        selectedPointDay = 0;
        selectedPointTime = 0;
        if (mallScope.isHideExpectedDeliveryTime()) {
            if (pointDates != null && !pointDates.isEmpty()) {
                pointTimeText = pointDates.get(selectedPointDay).substring(0, pointDates.get(selectedPointDay).indexOf("("));

                long startTime = pointTimeSlots.get(0).get(0).getStartTime();
                long startHour = startTime / 3600;
                long startMinute = (startTime % 3600) / 60;
                String defaultTime = (startHour < 10 ? "0" + startHour : startHour) + ":" + (startMinute < 10 ? "0" + startMinute : startMinute);
                // The default text shows start only, or start and end when the first slot has an
                // end. For example, 36000 and 39600 give "10:00 - 11:00".
                if (pointTimeSlots.get(0).get(0).getEndTime() != 0) {
                    long endTime = pointTimeSlots.get(0).get(0).getEndTime();
                    long endHour = endTime / 3600;
                    long endMinute = (endTime % 3600) / 60;
                    defaultTime = defaultTime.concat(" - ").concat(endHour < 10 ? "0" + endHour : Long.valueOf(endHour).toString()).concat(":").concat(endMinute < 10 ? "0" + endMinute : Long.valueOf(endMinute).toString());
                }
                pointTimeText = pointTimeText.concat(" ").concat(defaultTime);
            } else {
                pointTimeText = "";
            }
        } else {
            // With the estimate shown, a point with no usable days borrows the first delivery day
            // and its estimate entry, and shows the delivery estimate text.
            if (pointDates == null) {
                pointDates = new ArrayList<>();
                pointTimeSlots = new ArrayList<>();
            }

            if (pointDates.isEmpty() && dayLabels != null && !dayLabels.isEmpty()) {
                pointDates.add(dayLabels.get(0));
                pointTimeSlots.add(dayTimeSlots.get(0).subList(0, 1));
            }
            pointTimeText = deliverTimeText;
        }

        deliverTimeView.setText(pointTimeText);

        // Existing pickers are moved back to 0/0 and redrawn over the refilled lists.
        if (pointDayAdapter != null) {
            pointDayAdapter.setSelected(selectedPointDay);
            pointDayAdapter.notifyDataSetChanged();
        }
        if (pointTimeAdapter != null) {
            pointTimeAdapter.setDayPosition(selectedPointDay);
            pointTimeAdapter.setTimePosition(selectedPointTime);
            pointTimeAdapter.notifyDataSetChanged();
        }
        // Tapping the row opens the point picker; when the estimate is hidden and no day is
        // listed, a toast is shown first.
        deliverTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mallScope.isHideExpectedDeliveryTime() && (pointDates == null || pointDates.isEmpty())) {
                    ToastUtils2.show(OrderConfirmActivity.this, BusinessResource.StringIds.empty_delivery_point_time_scope);
                }

                showPointTimeDialog();
            }
        });
    }

    /**
     * Opens the delivery picker over dayLabels and dayTimeSlots. It does nothing when they are
     * missing or empty, and builds the sheet only on the first call.
     */
    private void showDeliverTimeDialog() {
        if (dayLabels == null || dayTimeSlots == null || dayTimeSlots.isEmpty()) {
            return;
        }
        if (timeDialog == null) {
            timeDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(BusinessResource.LayoutIds.mbusiness_dialog_time_select, null);

            dayAdapter = new DeliverDaySelectAdapter(context, dayLabels, selectedDayIndex);
            timeAdapter = new DeliverTimeSelectAdapter(context, dayTimeSlots, selectedDayIndex, selectedTimeIndex);

            ListView dayList = (ListView) view.findViewById(BusinessResource.ViewIds.day_list);

            // Lets the list scroll inside the bottom sheet instead of the sheet grabbing the drag.
            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    dayAdapter.select(position);
                    // Tapping a day only previews its slots. The saved slot is highlighted only
                    // when returning to the saved day; other days show none (-1).
                    if (position == selectedDayIndex) {
                        timeAdapter.select(position, selectedTimeIndex);
                    } else {
                        timeAdapter.select(position, -1);
                    }
                }
            });
            dayList.setAdapter(dayAdapter);

            ListView timeList = (ListView) view.findViewById(BusinessResource.ViewIds.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A slot tap commits the previewed day and the slot, then sends the window to
                    // the adapter with the same year roll used at submit.
                    selectedDayIndex = timeAdapter.getDayPosition();
                    selectedTimeIndex = position;
                    try {
                        String deliverDate = dayLabels.get(selectedDayIndex).substring(0, dayLabels.get(selectedDayIndex).indexOf("("));
                        Date date = new Date();
                        Date deliverTime = dateFormat.parse(deliverDate);
                        deliverTime.setYear(date.getYear());
                        if (deliverTime.getTime() + dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex).getEndTime() * 1000L < date.getTime()) {
                            deliverTime.setYear(date.getYear() + 1);
                        }
                        MallScopeBase.TimeDuration timeDuration = dayTimeSlots.get(selectedDayIndex).get(selectedTimeIndex);
                        orderAdapter.setDeliveryTime(deliverTime.getTime() + timeDuration.getStartTime() * 1000L, deliverTime.getTime() + timeDuration.getEndTime() * 1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    timeAdapter.select(selectedDayIndex, position);
                    // Slot 0 of day 0 restores the default text; other choices show the day's date
                    // plus the tapped row's time text.
                    if (selectedDayIndex == 0 && selectedTimeIndex == 0) {
                        deliverTimeView.setText(deliverTimeText);
                    } else {
                        String deliverDate = dayLabels.get(selectedDayIndex).substring(0, dayLabels.get(selectedDayIndex).indexOf("("));
                        deliverTimeView.setText(deliverDate.concat(" ").concat(((TextView) view.findViewById(BusinessResource.ViewIds.time)).getText().toString()));
                    }
                    timeDialog.dismiss();
                }
            });
            timeList.setAdapter(timeAdapter);
            timeDialog.setContentView(view);
        }
        timeDialog.show();
    }

    /**
     * Opens the shop pickup picker with the same lazy build and day-preview behaviour as the
     * delivery picker.
     */
    private void showShopTimeDialog() {
        if (shopDayLabels == null || shopDayTimeSlots == null || shopDayTimeSlots.isEmpty()) {
            return;
        }
        if (shopTimeDialog == null) {
            shopTimeDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(BusinessResource.LayoutIds.mbusiness_dialog_time_select, null);

            shopDayAdapter = new DeliverDaySelectAdapter(context, shopDayLabels, selectedShopDay);
            shopTimeAdapter = new DeliverTimeSelectAdapter(context, shopDayTimeSlots, selectedShopDay, selectedShopTime);

            ListView dayList = (ListView) view.findViewById(BusinessResource.ViewIds.day_list);

            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    shopDayAdapter.select(position);
                    if (position == selectedShopDay) {
                        shopTimeAdapter.select(position, selectedShopTime);
                    } else {
                        shopTimeAdapter.select(position, -1);
                    }
                }
            });
            dayList.setAdapter(shopDayAdapter);

            ListView timeList = (ListView) view.findViewById(BusinessResource.ViewIds.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedShopDay = shopTimeAdapter.getDayPosition();
                    selectedShopTime = position;
                    try {
                        String shopDate = shopDayLabels.get(selectedShopDay).substring(0, shopDayLabels.get(selectedShopDay).indexOf("("));
                        Date date = new Date();
                        // Range slots are rolled to next year when already past and sent as a
                        // window; remark slots send a single moment on the chosen day.
                        Date pickupDay = resolveShopDay(shopDate);
                        MallScopeBase.TimeDuration timeDuration = shopDayTimeSlots.get(selectedShopDay).get(selectedShopTime);
                        if (TextUtils.isEmpty(timeDuration.getRemark()) && pickupDay.getTime() + timeDuration.getEndTime() * 1000L < date.getTime()) {
                            pickupDay.setYear(date.getYear() + 1);
                        }
                        if (TextUtils.isEmpty(timeDuration.getRemark())) {
                            orderAdapter.setPickupTime(pickupDay.getTime() + timeDuration.getStartTime() * 1000L, pickupDay.getTime() + timeDuration.getEndTime() * 1000L);
                        } else {
                            SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
                            Date remarkTime = tf.parse(timeDuration.getRemark());
                            remarkTime.setYear(pickupDay.getYear());
                            remarkTime.setMonth(pickupDay.getMonth());
                            remarkTime.setDate(pickupDay.getDate());
                            orderAdapter.setPickupTime(remarkTime.getTime(), remarkTime.getTime());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    shopTimeAdapter.select(selectedShopDay, position);
                    String shopGetDate = shopDayLabels.get(selectedShopDay).substring(0, shopDayLabels.get(selectedShopDay).indexOf("("));

                    // The row shows the chosen date plus the tapped row's time text.
                    shopGetTimeView.setText(shopGetDate.concat(" ").concat(((TextView) view.findViewById(BusinessResource.ViewIds.time)).getText().toString()));
                    shopTimeDialog.dismiss();
                }
            });
            timeList.setAdapter(shopTimeAdapter);
            shopTimeDialog.setContentView(view);
        }
        shopTimeDialog.show();
    }

    /**
     * Opens the pickup-point picker over pointDates and pointTimeSlots; nothing opens while they
     * are empty.
     */
    private void showPointTimeDialog() {
        if (pointDates == null || pointDates.size() == 0 || pointDates.isEmpty()) {
            return;
        }
        if (pointTimeDialog == null) {
            pointTimeDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(BusinessResource.LayoutIds.mbusiness_dialog_time_select, null);

            pointDayAdapter = new DeliverDaySelectAdapter(context, pointDates, selectedPointDay);
            pointTimeAdapter = new DeliverTimeSelectAdapter(context, pointTimeSlots, selectedPointDay, selectedPointTime);

            ListView dayList = (ListView) view.findViewById(BusinessResource.ViewIds.day_list);
            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    pointDayAdapter.select(position);
                    if (position == selectedPointDay) {
                        pointTimeAdapter.select(position, selectedPointTime);
                    } else {
                        pointTimeAdapter.select(position, -1);
                    }
                }
            });
            dayList.setAdapter(pointDayAdapter);
            ListView timeList = (ListView) view.findViewById(BusinessResource.ViewIds.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPointDay = pointTimeAdapter.getDayPosition();
                    selectedPointTime = position;
                    try {
                        String shopDate = pointDates.get(selectedPointDay).substring(0, pointDates.get(selectedPointDay).indexOf("("));
                        Date date = new Date();
                        // The chosen date is parsed, set to the current year, and rolled forward
                        // only for range slots whose end has passed.
                        Date pickupDay = dateFormat.parse(shopDate);
                        pickupDay.setYear(date.getYear());
                        MallScopeBase.TimeDuration timeDuration = pointTimeSlots.get(selectedPointDay).get(selectedPointTime);
                        if (TextUtils.isEmpty(timeDuration.getRemark()) && pickupDay.getTime() + timeDuration.getEndTime() * 1000L < date.getTime()) {
                            pickupDay.setYear(date.getYear() + 1);
                        }
                        // Point slots are always sent as start and end windows, even for the
                        // remark-only estimate entry.
                        orderAdapter.setPickupTime(pickupDay.getTime() + timeDuration.getStartTime() * 1000L, pickupDay.getTime() + timeDuration.getEndTime() * 1000L);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pointTimeAdapter.select(selectedPointDay, position);
                    // Slot 0 of day 0 restores pointTimeText; any other choice shows the date plus
                    // the tapped row's time.
                    if (selectedPointDay == 0 && selectedPointTime == 0) {
                        deliverTimeView.setText(pointTimeText);
                    } else {
                        String shopGetDate = pointDates.get(selectedPointDay).substring(0, pointDates.get(selectedPointDay).indexOf("("));
                        deliverTimeView.setText(shopGetDate.concat(" ").concat(((TextView) view.findViewById(BusinessResource.ViewIds.time)).getText().toString()));
                    }
                    pointTimeDialog.dismiss();
                }
            });
            timeList.setAdapter(pointTimeAdapter);
            pointTimeDialog.setContentView(view);
        }
        pointTimeDialog.show();
    }
}
