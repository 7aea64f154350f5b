/*
 * Shows one shop order and lets the user act on it. loadOrder fetches the order, using the leader
 * endpoint when the screen was opened for a leader, and stores it in the `order` field.
 * refreshOrderView then rebuilds every section from that one object: delivery timing, reservation,
 * action buttons, prices and presell, address, payment, receipt, custom fields and product list.
 * The four action buttons are dispatched by their label in onActionButton, so the labels chosen in
 * refreshOrderView decide which action runs. Status changes, payment, reservation pickers,
 * child-screen results and EventBus events registered between onStart and onStop lead back to
 * refreshOrderView, loadOrder or reloadOrder.
 */
package com.ixdelin.mobile.module.business.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.OrderItemAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReFetchOrderDataEvent;
import com.ixdelin.mobile.module.business.models.Wechat;
import com.ixdelin.mobile.module.business.utils.BitmapUtils;
import com.ixdelin.mobile.module.business.utils.BusinessCartUtils;
import com.ixdelin.mobile.module.business.utils.HotAreaBinder;
import com.ixdelin.mobile.module.business.utils.OrderExpressUtils;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.activities.ExpressWebActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ButtonStyleUtils;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.utils.CustomFieldHelper;
import com.ixdelin.mobile.module.common.utils.DateFormatter;
import com.ixdelin.mobile.module.common.utils.DeliveryTypeUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.OrderUtils;
import com.ixdelin.mobile.module.common.utils.PriceUtils;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ThrottledClickListener;
import com.ixdelin.mobile.module.common.utils.TimeUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.PreSell;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;
import com.ixdelin.mobile.module.reverse.activities.DateChooseActivity;
import com.ixdelin.mobile.module.reverse.activities.DateDurationChooseActivity;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that the four action buttons, the order state text, the
 * express detail row and the pick-up code copy button share one onClick dispatcher. The other
 * views get their own anonymous listeners.
 */
public class OrderDetailActivity extends BaseBusinessActivity implements View.OnClickListener {

    /**
     * The order now on screen. Each successful loadOrder replaces it, and status changes and
     * activity results change it in place. refreshOrderView reads every displayed value from it.
     * Most handlers use it without a null check, so they rely on a load having succeeded; the
     * remark, QR-code and service handlers return early while it is still null.
     */
    private Order order;
    /**
     * Blocking dialog shown around the updateOrderStatus and submitRefund requests. Both the
     * success and the failure callbacks of those requests dismiss it.
     */
    private Dialog loadingDialog;
    /**
     * Current user id, read once in initData and passed to the load, delete and status-change
     * requests.
     */
    private String userId;
    /**
     * Order id taken from the "id" intent extra. It is the only key used to fetch the order, from
     * both the normal endpoint and the leader endpoint.
     */
    private String orderId;

    private Toolbar toolbar;
    /**
     * Toolbar text button that opens OrderRemarkActivity with request code 22. It starts hidden,
     * and refreshOrderView shows it only when the remark integer resource is 1 and the status is 4
     * or 5.
     */
    private TextView remarkButton; // 留言
    private TextView mallTitle;
    private ProgressBar progressBar;
    private RecyclerView productList;
    private Button actionButton1;
    private Button actionButton2;
    private Button actionButton3;
    private Button actionButton4;
    private TextView orderStateView;
    private TextView paymentStatusView;
    private LinearLayout expressLayout;
    private View expressDetailLayout; // 物流信息布局
    private TextView expressDetail; // 物流信息详情
    private TextView expressTime; // 物流信息的时间
    private TextView expressDetailTitle; // 物流信息详情标题
    private TextView expressOrderTitle;
    private View shopGetLayout;
    private TextView shopGetPhone; // 到店自提，商家电话
    private TextView receiveUser;
    private TextView receiveUserPhone;
    private TextView receiveAddress;
    private MapView mapView;//地图
    private AMap aMap;
    /**
     * Contact sheet built on the first tap of the phone icon and reused for every later tap. Its
     * phone rows therefore keep the numbers of the order that was loaded at that first tap.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * The three map positions are filled by addMapMarkers and read again by openBigMap, so the
     * large map shows the same points as the small one.
     */
    private LatLng riderLatLng;
    private LatLng receiveLatLng;
    private LatLng shopLatLng;
    private TextView billNumView;
    private TextView totalPriceData;
    private TextView transferPriceLabel;
    private TextView totalPriceLabel; // 最前面标着： 商品总金额
    private TextView additionFeeName; // 附加费用名称
    private TextView additionFeePrice; // 附加费用金额
    private View additionFeeLayout; // 附加费用布局
    private TextView transferPriceData;
    private TextView voucherData; // 优惠券
    private TextView shoppingCardData; // 购物卡
    private TextView merchantData; // 商家会员
    private TextView integralData; // 积分
    private TextView balanceData; // 余额
    private TextView manjianData; // 满减优惠
    private TextView payMoney;
    private TextView payMoneyLabel;
    private TextView orderTimeView;
    private TextView memberNameView;
    private TextView memberPhoneView;
    private TextView payTypeView;
    private TextView remarksView;
    private TextView shipInfo;
    private View telView;
    private LinearLayout memberNameLayout;
    private LinearLayout memberPhoneLayout;

    private TextView diffRemarkData;
    private View diffRemarkLayout;

    private TextView priceDiffData;
    private View priceDiffLayout;

    private View remarkLayout;
    private View receiptLayout;
    private TextView receiptHeading;//发票抬头
    private TextView receiptCompany;//单位
    private TextView receiptNumber;//纳税识别号
    private TextView receiptType;
    private TextView receiptContent;
    private View receiptDivider;
    private View receiptNumberDivider;
    private View receiptCompanyHeading;
    private View receiptCompanyDivider;
    private View bottomDivider;
    private View countdownLayout;
    private CountdownView countdownView;
    private TextView countdownDay;
    private View integralLayout;
    private View voucherLayout;
    private View shoppingCardLayout;
    private View offPriceDataLayout;
    private View balanceLayout;
    private View manjianLayout;
    private View merchantLayout;

    private View preSellPriceLayout;
    private TextView depositPrice;
    private TextView depositLabel;
    private TextView depositExpandLabel;
    private TextView restPrice;
    private TextView restPriceLabel;
    private TextView restPayTime;
    private View restPayTimer;
    private TextView restTimerLabel;
    private CountdownView restTimerCountdown;
    private Button copyButton;//复制到剪贴板
    private TextView commodityCodeText;//取货码
    private RelativeLayout commodityLayout;//取货码布局
    private View deliverSelfLayout;
    private View deliverSelfDivider;
    private TextView deliverSelfName;
    private TextView deliverSelfAddress;
    private TextView deliverSelfTime;
    private TextView freightType;
    private View hotAreaLayout;
    /**
     * Rebuilt on every refreshOrderView. The remark result (request 22) edits the order's item
     * list in place and only notifies this adapter.
     */
    private OrderItemAdapter itemAdapter;
    /**
     * Paging offset for recommended products. It is sent as the start index, then set to the
     * number of products held so far; reloadOrder resets it to 0.
     */
    private int productCount;
    /**
     * Accumulated recommended products. The first non-empty page is stored as is; later pages
     * either append to its product list or replace it, depending on loadingMore.
     */
    private ProductArea productArea;
    /**
     * When true, the next recommended page is appended instead of replacing the list. It is reset
     * to false after each stored page and on failure.
     */
    private boolean loadingMore;
    /**
     * Set when a page comes back empty or holds fewer than 10 products; reloadOrder clears it.
     */
    private boolean noMoreProducts = false;
    private HotAreaBinder hotAreaBinder;
    private TextView offPriceData;

    private TextView customEditText;
    private TextView customEditDone;
    private View customFieldEditLayout;
    private LinearLayout customFieldLayout;
    /**
     * Created in refreshOrderView only when custom attributes exist for an order that is not
     * presell. The edit-link handlers use it directly; onActivityResult checks it for null first.
     */
    private CustomFieldHelper customFieldHelper;
    /**
     * Attribute definitions loaded in refreshOrderView and filled with the order's stored values
     * before they are rendered.
     */
    private ArrayList<ProductOrderCustomAttr> customAttrs;

    private TextView pageText;
    private ImageButton backTopButton;
    /**
     * Screen height read once in initBackTop.
     */
    private int screenHeight;

    /**
     * Taken from the "check_by_leader" extra. It selects loadOrderForLeader, hides the QR-code
     * entry, and after the status switch hides all four action buttons and the confirm area.
     */
    private boolean checkByLeader;
    /**
     * Read from a boolean resource. It hides the mall, QR-code and service entries and sends
     * refunds to the platform endpoint with mall id "-1". It also makes the service and progress
     * screens use ids taken from the first item.
     */
    private boolean supplyChain = false;
    private boolean isCommunityTeam;
    /**
     * Recomputed on each successful load before refreshOrderView runs. It is true only for an
     * order with exactly one item whose product type is 2. It hides freight details and some
     * buy-again and after-sale buttons, and makes the paid amount show the balance fee.
     */
    private boolean virtualProduct;
    /**
     * Taken from "intent_order_community". Combined with the order's community flag, it decides
     * whether the member name and phone are shown; it also hides the pick-up code in status 14.
     */
    private boolean orderCommunity;
    private boolean autoCancelFlag;//未接单倒计时结束后，重新加载订单时将待接单状态改为已取消
    //商品预约
    private Context context;
    private RelativeLayout bindingReserveLayout;//预约商品布局
    private ImageView bindingReserveImg;//预约商品图片
    private TextView bindingReserveTitle;//预约商品标题
    private TextView bindingReserveCountText;//可预约次数文字
    private TextView reserveButton;//可预约选时间按钮
    private TextView reserveRecordButton;//预约记录按钮

    /**
     * Reservation item bound to the order. refreshOrderView sets it, and the reserve button, the
     * pickers and createReserveOrder read it.
     */
    private ReserveItem reserveItem = null;
    /**
     * Filled from the duration screens (requests 11, 16 and 13). When durationDate is non-empty,
     * createReserveOrder sends these three duration fields instead of an expiry time parsed from
     * reserveDateTime.
     */
    private String durationDate;
    private String durationKey;
    private String durationTime;
    /**
     * Built by the native date and time pickers. The date has no zero padding: month 3 and day 7
     * give "year-3-7", which the lenient yyyy-MM-dd parser still accepts.
     */
    private String reserveDate;
    private String reserveTime;
    /**
     * Text sent as the reservation time. It is "date time" from the pickers or duration screens,
     * or a single date or a date range from request 13.
     */
    private String reserveDateTime;
    /**
     * Weekday numbers split from the item's comma-separated valid-date string and compared with
     * the weekday number computed in onDateSet. The list is built on the first date pick, then
     * kept for the life of the activity.
     */
    private ArrayList<String> validDays;
    /**
     * Remaining reservations. It starts from the first item's consume number and is decremented
     * locally after each successful reservation.
     */
    private int reserveRemainCount;
    /**
     * Becomes true only after a picked time passes validation and the reservation request has been
     * started; showTimePicker clears it.
     */
    private boolean timeSelected = false;
    /**
     * Recomputed on each date pick. checkTimeValid uses this flag and nextDayInRange to choose
     * which time windows are allowed.
     */
    private boolean dateInRange = false;
    private boolean nextDayInRange = false;
    /**
     * Lets onDateSet act only once per showDatePicker call; showDatePicker sets it back to true.
     */
    private boolean firstDateSet = true;

    //团购领队
    private View groupLayout;
    private TextView groupTeamInfo;//团购承担领队信息提示
    private ImageView groupUserHead;
    private TextView groupTeamName;
    private Button groupCallTeam;
    private View groupDivider;

    //微信群 二维码
    private RelativeLayout wechatCodeLayout;//微信群二维码布局
    private TextView wechatTitle;
    private TextView wechatDesc;
    private TextView wechatMark;

    private ImageView wechatCodeImage;//微信群二维码图片
    private ImageView liveCodeImage;//直播间二维码图片

    /**
     * The order of calls matters: initData runs initViews, which assigns mapView, so
     * mapView.onCreate can only be called afterwards. By that point loadOrder has already sent its
     * request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_order_detail);
        context = this;
        initData();
        mapView.onCreate(savedInstanceState);

    }

    /**
     * Reads the supply-chain resource, the user and the intent extras, then builds the toolbar and
     * the views. initViews ends by starting the order load, so every flag read here must be set
     * before initViews runs.
     */
    private void initData() {
        supplyChain = getResources().getBoolean(BusinessResource.bool.supplyChain);
        userId = UserManager.getInstance().getUserId(this);
        if (UserManager.getInstance().isNotLoggedIn(this)) {
            ToastUtils2.showToast(this, BusinessResource.StringIds.toast_please_login_first);
            finish();
        }

        // All three boolean extras default to false when the caller leaves them out.
        orderId = getIntent().getStringExtra("id");
        checkByLeader = getIntent().getBooleanExtra("check_by_leader", false);
        orderCommunity = getIntent().getBooleanExtra("intent_order_community", false);
        isCommunityTeam = getIntent().getBooleanExtra("intent_is_community_team", false);
        initToolbar();
        initViews();
    }

    /**
     * Sets the title and the hidden remark button, and makes the navigation arrow call finish so
     * the result from finish is delivered. It also wires the phone icon to open the contact sheet.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(BusinessResource.ViewIds.title);
        titleView.setText(BusinessResource.StringIds.activity_order_detail_title);
        remarkButton = (TextView) toolbar.findViewById(BusinessResource.ViewIds.txt);
        remarkButton.setText(BusinessResource.StringIds.remarks_dialog_title);
        remarkButton.setVisibility(View.GONE);
        remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) return;
                Intent intent = new Intent(OrderDetailActivity.this, OrderRemarkActivity.class);
                intent.putExtra("intent_key_product_list", order.getItems());
                // The remark screen gets the current item list. Its RESULT_OK result with request
                // code 22 replaces the items in onActivityResult.
                startActivityForResult(intent, 22);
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
        telView = findViewById(BusinessResource.ViewIds.tel);
        findViewById(BusinessResource.ViewIds.tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is built only once. The shipper or shop row is hidden when its phone
                // is empty, and tapping a row opens the dialer with that number. Only
                // refreshOrderView makes the phone icon visible, and only when distribution info
                // exists and at least one phone is set.
                if (bottomSheet == null) {
                    bottomSheet = new BottomSheetDialog(OrderDetailActivity.this);
                    View sheetView = LayoutInflater.from(OrderDetailActivity.this).inflate(BusinessResource.LayoutIds.mbusiness_order_detail_bottom_sheet, null, false);
                    bottomSheet.setContentView(sheetView);
                    TextView shopView = (TextView) sheetView.findViewById(BusinessResource.ViewIds.shop_phone);
                    TextView shipView = (TextView) sheetView.findViewById(BusinessResource.ViewIds.ship_phone);
                    if (!TextUtils.isEmpty(order.getDistInfo().getShipperPhone())) {
                        shipView.setText(String.format(getString(BusinessResource.StringIds.bbc_activity_order_bottom_sheet_ship), order.getDistInfo().getShipperPhone()));
                        shipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialPhone(order.getDistInfo().getShipperPhone());
                            }
                        });
                    } else {
                        shipView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(order.getDistInfo().getMallPhone())) {
                        shopView.setText(String.format(getString(BusinessResource.StringIds.bbc_activity_order_bottom_sheet_shop), order.getDistInfo().getMallPhone()));
                        shopView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialPhone(order.getDistInfo().getMallPhone());
                            }
                        });
                    } else {
                        shopView.setVisibility(View.GONE);
                    }
                }
                bottomSheet.show();
            }
        });
    }

    /**
     * Returns the current order status under "intent_order_state_key" with RESULT_OK, so the
     * caller can update its list. If no order was ever loaded, no result is set. deleteOrder sets
     * status 20 just before calling this.
     */
    @Override
    public void finish() {
        if (order != null) {
            Intent intent = new Intent();
            intent.putExtra("intent_order_state_key", order.getOrderStatus());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Binds the header, footer and section views and gives each its listener and starting
     * visibility. loadOrder is called last because its callback writes into all of these views.
     */
    private void initViews() {
        loadingDialog = ToastUtils.createLoadingDialog(this);

        progressBar = (ProgressBar) findViewById(BusinessResource.ViewIds.order_detail_progress);

        actionButton1 = (Button) findViewById(BusinessResource.ViewIds.order_detail_btn1);
        actionButton2 = (Button) findViewById(BusinessResource.ViewIds.order_detail_btn2);
        actionButton3 = (Button) findViewById(BusinessResource.ViewIds.order_detail_btn3);
        actionButton4 = (Button) findViewById(BusinessResource.ViewIds.order_detail_btn4);
        // Buttons 1 and 2 start solid and buttons 3 and 4 start outlined. refreshOrderView later
        // restyles button 3 depending on whether button 4 is visible.
        ButtonStyleUtils.setSolidStyle(actionButton1);
        ButtonStyleUtils.setSolidStyle(actionButton2);
        ButtonStyleUtils.setOutlineStyle(actionButton3);
        ButtonStyleUtils.setOutlineStyle(actionButton4);
        actionButton1.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        actionButton3.setOnClickListener(this);
        actionButton4.setOnClickListener(this);

        productList = (RecyclerView) findViewById(BusinessResource.ViewIds.order_detail_products);
        productList.setLayoutManager(new LinearLayoutManager(this));
        final View head = findViewById(BusinessResource.ViewIds.head);

        mallTitle = (TextView) head.findViewById(BusinessResource.ViewIds.mall_title);

        head.findViewById(BusinessResource.ViewIds.order_qrcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order == null) return;
                Intent intent = new Intent(OrderDetailActivity.this, QrCodeActivity.class);
                intent.putExtra("order_id", order.getId());
                intent.putExtra("bill_num", order.getBillNum());
                startActivity(intent);
            }
        });

        // Leader and supply-chain views both hide the QR-code entry. Supply chain also hides the
        // mall row and shows the divider in its place.
        if (checkByLeader) {
            head.findViewById(BusinessResource.ViewIds.order_qrcode_layout).setVisibility(View.GONE);
        }

        head.findViewById(BusinessResource.ViewIds.mall_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mallId;
                // The try block catches any failure to read the mall id or start the mall screen,
                // for example before the order has loaded, and only prints it.
                try {
                    mallId = order.getMallId();
                    startActivity(IntentHelper.mallIntent(OrderDetailActivity.this, mallId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (supplyChain) {
            head.findViewById(BusinessResource.ViewIds.order_qrcode_layout).setVisibility(View.GONE);
            head.findViewById(BusinessResource.ViewIds.mall_layout).setVisibility(View.GONE);
            head.findViewById(BusinessResource.ViewIds.mall_divider).setVisibility(View.VISIBLE);
        }

        countdownLayout = head.findViewById(BusinessResource.ViewIds.timer_layout);
        countdownView = (CountdownView) head.findViewById(BusinessResource.ViewIds.timer_countdown);
        countdownDay = (TextView) head.findViewById(BusinessResource.ViewIds.timer_day);
        countdownLayout.setVisibility(View.GONE);
        orderStateView = (TextView) head.findViewById(BusinessResource.ViewIds.order_detail_state);
        paymentStatusView = (TextView) head.findViewById(BusinessResource.ViewIds.order_payment_status);
        orderStateView.setOnClickListener(this);

        expressLayout = (LinearLayout) head.findViewById(BusinessResource.ViewIds.order_express_layout);
        expressDetailLayout = head.findViewById(BusinessResource.ViewIds.order_express_detail_layout);
        expressDetailLayout.setOnClickListener(this);
        expressDetail = (TextView) head.findViewById(BusinessResource.ViewIds.order_express_detail);
        expressDetailTitle = (TextView) head.findViewById(BusinessResource.ViewIds.order_express_detail_title);
        expressTime = (TextView) head.findViewById(BusinessResource.ViewIds.order_express_order_time);
        expressOrderTitle = (TextView) head.findViewById(BusinessResource.ViewIds.order_express_order_title);
        shopGetLayout = head.findViewById(BusinessResource.ViewIds.order_shop_get_layout);
        shopGetPhone = (TextView) head.findViewById(BusinessResource.ViewIds.order_shop_get_phone);
        receiveUser = (TextView) head.findViewById(BusinessResource.ViewIds.order_receive_user);
        receiveUserPhone = (TextView) head.findViewById(BusinessResource.ViewIds.order_receive_user_phone);
        receiveAddress = (TextView) head.findViewById(BusinessResource.ViewIds.order_receive_address);
        mapView = (MapView) head.findViewById(BusinessResource.ViewIds.map);

        View footer = findViewById(BusinessResource.ViewIds.footer);
        // The service entry is wired when the support integer resource is below 1001 and hidden
        // otherwise. supplyChain hides it in either case.
        if (getResources().getInteger(BusinessResource.integer.support) < 1001) {
            footer.findViewById(BusinessResource.ViewIds.order_service_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mallId;
                    try {
                        if (order == null) return;
                        mallId = order.getMallId();
                        startActivity(IntentHelper.serviceIntent(OrderDetailActivity.this, mallId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            footer.findViewById(BusinessResource.ViewIds.order_service_layout).setVisibility(View.GONE);
        }

        if (supplyChain) {
            footer.findViewById(BusinessResource.ViewIds.order_service_layout).setVisibility(View.GONE);
        }
        billNumView = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_no);
        totalPriceLabel = (TextView) footer.findViewById(BusinessResource.ViewIds.order_total_price_label);
        totalPriceData = (TextView) footer.findViewById(BusinessResource.ViewIds.order_total_price_data);
        transferPriceLabel = (TextView) footer.findViewById(BusinessResource.ViewIds.order_transfer_price_label);
        transferPriceData = (TextView) footer.findViewById(BusinessResource.ViewIds.order_transfer_price_data);
        offPriceData = (TextView) footer.findViewById(BusinessResource.ViewIds.order_off_price_data);

        additionFeeLayout = footer.findViewById(BusinessResource.ViewIds.addition_fee_layout);
        additionFeeName = (TextView) footer.findViewById(BusinessResource.ViewIds.order_addition_fee_name);
        additionFeePrice = (TextView) footer.findViewById(BusinessResource.ViewIds.order_addition_fee_price);

        voucherData = (TextView) footer.findViewById(BusinessResource.ViewIds.order_off_voucher_data);
        shoppingCardData = (TextView) footer.findViewById(BusinessResource.ViewIds.order_off_shopping_card_data);
        merchantData = (TextView) footer.findViewById(BusinessResource.ViewIds.merchant_data);
        integralData = (TextView) footer.findViewById(BusinessResource.ViewIds.order_off_integral_data);
        balanceData = (TextView) footer.findViewById(BusinessResource.ViewIds.order_off_balance_data);
        offPriceDataLayout = footer.findViewById(BusinessResource.ViewIds.order_off_price_data_layout);
        voucherLayout = footer.findViewById(BusinessResource.ViewIds.voucher_layout);
        shoppingCardLayout = footer.findViewById(BusinessResource.ViewIds.shopping_card_layout);
        manjianLayout = footer.findViewById(BusinessResource.ViewIds.manjian_layout);
        manjianData = (TextView) footer.findViewById(BusinessResource.ViewIds.manjian_data);
        merchantLayout = footer.findViewById(BusinessResource.ViewIds.merchant_layout);
        integralLayout = footer.findViewById(BusinessResource.ViewIds.integral_layout);
        balanceLayout = footer.findViewById(BusinessResource.ViewIds.balance_layout);

        payMoney = (TextView) footer.findViewById(BusinessResource.ViewIds.order_pay_money);
        payMoneyLabel = (TextView) footer.findViewById(BusinessResource.ViewIds.order_pay_money_label);
        orderTimeView = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_time);

        memberNameLayout = (LinearLayout) footer.findViewById(BusinessResource.ViewIds.layout_member_name);
        memberPhoneLayout = (LinearLayout) footer.findViewById(BusinessResource.ViewIds.layout_member_phone);
        memberNameView = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_pay_member_name);
        memberPhoneView = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_pay__member_phone);
        payTypeView = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_pay_type);

        preSellPriceLayout = findViewById(BusinessResource.ViewIds.pre_sell_price_layout);
        depositPrice = (TextView) findViewById(BusinessResource.ViewIds.deposit_price);
        depositLabel = (TextView) findViewById(BusinessResource.ViewIds.deposit_price_label);
        depositExpandLabel = (TextView) findViewById(BusinessResource.ViewIds.deposit_price_expand_label);
        restPrice = (TextView) findViewById(BusinessResource.ViewIds.rest_price);
        restPriceLabel = (TextView) findViewById(BusinessResource.ViewIds.rest_price_label);
        restPayTime = (TextView) findViewById(BusinessResource.ViewIds.rest_pay_time);
        restPayTimer = findViewById(BusinessResource.ViewIds.rest_pay_timer);
        restTimerLabel = (TextView) findViewById(BusinessResource.ViewIds.rest_timer_label);
        restTimerCountdown = (CountdownView) findViewById(BusinessResource.ViewIds.rest_timer_countdown);

        commodityLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.commodity_layout);//取货码布局
        commodityCodeText = (TextView) findViewById(BusinessResource.ViewIds.tv_commodity_code);
        copyButton = (Button) findViewById(BusinessResource.ViewIds.btn_copy);

        freightType = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_freight_type);
        deliverSelfLayout = footer.findViewById(BusinessResource.ViewIds.order_detail_deliver_self_layout);
        deliverSelfDivider = footer.findViewById(BusinessResource.ViewIds.order_detail_deliver_self_layout_divide);
        deliverSelfName = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_deliver_self_name);
        deliverSelfAddress = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_deliver_self_address);
        deliverSelfTime = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_deliver_self_time);
        remarksView = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_remarks);
        remarkLayout = footer.findViewById(BusinessResource.ViewIds.remark_layout);

        customFieldLayout = (LinearLayout) footer.findViewById(BusinessResource.ViewIds.ll_custom_field);
        customFieldEditLayout = footer.findViewById(BusinessResource.ViewIds.rl_custom_field_edit);
        customEditText = (TextView) footer.findViewById(BusinessResource.ViewIds.tv_custom_edit);
        customEditDone = (TextView) footer.findViewById(BusinessResource.ViewIds.tv_custom_edit_done);
        // Hidden until refreshOrderView finds editable custom fields. Tapping the edit link
        // re-renders the fields in mode 0 and swaps in the done link. Done runs
        // submitCustomFields, which renders mode 1 again after a successful save.
        customFieldEditLayout.setVisibility(View.GONE);
        customEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFieldHelper.render(customFieldLayout, customAttrs, 0, true, true);
                customEditText.setVisibility(View.GONE);
                customEditDone.setVisibility(View.VISIBLE);
            }
        });
        customEditDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCustomFields();
            }
        });

        diffRemarkData = (TextView) footer.findViewById(BusinessResource.ViewIds.diff_remark_data);
        diffRemarkLayout = footer.findViewById(BusinessResource.ViewIds.diff_remark_layout);

        priceDiffData = (TextView) footer.findViewById(BusinessResource.ViewIds.price_diff_data);
        priceDiffLayout = footer.findViewById(BusinessResource.ViewIds.price_diff_layout);

        shipInfo = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_ship_info);
        receiptLayout = footer.findViewById(BusinessResource.ViewIds.receipt_layout);
        receiptDivider = footer.findViewById(BusinessResource.ViewIds.receipt_divider);
        receiptNumberDivider = footer.findViewById(BusinessResource.ViewIds.receipt_number_divider);
        receiptHeading = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_receipt_heading);
        receiptNumber = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_receipt_number);
        receiptType = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_receipt_type);
        receiptContent = (TextView) footer.findViewById(BusinessResource.ViewIds.order_detail_receipt_content);
        ButtonStyleUtils.setSolidStyle(footer.findViewById(BusinessResource.ViewIds.copy_btn));
        // Copies the bill number as plain text, with the bill number also used as the clip label,
        // then shows the copied toast. It reads the order without a null check.
        footer.findViewById(BusinessResource.ViewIds.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(order.getBillNum(), order.getBillNum()));
                ToastUtils2.showToast(OrderDetailActivity.this, BusinessResource.StringIds.activity_order_detail_copy_success);
            }
        });
        bottomDivider = footer.findViewById(BusinessResource.ViewIds.bottom_divider);

        hotAreaLayout = footer.findViewById(BusinessResource.ViewIds.hot_area);
        // Stays hidden until loadRecommendProducts receives a non-empty page.
        hotAreaLayout.setVisibility(View.GONE);

        //预约布局
        bindingReserveLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.binding_reserve_enter_layout);
        // The reservation views are bound here but filled only when refreshOrderView finds a bound
        // reservation item and the status allows it.
        bindingReserveImg = (ImageView) findViewById(BusinessResource.ViewIds.binding_enter_reserve_img);
        bindingReserveTitle = (TextView) findViewById(BusinessResource.ViewIds.binding_enter_reserve_title);
        bindingReserveCountText = (TextView) findViewById(BusinessResource.ViewIds.binding_enter_reserve_count_can);
        reserveButton = (TextView) findViewById(BusinessResource.ViewIds.binding_enter_reserve_btn);
        reserveRecordButton = (TextView) findViewById(BusinessResource.ViewIds.binding_reserve_record_btn);

        receiptCompany = (TextView) findViewById(BusinessResource.ViewIds.order_detail_receipt_company);
        receiptCompanyDivider = findViewById(BusinessResource.ViewIds.receipt_company_divider);
        receiptCompanyHeading = findViewById(BusinessResource.ViewIds.receipt_company_heading);

        groupLayout = findViewById(BusinessResource.ViewIds.order_detail_group);
        groupTeamInfo = (TextView) findViewById(BusinessResource.ViewIds.order_detail_group_team_info);
        groupUserHead = (ImageView) findViewById(BusinessResource.ViewIds.order_detail_group_user_head);
        groupTeamName = (TextView) findViewById(BusinessResource.ViewIds.order_detail_group_team_name);
        groupCallTeam = (Button) findViewById(BusinessResource.ViewIds.order_detail_group_call_team);
        groupDivider = findViewById(BusinessResource.ViewIds.order_detail_group_divide);
        ButtonStyleUtils.setOutlineStyle(groupCallTeam);

        //微信群二维码
        wechatCodeLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.layout_wechat_code);
        wechatTitle = (TextView) findViewById(BusinessResource.ViewIds.tv_wechat_title);
        wechatDesc = (TextView) findViewById(BusinessResource.ViewIds.tv_wechat_des);
        wechatMark = (TextView) findViewById(BusinessResource.ViewIds.tv_wechat_mark);
        wechatCodeImage = (ImageView) findViewById(BusinessResource.ViewIds.iv_wechat_code);

        liveCodeImage = (ImageView) findViewById(BusinessResource.ViewIds.iv_live_code);

        initBackTop();
        loadOrder();
    }

    /**
     * Hides the page indicator and the back-to-top button. The button smooth-scrolls the product
     * list back to position 0.
     */
    private void initBackTop() {
        screenHeight = PriceUtils.getScreenHeight(this);
        pageText = (TextView) findViewById(BusinessResource.ViewIds.page);
        backTopButton = (ImageButton) findViewById(BusinessResource.ViewIds.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productList.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Returns at once when the helper's validation fails. Otherwise it sends a new Order holding
     * only the bill number and the collected fields, so the save request carries nothing else from
     * the loaded order. On success the fields are rendered in mode 1 and the edit link comes back.
     * On failure the error is shown and the fields stay in edit mode.
     */
    private void submitCustomFields() {
        if (!customFieldHelper.validate(this)) {
            return;
        }
        Order order = new Order();
        order.setBillNum(this.order.getBillNum());
        order.setCustomFields(customFieldHelper.collectFields());
        BusinessApiManager.getInstance().saveOrderCustomFields(order, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                customFieldHelper.render(customFieldLayout, customAttrs, 1, true, true);
                customEditText.setVisibility(View.VISIBLE);
                customEditDone.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showError(OrderDetailActivity.this, throwable);
            }
        });
    }

    /**
     * Requests one page of up to 10 "order_over" products, starting at productCount. Example: the
     * first call at offset 0 returns 10 products, productCount becomes 10 and more pages remain
     * allowed. A later page of 4 sets noMoreProducts because 4 is below 10. If that page is
     * appended, productCount becomes 14.
     */
    private void loadRecommendProducts() {
        BusinessApiManager.getInstance().loadOrderProducts("order_over", productCount, 10, new ApiCallbacks.ApiCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea productArea) {
                // An empty or missing page ends paging. The hot area is hidden and the bottom
                // divider shown only when nothing was loaded before, so an empty later page leaves
                // earlier products on screen.
                if (productArea == null || productArea.getProducts() == null || productArea.getProducts().isEmpty()) {
                    noMoreProducts = true;
                    if (productCount == 0) {
                        hotAreaLayout.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    hotAreaLayout.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.GONE);
                    // The first page is kept as the field itself. Later pages reuse that
                    // ProductArea and only change its product list, then loadingMore is reset.
                    if (OrderDetailActivity.this.productArea == null) {
                        OrderDetailActivity.this.productArea = productArea;
                    } else {
                        if (loadingMore) {
                            OrderDetailActivity.this.productArea.getProducts().addAll(productArea.getProducts());
                        } else {
                            OrderDetailActivity.this.productArea.getProducts().clear();
                            OrderDetailActivity.this.productArea.getProducts().addAll(productArea.getProducts());
                        }
                        loadingMore = false;
                    }
                    // The binder is created once, with a 5dp value and circular images. After each
                    // page it is bound again with the full accumulated list.
                    if (hotAreaBinder == null) {
                        hotAreaBinder = new HotAreaBinder(BusinessCartUtils.dpToPx(OrderDetailActivity.this, 5)).setCircular(true);
                    }
                    hotAreaBinder.bind(hotAreaLayout, OrderDetailActivity.this.productArea);
                    // This checks the size of the new page, not of the accumulated list.
                    if (productArea.getProducts().size() < 10) {
                        noMoreProducts = true;
                    }
                    // productCount becomes the accumulated size, so the next request starts right
                    // after the last product already held.
                    productCount = OrderDetailActivity.this.productArea.getProducts().size();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // A failure hides the hot area even when earlier pages were on screen.
                loadingMore = false;
                hotAreaLayout.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
            }
        });
    }

    //初始化地图View
    private void initMap() {
        // The body runs once per activity. Later calls find aMap set and do nothing, so the
        // markers from addMapMarkers are not refreshed when the order reloads. Zoom buttons are
        // off, scrolling is on, and any tap on the map opens BigMapActivity.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    openBigMap();
                }
            });
            addMapMarkers();
        }
    }

    /**
     * Rebuilds the whole screen from `order`. It runs after each load and after local status
     * changes: confirm receipt, review, open shelf and the remote status update. It sets both text
     * and visibility, so each branch must leave views in a state that the next run can overwrite.
     * The order of sections is: delivery timing, reservation, buttons by status, prices, address,
     * times and payment, delivery type, member, remarks, receipt, custom fields and products.
     */
    private void refreshOrderView() {
        // Express codes 3 and 6 take the shipper path: contact icon, shipper info, map and
        // delivery-time estimate. Express 7 and parcel orders are handled by the branches after
        // this one.
        if (order.getExpress() == 3 || order.getExpress() == 6) {
            remarkButton.setVisibility(View.GONE);
            if (order.getDistInfo() != null) {
                // The phone icon is shown only outside statuses 1, 6 and 7, and only when the mall
                // or shipper phone is non-empty. Nothing here hides it again.
                if (order.getOrderStatus() != 1
                        && order.getOrderStatus() != 6
                        && order.getOrderStatus() != 7
                        && (!TextUtils.isEmpty(order.getDistInfo().getMallPhone())
                        || !TextUtils.isEmpty(order.getDistInfo().getShipperPhone()))) {
                    telView.setVisibility(View.VISIBLE);
                }
                // Fills the shipper line as "name phone" through the shipper-info format string,
                // and reveals the divider above the pick-up point block.
                if (order.getDistInfo().getShipperName() != null) {
                    shipInfo.setVisibility(View.VISIBLE);
                    deliverSelfDivider.setVisibility(View.VISIBLE);
                    String contact = order.getDistInfo().getShipperName().concat(" ").concat(
                            order.getDistInfo().getShipperPhone()
                    );
                    shipInfo.setText(String.format(
                            getString(BusinessResource.StringIds.bbc_activity_order_ship_info),
                            contact
                    ));
                }
            }


            // The map appears only in statuses 10 and 11; initMap places the markers the first
            // time it runs.
            if (order.getOrderStatus() == 11 || order.getOrderStatus() == 10) {
                mapView.setVisibility(View.VISIBLE);
                initMap();
            }
            expressLayout.setVisibility(View.VISIBLE);
            // These six statuses hide the timing row. Every other status fills expressTime below.
            if (order.getOrderStatus() == 12 || order.getOrderStatus() == 5 || order.getOrderStatus() == 6
                    || order.getOrderStatus() == 8 || order.getOrderStatus() == 9
                    || order.getOrderStatus() == 7) {
                expressLayout.setVisibility(View.GONE);
            } else {
                expressLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type).concat(" HH:mm"));
                // Delivery times take priority. When a delivery time is 0, the pickup time is used
                // instead, for the start and for the end separately.
                long startTime = order.getDeliveryStartTime() == 0 ? order.getPickupStartTime() : order.getDeliveryStartTime();
                long endTime = order.getDeliveryEndTime() == 0 ? order.getPickupEndTime() : order.getDeliveryEndTime();

                if (order.getShippingType() == 2) {
                    expressOrderTitle.setText(BusinessResource.StringIds.bbc_activity_order_confirm_self_fetch);
                }
                // Group orders and orders with an end time show a scheduled slot. Example: a start
                // of 09:00 and an end of 11:00 render as the date pattern with 09:00, followed by
                // "-11:00". Equal start and end, or an end of 0, render only the start.
                if (order.getItems().get(0).getGroupId() > 0 || endTime != 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type).concat(" HH:mm"));
                    SimpleDateFormat stf = new SimpleDateFormat("-HH:mm");
                    if (startTime == endTime || endTime == 0) {
                        expressTime.setText(sdf.format(new Date(startTime)));
                    } else {
                        expressTime.setText(sdf.format(new Date(startTime)).concat(stf.format(new Date(endTime))));
                    }
                } else {
                    // Without a scheduled slot, the estimate counts from a base time: the current
                    // time in status 1, otherwise the pay time, otherwise the creation time.
                    if (startTime == 0) {
                        if (order.getOrderStatus() == 1) {
                            startTime = System.currentTimeMillis();
                        } else if (order.getPayTime() != 0) {
                            startTime = order.getPayTime();
                        } else {
                            startTime = order.getCreatedAt();
                        }
                    }

                    // Before a shipper grabs the order, the estimate is the base time plus the
                    // expected delivery minutes. For example, a base of 12:00 plus 30 minutes
                    // shows 12:30.
                    if (order.getShipperGrabTime() == 0) {//配送员没有抢单
                        expressTime.setText(String.format(
                                getString(BusinessResource.StringIds.bbc_activity_order_about_shipped_time),
                                simpleDateFormat.format(startTime + order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000)
                        ));
                    } else {//配送员已经抢单
                        // After a grab, the estimate counts from the grab time. Pick-up and group
                        // orders show only that time; other orders also get a highlighted count of
                        // remaining or overdue minutes.
                        long currentTime = System.currentTimeMillis();
                        String time = String.format(
                                getString(BusinessResource.StringIds.bbc_activity_order_about_shipped_time),
                                simpleDateFormat.format(order.getShipperGrabTime() + order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000)
                        );
                        if (order.getShippingType() == 2 || order.getItems().get(0).getGroupId() > 0) {
                            expressTime.setText(time);
                        } else {
                            if (currentTime - order.getShipperGrabTime() < order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000) {//未超时
                                // Remaining minutes are rounded up. Example: 30 expected minutes,
                                // a grab at 10:00:00 and a current time of 10:12:30 leave
                                // 1,050,000 ms. Dividing by 60,000 gives 17 with a remainder, so
                                // 18 minutes are shown.
                                long remain = order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000 + order.getShipperGrabTime() - currentTime;
                                //分钟数向上取整
                                long div = remain / (60 * 1000L) + ((remain % (60 * 1000L) > 0 ? 1 : 0));
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(time);
                                String highLightTimeString = String.format(
                                        getString(BusinessResource.StringIds.bbc_activity_order_remain_shipped_time)
                                        , div
                                );
                                // The highlight covers the first place in the formatted sentence
                                // where the number's digits appear.
                                int startIndex = highLightTimeString.indexOf(String.valueOf(div));
                                int endIndex = startIndex + String.valueOf(div).length();
                                spannableStringBuilder.append("，")
                                        .append(SpanUtils.highlight(
                                                this,
                                                highLightTimeString,
                                                BusinessResource.color.text_color_high_light,
                                                startIndex,
                                                endIndex
                                        ));
                                expressTime.setText(spannableStringBuilder);
                            } else {//超时
                                // Overdue minutes are also rounded up. A grab at 10:00 with 30
                                // expected minutes and a current time of 10:31:10 gives 70,000 ms
                                // over, which shows as 2 minutes.
                                long remain = currentTime - order.getShipperGrabTime() - order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000;
                                //分钟数向上取整
                                long div = remain / (60 * 1000L) + ((remain % (60 * 1000L) > 0 ? 1 : 0));
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(time);
                                String highLightTimeString = String.format(
                                        getString(BusinessResource.StringIds.bbc_activity_order_over_shipped_time)
                                        , div
                                );
                                int startIndex = highLightTimeString.indexOf(String.valueOf(div));
                                int endIndex = startIndex + String.valueOf(div).length();
                                spannableStringBuilder.append("，")
                                        .append(SpanUtils.highlight(
                                                this,
                                                highLightTimeString,
                                                BusinessResource.color.text_color_high_light,
                                                startIndex,
                                                endIndex
                                        ));
                                expressTime.setText(spannableStringBuilder);
                            }
                        }
                    }
                }
            }


            // Shipping type 4 shows the pick-up time and the merchant phone instead of tracking.
            // Group orders in statuses 1, 8 and 9 are the exception and fall through to the
            // tracking row.
            if (order.getShippingType() == 4
                    && (order.getItems().get(0).getGroupId() == 0
                    || order.getItems().get(0).getGroupId() > 0 && order.getOrderStatus() != 8
                    && order.getOrderStatus() != 1 && order.getOrderStatus() != 9)) {
                expressLayout.setVisibility(View.VISIBLE);
                expressOrderTitle.setText(BusinessResource.StringIds.shop_get_time);
                shopGetLayout.setVisibility(View.VISIBLE);
                shopGetPhone.setText(order.getPickupPhone());
                expressDetailLayout.setVisibility(View.GONE);
                long currentTime = System.currentTimeMillis();
                long startTime = order.getDeliveryStartTime() == 0 ? order.getPickupStartTime() : order.getDeliveryStartTime();
                long endTime = order.getDeliveryEndTime() == 0 ? order.getPickupEndTime() : order.getDeliveryEndTime();
                SimpleDateFormat sdf = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type).concat(" HH:mm"));
                // For a single time point, the format gets the "today" prefix when the day of
                // month and the year of the current time and of the start both match. Otherwise
                // the normal date pattern is kept.
                if (startTime == endTime || endTime == 0) {
                    Date now = new Date(currentTime);
                    Date real = new Date(startTime);
                    if (now.getDate() == real.getDate() && now.getYear() == real.getYear()) {
                        sdf = new SimpleDateFormat(getString(BusinessResource.StringIds.activity_distribute_time_today).concat(" HH:mm"));
                    } else {
                        sdf = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type).concat(" HH:mm"));
                    }
                }
                SimpleDateFormat stf = new SimpleDateFormat("-HH:mm");
                if (startTime == endTime || endTime == 0) {
                    expressTime.setText(sdf.format(new Date(startTime)));
                } else {
                    expressTime.setText(sdf.format(new Date(startTime)).concat(stf.format(new Date(endTime))));
                }
            } else {
                // Other shipper orders show a tappable order-info row; for express 3 and 6,
                // onClick opens OrderTraceActivity from it.
                expressDetailLayout.setVisibility(View.VISIBLE);
                expressDetailTitle.setText(BusinessResource.StringIds.bbc_activity_express_order_info);
            }
        } else if (order.getExpress() == 7) {
            // Express 7 repeats the pick-up timing of shipping type 4, without the group and
            // status exceptions.
            expressLayout.setVisibility(View.VISIBLE);
            expressOrderTitle.setText(BusinessResource.StringIds.shop_get_time);
            shopGetLayout.setVisibility(View.VISIBLE);
            shopGetPhone.setText(order.getPickupPhone());
            expressDetailLayout.setVisibility(View.GONE);
            long currentTime = System.currentTimeMillis();
            long startTime = order.getDeliveryStartTime() == 0 ? order.getPickupStartTime() : order.getDeliveryStartTime();
            long endTime = order.getDeliveryEndTime() == 0 ? order.getPickupEndTime() : order.getDeliveryEndTime();
            SimpleDateFormat sdf = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type).concat(" HH:mm"));
            if (startTime == endTime || endTime == 0) {
                Date now = new Date(currentTime);
                Date real = new Date(startTime);
                if (now.getDate() == real.getDate() && now.getYear() == real.getYear()) {
                    sdf = new SimpleDateFormat(getString(BusinessResource.StringIds.activity_distribute_time_today).concat(" HH:mm"));
                } else {
                    sdf = new SimpleDateFormat(getString(BusinessResource.StringIds.format_date_show_type).concat(" HH:mm"));
                }
            }
            SimpleDateFormat stf = new SimpleDateFormat("-HH:mm");
            if (startTime == endTime || endTime == 0) {
                expressTime.setText(sdf.format(new Date(startTime)));
            } else {
                expressTime.setText(sdf.format(new Date(startTime)).concat(stf.format(new Date(endTime))));
            }
        } else if (OrderExpressUtils.isExpress(order)) {//如果订单是快递单，则显示快递单信息布局
            // Parcel orders show only the tracking row. Text is filled only for orders that are
            // not split (split type 0). Split orders keep the title alone and open
            // CheckDeliverActivity when tapped.
            expressDetailLayout.setVisibility(View.VISIBLE);
            expressLayout.setVisibility(View.GONE);
            expressDetailTitle.setText(BusinessResource.StringIds.activity_order_detail_express);
            if (order.getOrderSplitType() == 0) {
                expressDetail.setText(OrderExpressUtils.getExpressText(order));
            }
        }

        // Statuses 6 to 9 hide the tracking row, overriding whatever the branches above did.
        if (order.getOrderStatus() == 8 || order.getOrderStatus() == 9
                || order.getOrderStatus() == 6 || order.getOrderStatus() == 7) {
            expressDetailLayout.setVisibility(View.GONE);
        }

        // The reservation entry is offered outside statuses 1, 6 and 7, and only when the order
        // has a mall reservation id above 0 and a bound item. context is null after onDestroy,
        // which makes a late refresh skip this section.
        boolean showReserve = order.getOrderStatus() != 1 && order.getOrderStatus() != 6 && order.getOrderStatus() != 7;

        //商品预约信息显示
        if (context != null && order.getMallReserveId() > 0 && order.getBindingReserveItem() != null && showReserve) {
            bindingReserveLayout.setVisibility(View.VISIBLE);//预约商品显示
            reserveItem = order.getBindingReserveItem();

            RequestOptions options = new RequestOptions()
                    .error(BusinessResource.mipmap.def_item_details)
                    .placeholder(BusinessResource.mipmap.def_item_details)
                    .fitCenter()
                    .dontAnimate();

            // Glide loads the item picture into the reservation image, using the same default
            // picture as placeholder and as error image.
            Glide.with(this)
                    .load(ImageUrlUtils.imageUrl(reserveItem.getPic()))
                    .apply(options)
                    .into(bindingReserveImg);

            bindingReserveTitle.setText(reserveItem.getName());

            setupReserveButtons();
        }

        billNumView.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_no), order.getBillNum()));
        mallTitle.setText(order.getMallTitle());
        // All four buttons are made visible again before the switch, because refreshOrderView may
        // run on views that a previous status had hidden. Each case then hides or relabels the
        // buttons it does not use.
        actionButton1.setVisibility(View.VISIBLE);
        actionButton2.setVisibility(View.GONE);
        order.getCustomFields();

        actionButton1.setVisibility(View.VISIBLE);
        actionButton2.setVisibility(View.VISIBLE);
        actionButton3.setVisibility(View.VISIBLE);
        actionButton4.setVisibility(View.VISIBLE);

        // The pick-up code, the countdown and the leader block are reset to hidden here; the
        // status cases and bindCommunityLeader show them again when they apply.
        countdownLayout.setVisibility(View.GONE);
        commodityLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
        groupDivider.setVisibility(View.GONE);

        // Each case sets the state text and the button labels. The labels are what onActionButton
        // matches against string resources to find the action, so every label used here needs a
        // matching branch there. A status without a case keeps all four buttons visible with
        // whatever text they already had.
        switch (order.getOrderStatus()) {
            case 1:
                // A status-1 order with presell type 2 asks for the deposit on button 3. Other
                // status-1 orders offer payment, and a pending confirmation reported by OrderUtils
                // hides the whole confirm area. In both cases button 1 cancels the order.
                if (order.getPresellType() == 2) {
                    orderStateView.setText(BusinessResource.StringIds.morder_activity_my_order_state_need_pay_deposit);
                    actionButton3.setText(BusinessResource.StringIds.pre_sell_reserve_pay);
                    actionButton4.setVisibility(View.GONE);
                } else {
                    orderStateView.setText(BusinessResource.StringIds.activity_my_order_state_need_pay);
                    if (OrderUtils.isWaitingConfirm(order.getId())) {
                        orderStateView.setText(BusinessResource.StringIds.activity_order_wait_confirm_pay);
                        findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.GONE);
                    }
                    actionButton3.setText(BusinessResource.StringIds.pay_button_title);
                    actionButton4.setVisibility(View.GONE);
                }
                actionButton1.setText(BusinessResource.StringIds.morder_cancel_order);
                actionButton2.setVisibility(View.GONE);
                break;
            case 2:
            case 17:
                // Status 2 orders with express 7 or shipping type 4 only offer contacting the
                // shop.
                if ((order.getExpress() == 7 || order.getShippingType() == 4) && order.getOrderStatus() == 2) {
                    orderStateView.setText(BusinessResource.StringIds.bbc_activity_order_detail_wait_shop_get);
                    actionButton1.setVisibility(View.GONE);
                    actionButton2.setText(BusinessResource.StringIds.bbc_activity_order_detail_shop_contact);
                } else if (order.getExpress() == 3 || order.getExpress() == 6) {
                    // Status 17 offers cancellation and starts the receive countdown. In status 2,
                    // pay method 1 labels button 1 as after-sale and other methods as return
                    // money. The label becomes the "applying" text while an after-sale or a refund
                    // is in progress.
                    if (order.getOrderStatus() == 17) {
                        orderStateView.setText(BusinessResource.StringIds.bbc_order_wait_merchant_receive);
                        actionButton1.setText(getString(BusinessResource.StringIds.morder_cancel_order));
                        refreshReceiveCountdown();
                    } else {
                        orderStateView.setText(BusinessResource.StringIds.bbc_activity_order_detail_state_2);
                        if (order.getPayMethod() == 1) {
                            actionButton1.setText(getString(BusinessResource.StringIds.morder_apply_after_sale));
                        } else {
                            actionButton1.setText(getString(BusinessResource.StringIds.morder_apply_return_money));
                        }
                        if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1 || order.getRefundStatus() == 2) {
                            actionButton1.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                        } else {
                            // With the closing flag set in resources, any non-zero after-sale
                            // state hides the button instead of offering a new request. The same
                            // rule recurs in the cases below.
                            if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                                if (order.getAfterSaleState() != 0) {
                                    actionButton1.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    actionButton2.setText(BusinessResource.StringIds.bbc_activity_order_detail_shop_contact);
                } else {
                    orderStateView.setText(BusinessResource.StringIds.activity_my_order_state_deliver);
                    // Single items of product type 1 with a consume limit keep button 1 hidden
                    // while at least one use remains. Example: a limit of 5 with 3 used leaves 2,
                    // so the button is hidden; 5 used leaves 0, so it shows return money. The
                    // state text switches to the check text.
                    if (order.getItems().size() == 1 && order.getItems().get(0).getProductType() == 1
                            && order.getItems().get(0).getMaxConsumeNum() > 0) {
                        if (order.getItems().get(0).getMaxConsumeNum() - order.getItems().get(0).getConsumeNum() >= 1) {
                            actionButton1.setVisibility(View.GONE);
                        } else {
                            actionButton1.setText(getString(BusinessResource.StringIds.morder_apply_return_money));
                        }
                        orderStateView.setText(BusinessResource.StringIds.activity_my_order_state_check);
                    } else if (order.getAfterSaleStatus() > 3 && order.getAfterSaleState() == 0 // 已完成的售后
                            || order.getShippingType() == 4) {
                        // A finished after-sale (status above 3 with state 0) or a pick-up order
                        // gets no after-sale button.
                        actionButton1.setVisibility(View.GONE);
                    } else {
                        if (order.getPayMethod() == 1) {
                            actionButton1.setText(getString(BusinessResource.StringIds.morder_apply_after_sale));
                        } else {
                            actionButton1.setText(getString(BusinessResource.StringIds.morder_apply_return_money));
                        }
                        if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1 || order.getRefundStatus() == 2) {
                            actionButton1.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                        } else {
                            if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                                if (order.getAfterSaleState() != 0) {
                                    actionButton1.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    actionButton2.setVisibility(View.GONE);
                }
                // Only status 2 shows the pick-up code, and only when one exists; the copy button
                // is then routed to onClick.
                if (order.getOrderStatus() == 2) {
                    if (!TextUtils.isEmpty(order.getPickUpCode())) {
                        commodityLayout.setVisibility(View.VISIBLE);
                        commodityCodeText.setText(String.format(getString(BusinessResource.StringIds.bbc_activity_order_community_qrcode), order.getPickUpCode()));
                        copyButton.setOnClickListener(this);
                    } else {
                        commodityLayout.setVisibility(View.GONE);
                    }
                }
                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                actionButton4.setVisibility(View.GONE);
                break;
            case 3:
                // Status 3 uses a different state text for pick-up orders (shipping type 4).
                if (order.getShippingType() == 4) {
                    orderStateView.setText(BusinessResource.StringIds.bbc_activity_order_detail_wait_shop_got);
                } else {
                    orderStateView.setText(BusinessResource.StringIds.activity_my_order_state_delivered);
                }
                // After-sale is offered unless the order is a pick-up, already has a finished
                // after-sale, or is a community order with express 5.
                if (order.getShippingType() != 4
                        && !(order.getAfterSaleStatus() > 3 && order.getAfterSaleState() == 0) // 已完成的售后
                        && !(order.isCommunityOrderFlag() && order.getExpress() == 5)) {
                    actionButton1.setText(getString(BusinessResource.StringIds.morder_apply_after_sale));
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4 || order.getAfterSaleStatus() == 5) {
                        actionButton1.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                    } else {
                        if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                            if (order.getAfterSaleState() != 0) {
                                actionButton1.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    actionButton1.setVisibility(View.GONE);
                }
                // Community express-5 orders drop button 2 and offer only buy-again. Other orders
                // get buy-again on button 2 and confirm-receipt on button 3.
                if (order.getExpress() == 5 && order.isCommunityOrderFlag()) {
                    actionButton2.setVisibility(View.GONE);
                    actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                    actionButton3.setVisibility(View.VISIBLE);
                } else {
                    actionButton2.setText(BusinessResource.StringIds.morder_buy_again);
                    actionButton3.setText(BusinessResource.StringIds.morder_received_confirm);
                    actionButton3.setVisibility(View.VISIBLE);
                }

                actionButton4.setVisibility(View.GONE);
                break;
            case 4:
                // In status 4, delete is hidden while the after-sale or refund state is 1, or for
                // sales channel 4. Buy-again is hidden for virtual products and channel 4. Review
                // appears only when the comment resource is 1.
                orderStateView.setText(BusinessResource.StringIds.activity_my_order_state_done);
                actionButton1.setText(BusinessResource.StringIds.morder_delete_order);
                if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1
                        || order.getSalesChannelsType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                }
                if (!virtualProduct && order.getSalesChannelsType() != 4) {
                    actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                } else {
                    actionButton3.setVisibility(View.GONE);
                }
                if (getResources().getInteger(BusinessResource.integer.business_order_is_comment_available) == 1) {
                    actionButton4.setText(BusinessResource.StringIds.morder_review_order);
                } else {
                    actionButton4.setVisibility(View.GONE);
                }

                if (order.getAfterSaleStatus() > 3 && order.getAfterSaleState() == 0 // 已完成的售后
                        || order.getShippingType() == 4
                        || virtualProduct) {
                    actionButton2.setVisibility(View.GONE);
                } else {
                    // Channel 4 orders offer return money only when the first item's consume count
                    // equals its limit; other orders offer after-sale.
                    if (order.getSalesChannelsType() == 4) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_apply_return_money));
                        if (order.getItems().get(0).getMaxConsumeNum() == order.getItems().get(0).getConsumeNum()) {
                            actionButton2.setVisibility(View.VISIBLE);
                        } else {
                            actionButton2.setVisibility(View.GONE);
                        }
                    } else {
                        actionButton2.setText(BusinessResource.StringIds.morder_apply_after_sale);
                    }
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4 || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                        actionButton2.setVisibility(View.VISIBLE);
                    } else {
                        if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                            if (order.getAfterSaleState() != 0) {
                                actionButton2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // A channel 4 order with every button hidden loses the whole confirm area; any
                // other order gets it back.
                if (order.getSalesChannelsType() == 4
                        && actionButton1.getVisibility() == View.GONE
                        && actionButton2.getVisibility() == View.GONE
                        && actionButton3.getVisibility() == View.GONE
                        && actionButton4.getVisibility() == View.GONE) {
                    findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.GONE);
                } else {
                    findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.VISIBLE);
                }
                // Order source 3 never offers button 2 in this status.
                if (order.getOrderSource() == 3) {
                    actionButton2.setVisibility(View.GONE);
                }

                // Any item with the cashier weighing switch on hides buttons 1 to 3.
                for (Item item : order.getItems()) {
                    if (item.isCashierWeighSwitch()) {
                        actionButton1.setVisibility(View.GONE);
                        actionButton2.setVisibility(View.GONE);
                        actionButton3.setVisibility(View.GONE);
                    }
                }
                // The payment status text shows for express 3 or 6 orders with pay method 1 whose
                // delivery payment status is still 0.
                if ((order.getExpress() == 3 || order.getExpress() == 6)
                        && order.getPayMethod() == 1 && order.getDeliveryPaymentStatus() == 0) {
                    paymentStatusView.setVisibility(View.VISIBLE);
                } else {
                    paymentStatusView.setVisibility(View.GONE);
                }
                break;
            case 5:
                // Status 5 follows the status 4 rules, except that it has no review button and the
                // weighing switch hides the whole confirm area.
                orderStateView.setText(BusinessResource.StringIds.activity_my_order_state_done);
                actionButton1.setText(BusinessResource.StringIds.morder_delete_order);
                if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1
                        || order.getSalesChannelsType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                }
                if (order.getAfterSaleStatus() > 3 && order.getAfterSaleState() == 0 // 已完成的售后
                        || order.getShippingType() == 4
                        || virtualProduct) {
                    actionButton2.setVisibility(View.GONE);
                } else {
                    if (order.getSalesChannelsType() == 4) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_apply_return_money));
                        if (order.getItems().get(0).getMaxConsumeNum() == order.getItems().get(0).getConsumeNum()) {
                            actionButton2.setVisibility(View.VISIBLE);
                        } else {
                            actionButton2.setVisibility(View.GONE);
                        }
                    } else {
                        actionButton2.setText(BusinessResource.StringIds.morder_apply_after_sale);
                    }
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4 || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                    } else {
                        if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                            if (order.getAfterSaleState() != 0) {
                                actionButton2.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                if (!virtualProduct && order.getSalesChannelsType() != 4) {
                    actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                } else {
                    actionButton3.setVisibility(View.GONE);
                }
                actionButton4.setVisibility(View.GONE);

                if (order.getSalesChannelsType() == 4
                        && actionButton1.getVisibility() == View.GONE
                        && actionButton2.getVisibility() == View.GONE
                        && actionButton3.getVisibility() == View.GONE
                        && actionButton4.getVisibility() == View.GONE) {
                    findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.GONE);
                } else {
                    findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.VISIBLE);
                }

                for (Item item : order.getItems()) {
                    if (item.isCashierWeighSwitch()) {
                        findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.GONE);
                    }
                }

                if ((order.getExpress() == 3 || order.getExpress() == 6)
                        && order.getPayMethod() == 1 && order.getDeliveryPaymentStatus() == 0) {
                    paymentStatusView.setVisibility(View.VISIBLE);
                } else {
                    paymentStatusView.setVisibility(View.GONE);
                }
                break;
            case 6:
            case 7:
                // In statuses 6 and 7, after-sale is hidden for after-sale statuses 4 to 7 with
                // state 0, for pick-up and virtual orders, and when no pay time is recorded and
                // the pay method is neither 8 nor 1.
                orderStateView.setText(BusinessResource.StringIds.morder_activity_my_order_state_canceled_self);
                actionButton1.setText(BusinessResource.StringIds.morder_delete_order);
                if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1) {
                    actionButton1.setVisibility(View.GONE);
                }
                if (order.getAfterSaleStatus() > 3 && order.getAfterSaleStatus() < 8 && order.getAfterSaleState() == 0 // 已完成的售后
                        || order.getShippingType() == 4
                        || virtualProduct
                        || (order.getPayTime() <= 0 && order.getPayMethod() != 8 && order.getPayMethod() != 1)) {
                    actionButton2.setVisibility(View.GONE);
                } else {
                    // Status 6 with a pay method other than 1 shows return money; every other
                    // combination shows after-sale.
                    if (order.getPayMethod() != 1 && order.getOrderStatus() == 6) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_apply_return_money));
                    } else {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_apply_after_sale));
                    }
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4 || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                    } else {
                        if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                            if (order.getAfterSaleState() != 0) {
                                actionButton2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                actionButton4.setVisibility(View.GONE);

                // Channel 4 hides buy-again and delete. When that leaves nothing visible the
                // confirm area is hidden; this case has no branch that shows it again.
                if (order.getSalesChannelsType() == 4) {
                    actionButton3.setVisibility(View.GONE);
                    actionButton1.setVisibility(View.GONE);
                } else {
                    actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                }

                if (order.getSalesChannelsType() == 4
                        && actionButton1.getVisibility() == View.GONE
                        && actionButton2.getVisibility() == View.GONE
                        && actionButton3.getVisibility() == View.GONE
                        && actionButton4.getVisibility() == View.GONE) {
                    findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.GONE);
                }
                break;
            case 8:
                // Status 8 offers an invite on button 3, which onActionButton turns into a group
                // detail link that opens with the share dialog.
                orderStateView.setText(BusinessResource.StringIds.morder_activity_my_order_state_wait_group);
                actionButton1.setVisibility(View.GONE);
                if (order.getAfterSaleStatus() > 3 && order.getAfterSaleStatus() < 8 && order.getAfterSaleState() == 0) { // 已完成的售后
                    actionButton2.setVisibility(View.GONE);
                } else {
                    if (order.getPayMethod() != 1 && order.getOrderStatus() == 6) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_apply_return_money));
                    } else {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_apply_after_sale));
                    }
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4 || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                    } else {
                        if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                            if (order.getAfterSaleState() != 0) {
                                actionButton2.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                actionButton3.setText(BusinessResource.StringIds.morder_group_invite);
                actionButton4.setVisibility(View.GONE);
                break;
            case 9:
                // Status 9 offers delete and join-again; onActionButton handles join-again in the
                // same branch as buy-again.
                orderStateView.setText(BusinessResource.StringIds.morder_activity_my_order_state_canceled);
                actionButton1.setText(BusinessResource.StringIds.morder_delete_order);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setText(BusinessResource.StringIds.morder_group_join_again);
                actionButton4.setVisibility(View.GONE);
                break;
            case 10:
                // Statuses 10 and 11 let the user call the shipper through button 2.
                orderStateView.setText(BusinessResource.StringIds.bbc_activity_order_detail_state_10);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setText(BusinessResource.StringIds.bbc_activity_order_detail_ship_contact);
                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                actionButton4.setVisibility(View.GONE);
                break;
            case 11:
                orderStateView.setText(BusinessResource.StringIds.bbc_activity_order_detail_state_11);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setText(BusinessResource.StringIds.bbc_activity_order_detail_ship_contact);
                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                actionButton4.setVisibility(View.GONE);
                break;
            case 12:
                // Status 12 hides delete during an after-sale or refund and for pick-up orders.
                // The review and payment-status rules are the same as in status 4.
                orderStateView.setText(BusinessResource.StringIds.bbc_activity_order_detail_state_12);
                actionButton1.setText(BusinessResource.StringIds.morder_delete_order);
                if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1 || order.getShippingType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                }
                if (order.getAfterSaleStatus() > 3 && order.getAfterSaleState() == 0) { // 已完成的售后
                    actionButton2.setVisibility(View.GONE);
                } else {
                    actionButton2.setText(getString(BusinessResource.StringIds.morder_apply_after_sale));
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4 || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                    } else {
                        if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                            if (order.getAfterSaleState() != 0) {
                                actionButton2.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                if (getResources().getInteger(BusinessResource.integer.business_order_is_comment_available) == 1) {
                    actionButton4.setText(BusinessResource.StringIds.morder_review_order);
                } else {
                    actionButton4.setVisibility(View.GONE);
                }
                if ((order.getExpress() == 3 || order.getExpress() == 6)
                        && order.getPayMethod() == 1
                        && order.getDeliveryPaymentStatus() == 0) {
                    paymentStatusView.setVisibility(View.VISIBLE);
                } else {
                    paymentStatusView.setVisibility(View.GONE);
                }
                break;
            case 13:
                // Status 13 offers only buy-again.
                orderStateView.setText(BusinessResource.StringIds.morder_activity_my_order_state_half_shipped);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);

                actionButton4.setVisibility(View.GONE);
                break;
            case 14:
                // Status 14 shows the pick-up code unless the screen was opened from the community
                // list.
                orderStateView.setText(BusinessResource.StringIds.community_order_tab_title_wait_fetch);
                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                actionButton2.setVisibility(View.GONE);
                if (order.getAfterSaleStatus() > 3 && order.getAfterSaleState() == 0 // 已完成的售后
                        || order.getShippingType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                } else {
                    actionButton1.setText(getString(BusinessResource.StringIds.morder_apply_after_sale));
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4 || order.getAfterSaleStatus() == 5) {
                        actionButton1.setText(getString(BusinessResource.StringIds.morder_applying_after_sale));
                    } else {
                        if (getResources().getBoolean(BusinessResource.bool.close_bbc_after_sale)) {
                            if (order.getAfterSaleState() != 0) {
                                actionButton1.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(order.getPickUpCode()) && !orderCommunity) {
                    commodityLayout.setVisibility(View.VISIBLE);
                    commodityCodeText.setText(String.format(getString(BusinessResource.StringIds.bbc_activity_order_community_qrcode), order.getPickUpCode()));
                    copyButton.setOnClickListener(this);
                } else {
                    commodityLayout.setVisibility(View.GONE);
                }
                actionButton4.setVisibility(View.GONE);
                break;
            case 16:
                // Status 16 offers only buy-again.
                orderStateView.setText(BusinessResource.StringIds.community_order_tab_title_wait_admin_confirm);
                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                actionButton2.setVisibility(View.GONE);
                actionButton1.setVisibility(View.GONE);
                actionButton4.setVisibility(View.GONE);
                break;
            case 18:
            case 19:
                // Statuses 18 and 19 offer the rest payment. onActionButton opens the presell
                // confirm screen for 18 and PayActivity for 19.
                orderStateView.setText(BusinessResource.StringIds.morder_activity_my_order_state_need_pay_rest);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setText(BusinessResource.StringIds.pre_sell_rest_pay);
                actionButton4.setVisibility(View.GONE);
                break;
            case 21:
                // Status 21 offers opening the shelf. The RESULT_OK of request 24 then sets status
                // 12 locally.
                orderStateView.setText(BusinessResource.StringIds.community_order_tab_title_wait_fetch);
                actionButton1.setVisibility(View.GONE);
                actionButton3.setText(BusinessResource.StringIds.morder_buy_again);
                actionButton2.setText(BusinessResource.StringIds.order_button_open_shelf);
                actionButton4.setVisibility(View.GONE);
                break;
            default:
                break;

        }
        // groupLayout was hidden above, so bindCommunityLeader only has to show it when a phone
        // exists.
        bindCommunityLeader();
        // Button 3 is solid only when button 4 sits next to it; when alone it is outlined in the
        // button color.
        if (actionButton3.getVisibility() == View.VISIBLE && actionButton4.getVisibility() == View.VISIBLE) {
            actionButton3.setTextColor(getResources().getColor(BusinessResource.color.text_color_black));
            ButtonStyleUtils.setSolidStyle(actionButton3);
        } else {
            actionButton3.setTextColor(getResources().getColor(BusinessResource.color.bg_btn));
            ButtonStyleUtils.setOutlineStyle(actionButton3);
        }

        // For a leader, all buttons and the confirm area are hidden after the switch, overriding
        // any case.
        if (checkByLeader) {
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
            actionButton4.setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.order_detail_confirm_area).setVisibility(View.GONE);
            if (order.getOrderStatus() != 3) {
                order.getOrderStatus();
            }
        }
        // The product total leaves out freight and the additional fee. Example: a total of 12,000
        // with 800 freight and a 200 fee gives 11,000 for this row.
        totalPriceLabel.setText(BusinessResource.StringIds.bbc_activity_my_order_total_label);
        //总价（优惠前价格）拼接价格文字
        long total = order.getTotal() - order.getFreightFee() - order.getAdditionalFee();
        totalPriceData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(total)));
        //总价高亮
        boolean isIntegralShop = false;
        // For integral-shop orders, the points of all items are added up and passed along with the
        // money total so the row can show both. The flag is order-wide, so either every item
        // counts or none does.
        int integralAmount = 0;
        for (Item item : order.getItems()) {
            if (order.isIntegralShopFlag()) {
                integralAmount += item.getIntegralShopAmount();
                isIntegralShop = true;
            }
        }

        PriceUtils.applyPriceWithIntegral(
                totalPriceData,
                BusinessResource.color.r_color_major,
                isIntegralShop,
                integralAmount,
                total);

        // Freight is stored in hundredths of the currency unit. It shows one decimal for express 3
        // and two otherwise, so 850 becomes "+ ¥8.5" or "+ ¥8.50".
        if (order.getExpress() == 3) {
            transferPriceLabel.setText(BusinessResource.StringIds.activity_my_order_freight_label_delivery);
            transferPriceData.setText(String.format("+ ¥%1$.1f", order.getFreightFee() / 100.0f));
        } else {
            transferPriceLabel.setText(BusinessResource.StringIds.activity_my_order_freight_label);
            transferPriceData.setText(String.format("+ ¥%1$.2f", order.getFreightFee() / 100.0f));
        }

        // The discount rows share one format string. Further down, each row's layout is hidden
        // when its amount is 0.
        PriceUtils.markPrice(transferPriceData);
        //显示优惠金额和优惠券金额
        manjianData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip), PriceUtils.formatPrice(order.getSpecialOfferFee())));
        PriceUtils.markPrice(manjianData);
        voucherData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip), PriceUtils.formatPrice(order.getVoucherFee())));
        PriceUtils.markPrice(voucherData);
        shoppingCardData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip), PriceUtils.formatPrice(order.getGiftCardPrice())));
        PriceUtils.markPrice(shoppingCardData);
        //显示“附加费用”布局
        if (order.getAdditionalFee() > 0) {
            // The additional-fee row appears only for a positive fee, with the fee's alias as its
            // name.
            additionFeeLayout.setVisibility(View.VISIBLE);
            additionFeeName.setText(order.getAdditionalFeeAlias());
            additionFeePrice.setText(String.format(getString(BusinessResource.StringIds.product_price), PriceUtils.formatPrice(order.getAdditionalFee())));
            PriceUtils.emphasizePrice(additionFeePrice);
        } else {
            additionFeeLayout.setVisibility(View.GONE);
        }
        integralData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip), PriceUtils.formatPrice(order.getIntegralActualFee())));
        PriceUtils.markPrice(integralData);
        balanceData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip), PriceUtils.formatPrice(order.getBalanceFee())));
        PriceUtils.markPrice(balanceData);

        // A zero discount hides the discount row's parent view, not the layout field.
        if (order.getDiscountFee() == 0) {
            ((View) offPriceData.getParent()).setVisibility(View.GONE);
        } else {
            offPriceData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip), PriceUtils.formatPrice(order.getDiscountFee())));
            PriceUtils.markPrice(offPriceData);
        }
        merchantData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip), PriceUtils.formatPrice(order.getMerchantDiscountFee())));
        PriceUtils.markPrice(merchantData);

        // The paid amount starts as the order's pay price; the presell and virtual-product
        // branches below may replace it.
        payMoney.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(order.getPayPrice())));
        PriceUtils.markPrice(payMoney);
        //显示需要补差价/退差价
        if (order.isFloatingIsBeforeThePayed() && order.getFloatingFee() != 0) {
            // The price difference appears only when it is flagged as before payment and is
            // non-zero. Positive amounts use the discount format. Negative ones use the plus
            // format with the absolute value, so -300 is formatted as 300.
            priceDiffLayout.setVisibility(View.VISIBLE);
            if (order.getFloatingFee() > 0) {
                //需要补差价
                priceDiffData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_vip),
                        PriceUtils.formatPrice(order.getFloatingFee())));
            } else {
                //退差价
                priceDiffData.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_plus),
                        PriceUtils.formatPrice(Math.abs(order.getFloatingFee()))));
            }
            PriceUtils.markPrice(priceDiffData);
        } else {
            priceDiffLayout.setVisibility(View.GONE);
        }
        if (order.getIntegralActualFee() == 0f) {
            integralLayout.setVisibility(View.GONE);
        }

        if (order.getBalanceFee() == 0) {
            balanceLayout.setVisibility(View.GONE);
        }

        if (order.getVoucherFee() == 0) {
            voucherLayout.setVisibility(View.GONE);
        }
        if (order.getGiftCardPrice() == 0) {
            shoppingCardLayout.setVisibility(View.GONE);
        }
        if (order.getSpecialOfferFee() == 0) {
            manjianLayout.setVisibility(View.GONE);
        }
        if (order.getMerchantDiscountFee() == 0) {
            merchantLayout.setVisibility(View.GONE);
        }

        // The rest-payment timer is hidden by default. Only the rest-payment stage of a presell
        // order with presell data shows it again.
        restPayTimer.setVisibility(View.GONE);
        if (order.getPresellType() == 2) {
            // Presell type 2 shows the deposit and rest amounts. Until a final-payment offset is
            // recorded, every discount, fee and price-difference row is hidden.
            preSellPriceLayout.setVisibility(View.VISIBLE);
            if (order.getOffsetFinalPaymentAt() <= 0) {
                priceDiffLayout.setVisibility(View.GONE);
                integralLayout.setVisibility(View.GONE);
                balanceLayout.setVisibility(View.GONE);
                voucherLayout.setVisibility(View.GONE);
                offPriceDataLayout.setVisibility(View.GONE);
                shoppingCardLayout.setVisibility(View.GONE);
                manjianLayout.setVisibility(View.GONE);
                merchantLayout.setVisibility(View.GONE);
                additionFeeLayout.setVisibility(View.GONE);
            }
            // A positive deposit deduction shows the expand label. Otherwise the label becomes
            // INVISIBLE, which keeps its space in the layout.
            if (order.getDepositDeductionPrice() > 0) {
                depositExpandLabel.setVisibility(View.VISIBLE);
                depositExpandLabel.setText(String.format(getString(BusinessResource.StringIds.morder_activity_my_order_expand_label), PriceUtils.formatPrice(order.getDepositDeductionPrice())));
                PriceUtils.emphasizePrice(depositPrice);
            } else {
                depositExpandLabel.setVisibility(View.INVISIBLE);
            }
            depositPrice.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_product_price), PriceUtils.formatPrice(order.getDepositPrice())));
            PriceUtils.markPrice(depositPrice);
            restPrice.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_product_price), PriceUtils.formatPrice(order.getFinalPaymentPrice())));
            PriceUtils.markPrice(restPrice);
            // The rest-payment start time comes from the first item's presell data.
            restPayTime.setText(new SimpleDateFormat(getString(BusinessResource.StringIds.pre_sell_rest_pay_time)).format(new Date(order.getItems().get(0).getPresell().getFinalPaymentStartAt())));
            // With no deposit pay time, the deposit stage is highlighted and the paid amount shows
            // the deposit.
            if (order.getDepositPayTime() == 0) {
                depositPrice.setTextColor(getResources().getColor(BusinessResource.color.text_color_high_light));
                depositLabel.setTextColor(getResources().getColor(BusinessResource.color.text_color_high_light));
                depositExpandLabel.setTextColor(getResources().getColor(BusinessResource.color.text_color_high_light));
                restPrice.setTextColor(getResources().getColor(BusinessResource.color.r_color_major));
                restPriceLabel.setTextColor(getResources().getColor(BusinessResource.color.r_color_major));
                payMoneyLabel.setText(BusinessResource.StringIds.morder_activity_my_order_deposit_label);
                payMoney.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(order.getDepositPrice())));
                PriceUtils.markPrice(payMoney);
            } else if (order.getPayTime() <= 0) {
                // With the deposit paid but no final pay time, the rest stage is highlighted. The
                // label and amount come from the pay price once an offset exists, otherwise from
                // the final payment price.
                depositPrice.setTextColor(getResources().getColor(BusinessResource.color.text_color_black));
                depositLabel.setTextColor(getResources().getColor(BusinessResource.color.text_color_black));
                depositExpandLabel.setTextColor(getResources().getColor(BusinessResource.color.normal_hint_color));
                restPrice.setTextColor(getResources().getColor(BusinessResource.color.text_color_high_light));
                restPriceLabel.setTextColor(getResources().getColor(BusinessResource.color.text_color_high_light));
                if (order.getOffsetFinalPaymentAt() > 0) {
                    payMoneyLabel.setText(BusinessResource.StringIds.activity_order_actual_pay);
                    payMoney.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(order.getPayPrice())));
                } else {
                    payMoneyLabel.setText(BusinessResource.StringIds.morder_activity_my_order_rest_label);
                    payMoney.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(order.getFinalPaymentPrice())));
                }
                PriceUtils.markPrice(payMoney);
                //需要判断定时器
                final PreSell preSell = order.getItems().get(0).getPresell();
                // With presell data, button 3 is disabled and the timer shown. The branches below
                // compare the current time with the final-payment start and end, and enable the
                // button inside that window.
                if (preSell != null) {
                    restPayTimer.setVisibility(View.VISIBLE);
                    actionButton3.setEnabled(false);
                    ButtonStyleUtils.setSolidStyle(actionButton3);
                    actionButton3.setTextColor(getResources().getColor(BusinessResource.color.r_color_assist_2));
                    // More than a day before the window opens, a day count rounded up is shown.
                    // Example: 30 hours left is 1.25 days, shown as 2.
                    if (preSell.getFinalPaymentStartAt() - System.currentTimeMillis() > 24 * 60 * 60 * 1000) {
                        int count = (int) Math.ceil((double) (preSell.getFinalPaymentStartAt() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
                        String word = String.format(getString(BusinessResource.StringIds.morder_pre_sell_rest_pay_to_begin), count);
                        int startIndex = word.indexOf(String.valueOf(count));
                        int endIndex = startIndex + String.valueOf(count).length();
                        restTimerLabel.setText(SpanUtils.highlight(this, word, BusinessResource.color.panic_color,
                                startIndex, endIndex));
                        restTimerCountdown.setVisibility(View.GONE);
                    } else if (preSell.getFinalPaymentStartAt() - System.currentTimeMillis() >= 0) {
                        // Within a day of the opening, a countdown runs. At zero the button is
                        // enabled and the label moves on to the end of the window. That end is
                        // shown as a day count, or as a second countdown that disables the button
                        // and hides the timer when it finishes.
                        restTimerLabel.setText(BusinessResource.StringIds.morder_pre_sell_rest_pay_to_begin_hour);
                        restTimerCountdown.setVisibility(View.VISIBLE);
                        restTimerCountdown.start(preSell.getFinalPaymentStartAt() - System.currentTimeMillis());
                        restTimerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                actionButton3.setEnabled(true);
                                ButtonStyleUtils.setOutlineStyle(actionButton3);
                                actionButton3.setTextColor(getResources().getColor(BusinessResource.color.bg_btn));
                                if (preSell.getFinalPaymentEndAt() - System.currentTimeMillis() > 24 * 60 * 60 * 1000) {
                                    actionButton3.setEnabled(true);
                                    int count = (int) Math.ceil((double) (preSell.getFinalPaymentEndAt() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
                                    String word = String.format(getString(BusinessResource.StringIds.morder_pre_sell_rest_pay_to_end), count);
                                    int startIndex = word.indexOf(String.valueOf(count));
                                    int endIndex = startIndex + String.valueOf(count).length();
                                    restTimerLabel.setText(SpanUtils.highlight(OrderDetailActivity.this, word, BusinessResource.color.panic_color,
                                            startIndex, endIndex));
                                    restTimerCountdown.setVisibility(View.GONE);
                                } else if (preSell.getFinalPaymentEndAt() - System.currentTimeMillis() >= 0) {
                                    actionButton3.setEnabled(true);
                                    restTimerLabel.setText(BusinessResource.StringIds.morder_pre_sell_rest_pay_to_end_hour);
                                    restTimerCountdown.setVisibility(View.VISIBLE);
                                    restTimerCountdown.start(preSell.getFinalPaymentEndAt() - System.currentTimeMillis());
                                    restTimerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                        @Override
                                        public void onEnd(CountdownView cv) {
                                            actionButton3.setEnabled(false);
                                            actionButton3.setBackgroundResource(BusinessResource.drawable.btn_order_normal);
                                            actionButton3.setTextColor(getResources().getColor(BusinessResource.color.r_color_assist_2));
                                            restPayTimer.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    } else if (preSell.getFinalPaymentEndAt() - System.currentTimeMillis() > 24 * 60 * 60 * 1000) {
                        // Inside the window with more than a day left, the button is enabled and
                        // the remaining days are shown rounded up.
                        actionButton3.setEnabled(true);
                        ButtonStyleUtils.setOutlineStyle(actionButton3);
                        actionButton3.setTextColor(getResources().getColor(BusinessResource.color.bg_btn));
                        int count = (int) Math.ceil((double) (preSell.getFinalPaymentEndAt() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
                        String word = String.format(getString(BusinessResource.StringIds.morder_pre_sell_rest_pay_to_end), count);
                        int startIndex = word.indexOf(String.valueOf(count));
                        int endIndex = startIndex + String.valueOf(count).length();
                        restTimerLabel.setText(SpanUtils.highlight(this, word, BusinessResource.color.panic_color,
                                startIndex, endIndex));
                        restTimerCountdown.setVisibility(View.GONE);
                    } else if (preSell.getFinalPaymentEndAt() - System.currentTimeMillis() >= 0) {
                        // On the last day of the window a countdown runs. At zero it disables the
                        // button, hides the timer and sets the cancelled text locally, without
                        // reloading.
                        actionButton3.setEnabled(true);
                        ButtonStyleUtils.setOutlineStyle(actionButton3);
                        actionButton3.setTextColor(getResources().getColor(BusinessResource.color.bg_btn));
                        restTimerLabel.setText(BusinessResource.StringIds.morder_pre_sell_rest_pay_to_end_hour);
                        restTimerCountdown.setVisibility(View.VISIBLE);
                        restTimerCountdown.start(preSell.getFinalPaymentEndAt() - System.currentTimeMillis());
                        restTimerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                actionButton3.setEnabled(false);
                                ButtonStyleUtils.setSolidStyle(actionButton3);
                                actionButton3.setTextColor(getResources().getColor(BusinessResource.color.r_color_assist_2));
                                restPayTimer.setVisibility(View.GONE);
                                orderStateView.setText(BusinessResource.StringIds.morder_activity_my_order_state_canceled_self);
                            }
                        });
                    } else {
                        // After the window has ended, the button is enabled and the timer hidden.
                        actionButton3.setEnabled(true);
                        ButtonStyleUtils.setOutlineStyle(actionButton3);
                        actionButton3.setTextColor(getResources().getColor(BusinessResource.color.bg_btn));
                        restPayTimer.setVisibility(View.GONE);
                    }
                }
            }


        }

        // The receiver block is hidden for zone code 0, and for community express-5 orders when
        // the hidden-address resource is true. An empty street also hides it.
        if (order.getZoneCode() == 0 || (order.isCommunityOrderFlag() && order.getExpress() == 5 && getResources().getBoolean(BusinessResource.bool.bbc_hidden_address))) {
            findViewById(BusinessResource.ViewIds.receiver_layout).setVisibility(View.GONE);
        } else {
            findViewById(BusinessResource.ViewIds.receiver_layout).setVisibility(View.VISIBLE);
            receiveUser.setText(String.format(getString(BusinessResource.StringIds.activity_order_detail_receive_user), order.getName()));
            receiveUserPhone.setText(order.getTel());
            String address = order.getStreet();
            if (TextUtils.isEmpty(address)) {
                findViewById(BusinessResource.ViewIds.receiver_layout).setVisibility(View.GONE);
                receiveAddress.setVisibility(View.GONE);
            } else {
                receiveAddress.setText(String.format(getString(BusinessResource.StringIds.activity_order_detail_receive_address), address));
            }
        }
        // Pick-up orders show the mall address in the receiver block instead, with the mall label
        // icon and every underscore removed, so "A_B_C" becomes "ABC".
        if (order.getShippingType() == 4) {
            findViewById(BusinessResource.ViewIds.receiver_layout).setVisibility(View.VISIBLE);
            receiveUser.setVisibility(View.GONE);
            receiveUserPhone.setVisibility(View.GONE);
            ((ImageView) findViewById(BusinessResource.ViewIds.address_label)).setImageResource(BusinessResource.mipmap.ic_mall_label);
            receiveAddress.setVisibility(View.GONE);
            TextView shopAddress = (TextView) findViewById(BusinessResource.ViewIds.order_mall_address);
            shopAddress.setVisibility(View.VISIBLE);
            shopAddress.setText(order.getDistInfo().getMallAddress().replaceAll("_", ""));
        }

        // SimpleDateFormat.format(Object) accepts the long creation time as milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        orderTimeView.setText(String.format(
                getString(BusinessResource.StringIds.activity_order_detail_order_time),
                sdf.format(order.getCreatedAt())
        ));
        // Pay methods 1 to 6 and 8 map to named strings; any other method leaves the name empty.
        String payType = "";
        if (order.getPayMethod() == 1) {
            payType = getString(BusinessResource.StringIds.activity_order_detail_pay_type_0);
        } else if (order.getPayMethod() == 2) {
            payType = getString(BusinessResource.StringIds.activity_order_detail_pay_type_1);
        } else if (order.getPayMethod() == 3) {
            payType = getString(BusinessResource.StringIds.activity_order_detail_pay_type_2);
        } else if (order.getPayMethod() == 4) {
            payType = getString(BusinessResource.StringIds.activity_order_detail_pay_online);
        } else if (order.getPayMethod() == 6) {
            payType = getString(BusinessResource.StringIds.pro_activity_order_detail_pay_pal);
        } else if (order.getPayMethod() == 5) {
            payType = getString(BusinessResource.StringIds.union_pay_type);
        } else if (order.getPayMethod() == 8) {//现金支付
            payType = getString(BusinessResource.StringIds.cash_pay_type);
        }
        payTypeView.setText(String.format(getString(BusinessResource.StringIds.activity_order_detail_pay_type), payType));

        // The delivery name is looked up by express code, with -10 looked up as 0.
        freightType.setText(
                String.format(
                        getString(BusinessResource.StringIds.activity_order_detail_delivery_type),
                        DeliveryTypeUtils.getDeliveryName(this, order.getExpress() == -10 ? 0 : order.getExpress())
                )
        );
        // Express 3 is renamed by shipping type: type 2 uses name 5, type 4 uses name 7, and
        // others use name 4. Express 6 uses name 6. A non-null express alias then overrides all of
        // these, and order source 3 overrides again further down.
        if (order.getExpress() == 3) {
            if (order.getShippingType() == 2) {
                freightType.setText(
                        String.format(
                                getString(BusinessResource.StringIds.activity_order_detail_delivery_type),
                                DeliveryTypeUtils.getDeliveryName(this, 5)
                        )
                );
            } else if (order.getShippingType() == 4) {
                freightType.setText(
                        String.format(
                                getString(BusinessResource.StringIds.activity_order_detail_delivery_type),
                                DeliveryTypeUtils.getDeliveryName(this, 7)
                        )
                );
            } else {
                freightType.setText(
                        String.format(
                                getString(BusinessResource.StringIds.activity_order_detail_delivery_type),
                                DeliveryTypeUtils.getDeliveryName(this, 4)
                        )
                );
            }
        } else if (order.getExpress() == 6) {
            freightType.setText(
                    String.format(
                            getString(BusinessResource.StringIds.activity_order_detail_delivery_type),
                            DeliveryTypeUtils.getDeliveryName(this, 6)
                    )
            );
        }
        if (order.getDistInfo() != null) {
            if (order.getDistInfo().getExpressAlias() != null) {
                freightType.setText(
                        String.format(
                                getString(BusinessResource.StringIds.activity_order_detail_delivery_type),
                                order.getDistInfo().getExpressAlias()
                        )
                );
            }
            // The pick-up point block shows for express 5, for express 3 with shipping type 2, and
            // for community orders, but only when a delivery point id is set.
            if (order.getExpress() == 5
                    || order.getExpress() == 3
                    && order.getShippingType() == 2
                    || order.isCommunityOrderFlag()) {
                if (TextUtils.isEmpty(order.getDistInfo().getDeliveryPointId())) {
                    deliverSelfLayout.setVisibility(View.GONE);
                } else {
                    deliverSelfLayout.setVisibility(View.VISIBLE);
                    deliverSelfName.setText(
                            String.format(
                                    getString(BusinessResource.StringIds.activity_order_detail_delivery_point_name),
                                    order.getDistInfo().getDeliveryPointName()
                            )
                    );
                    deliverSelfAddress.setText(
                            String.format(
                                    getString(BusinessResource.StringIds.activity_delivery_point_address),
                                    order.getDistInfo().getDeliveryPointAddress()
                            )
                    );
                    deliverSelfTime.setText(
                            String.format(
                                    getString(BusinessResource.StringIds.activity_delivery_point_time),
                                    order.getDistInfo().getDeliveryPointServerTime()
                            )
                    );
                }
            } else {
                deliverSelfLayout.setVisibility(View.GONE);
            }
        }

        // The member name and phone show only for community orders when the screen was opened from
        // the community list.
        if (order.isCommunityOrderFlag() && orderCommunity) {
            memberNameLayout.setVisibility(View.VISIBLE);
            memberPhoneLayout.setVisibility(View.VISIBLE);
            memberNameView.setText(String.format(getString(BusinessResource.StringIds.activity_order_detail_member_name), order.getMemberNickName()));
            memberPhoneView.setText(String.format(getString(BusinessResource.StringIds.activity_order_detail_member_phone), order.getMemberPhone()));
        } else {
            memberNameLayout.setVisibility(View.GONE);
            memberPhoneLayout.setVisibility(View.GONE);
        }


        // The remark line falls back to the "no" string. Its layout is hidden whenever the remarks
        // are empty, though, so that fallback never appears.
        CharSequence remarks = !TextUtils.isEmpty(order.getRemarks()) ? order.getRemarks()
                : getString(BusinessResource.StringIds.activity_order_detail_no_string);
        remarksView.setText(String.format(
                getString(BusinessResource.StringIds.activity_order_detail_remarks),
                remarks
        ));
        if (TextUtils.isEmpty(order.getRemarks())) {
            remarkLayout.setVisibility(View.GONE);
        }

        // The price-difference remark row appears only when the floating remarks are non-empty.
        if (TextUtils.isEmpty(order.getFloatingRemarks())) {
            diffRemarkLayout.setVisibility(View.GONE);
        } else {
            diffRemarkLayout.setVisibility(View.VISIBLE);
            diffRemarkData.setText(order.getFloatingRemarks());
        }

        //存在发票头 invoice 设置默认值为1
        if (order.getInvoice() == 0) {
            // An order with invoice type 0 but a heading is treated as type 1. The field is
            // changed on the order object, so later refreshes also see 1.
            if (!TextUtils.isEmpty(order.getReceiptHeading())) {
                order.setInvoice(1);
            }
        }

        // Type 0 hides the receipt block. Types 1 and 2 fill in the type text and the content,
        // using the "no" string when the content is empty.
        if (order.getInvoice() == 0) {//没有开具发票
            receiptLayout.setVisibility(View.GONE);
            receiptDivider.setVisibility(View.GONE);
        } else {
            receiptType.setText(receiptTypeText(order.getInvoice()));
            remarks = !TextUtils.isEmpty(order.getReceiptContent()) ? order.getReceiptContent()
                    : getString(BusinessResource.StringIds.activity_order_detail_no_string);
            receiptContent.setText(String.format(
                    getString(BusinessResource.StringIds.activity_order_detail_receipt_content),
                    remarks
            ));
            // Type 1 with a tax number shows the company heading, the company name and the number.
            // Without a number it shows the personal heading and hides the number and company
            // rows.
            if (order.getInvoice() == 1) {//普通发票
                if (!TextUtils.isEmpty(order.getReceiptNumber())) {//设置了发票-公司单位的流程
                    receiptNumber.setText(String.format(
                            getString(BusinessResource.StringIds.activity_order_detail_receipt_number),
                            order.getReceiptNumber()
                    ));
                    receiptHeading.setText(String.format(
                            getString(BusinessResource.StringIds.activity_order_detail_receipt_heading),
                            getString(BusinessResource.StringIds.bbc_activity_receipt_head_company)
                    ));
                    receiptCompany.setText(String.format(
                            getString(BusinessResource.StringIds.activity_order_detail_receipt_company_name),
                            order.getReceiptHeading()
                    ));
                } else {
                    receiptNumber.setVisibility(View.GONE);
                    receiptNumberDivider.setVisibility(View.GONE);
                    receiptCompany.setVisibility(View.GONE);
                    receiptCompanyDivider.setVisibility(View.GONE);
                    receiptHeading.setText(String.format(
                            getString(BusinessResource.StringIds.activity_order_detail_receipt_heading),
                            getString(BusinessResource.StringIds.bbc_activity_receipt_head_self)
                    ));
                }
            } else if (order.getInvoice() == 2) {//专用增票
                // Type 2 hides the heading rows and shows the heading as the company line, or the
                // "no" string when it is empty. The number row is hidden when the number is empty.
                receiptCompanyHeading.setVisibility(View.GONE);
                receiptHeading.setVisibility(View.GONE);
                receiptCompany.setText(String.format(
                        getString(BusinessResource.StringIds.activity_order_detail_receipt_add_heading),
                        TextUtils.isEmpty(order.getReceiptHeading()) ? getString(BusinessResource.StringIds.activity_order_detail_no_string) : order.getReceiptHeading()
                ));

                if (!TextUtils.isEmpty(order.getReceiptNumber())) {
                    receiptNumber.setText(String.format(
                            getString(BusinessResource.StringIds.activity_order_detail_receipt_add_number),
                            order.getReceiptNumber()
                    ));
                } else {
                    receiptNumber.setVisibility(View.GONE);
                    receiptNumberDivider.setVisibility(View.GONE);
                }
            }
        }


        //设置自定义字段
        LinkedHashMap<String, String> customFields = order.getCustomFields();
        // Custom fields render only when attributes exist and the order is not presell. A stored
        // value that starts with "[" and ends with "]" is parsed by Gson as a string list; any
        // other value becomes a one-element list. Example: ["a","b"] gives a and b, while x gives
        // x.
        customAttrs = CustomAttrUtils.loadCustomAttrs(this);
        if (customAttrs != null && customAttrs.size() > 0 && order.getPresellType() == 0) {//预售订单不显示自定义字段
            customFieldHelper = new CustomFieldHelper(OrderDetailActivity.this);
            boolean enableEdit = false;
            for (ProductOrderCustomAttr attr : customAttrs) {
                if (customFields != null && customFields.containsKey(attr.getKey())) {
                    String value = customFields.get(attr.getKey());
                    if (value.startsWith("[") && value.endsWith("]")) {
                        Gson gson = new Gson();
                        ArrayList<String> list = gson.fromJson(value, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        attr.setValue(list);
                    } else {
                        attr.setValue(Arrays.asList(value));
                    }
                }
                // Editing is offered when at least one attribute is user-editable and not
                // console-only, and only in statuses 1, 2 and 17.
                if (!attr.isOnlyConsoleFillInSwitch() && attr.isAllowUserEdit()) {
                    enableEdit = true;
                }
            }
            customFieldHelper.render(customFieldLayout, customAttrs, 1, true, true);
            if (enableEdit && (order.getOrderStatus() == 1
                    || order.getOrderStatus() == 2
                    || order.getOrderStatus() == 17)
                    ) {
                customFieldEditLayout.setVisibility(View.VISIBLE);
                customEditText.setVisibility(View.VISIBLE);
                customEditDone.setVisibility(View.GONE);
            } else {
                customFieldEditLayout.setVisibility(View.GONE);
            }
        } else {
            customFieldEditLayout.setVisibility(View.GONE);
            customFieldLayout.setVerticalGravity(View.GONE);
        }

        // A new adapter is built from the current order on every refresh.
        itemAdapter = new OrderItemAdapter(this, order);
        productList.setAdapter(itemAdapter);

        // The remark entry in the toolbar appears only for statuses 4 and 5 when the remark
        // resource is 1.
        if (1 == getResources().getInteger(BusinessResource.integer.bbc_order_is_remark_available)) {
            if (order.getOrderStatus() == 4
                    || order.getOrderStatus() == 5) {
                remarkButton.setVisibility(View.VISIBLE);
            }
        }

        // Order source 3 forces the freight row visible and uses delivery name -2.
        if (order.getOrderSource() == 3) {
            freightType.setVisibility(View.VISIBLE);
            freightType.setText(
                    String.format(
                            getString(BusinessResource.StringIds.activity_order_detail_delivery_type),
                            DeliveryTypeUtils.getDeliveryName(this, -2)
                    )
            );
        }

        // Virtual products hide the freight row, its divider, the QR entry and the transfer row,
        // and show the balance fee as the paid amount.
        if (virtualProduct) {
            freightType.setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.order_detail_freight_type_divide).setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.order_qrcode_layout).setVisibility(View.GONE);
            ((View) transferPriceLabel.getParent()).setVisibility(View.GONE);
            payMoney.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(order.getBalanceFee())));
            PriceUtils.markPrice(payMoney);
        }

        // Sales channel 4 hides the same rows but keeps the paid amount.
        if (order.getSalesChannelsType() == 4) {
            freightType.setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.order_detail_freight_type_divide).setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.order_qrcode_layout).setVisibility(View.GONE);
            ((View) transferPriceLabel.getParent()).setVisibility(View.GONE);
        }

    }

    /**
     * Shown when the order has a leader phone or a server phone. The server phone is dialed when
     * it is non-empty, otherwise the leader phone. Without a leader name the name is blank and the
     * avatar hidden. With one, a 54x54 thumbnail loads with the memory cache skipped.
     */
    private void bindCommunityLeader() {
        if (!TextUtils.isEmpty(order.getCommunityOrderLeaderPhone()) || !TextUtils.isEmpty(order.getServerPhone())) {
            final String phone = order.getServerPhone() != null && !TextUtils.isEmpty(order.getServerPhone()) ? order.getServerPhone() : order.getCommunityOrderLeaderPhone();
            groupLayout.setVisibility(View.VISIBLE);
            groupDivider.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(order.getCommunityOrderLeaderName())) {
                groupTeamName.setText("");
                groupUserHead.setVisibility(View.GONE);
            } else {
                groupTeamName.setText(order.getCommunityOrderLeaderName());
                ImageLoader2.with(context)
                        .load(ImageUrlUtils.thumbUrl(context, order.getCommunityOrderLeaderIcon(), 54, 54))
                        .placeholder(BusinessResource.mipmap.ic_timeline_head).skipMemoryCache(true)
                        .error(BusinessResource.mipmap.ic_timeline_head)
                        .centerCrop()
                        .into(groupUserHead);
            }

            groupCallTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialPhone(phone);
                }
            });
        }
    }

    /**
     * Types 1 and 2 build the receipt-type line with their own receipt strings; any other type
     * returns an empty string.
     */
    private String receiptTypeText(int type) {
        String ret = "";
        switch (type) {
            case 1:
                ret = String.format(getString(BusinessResource.StringIds.activity_order_detail_receipt_type),
                        getString(BusinessResource.StringIds.pro_activity_receipt_normal_need));
                break;
            case 2:
                ret = String.format(getString(BusinessResource.StringIds.activity_order_detail_receipt_type),
                        getString(BusinessResource.StringIds.pro_activity_receipt_add_need));
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Does nothing when no item is bound. Otherwise it starts loadReserveInfo for the item's mall,
     * with no callback, and sets the remaining count from the first item's consume number. It then
     * wires the reserve and record buttons and draws the count.
     */
    public void setupReserveButtons() {
        if (reserveItem != null) {
            ReserveApiManager.getInstance().loadReserveInfo(reserveItem.getMallId());

            reserveRemainCount = order.getItems().get(0).getConsumeNum();

            reserveButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // A status-0 item shows the disabled toast and stops. Otherwise there are four
                    // routes: a duration list opens DateChooseActivity (request 11), a day range
                    // opens DateDurationChooseActivity (13), a day-and-time range opens
                    // DateChooseActivity with its time type (16), and anything else opens the
                    // native pickers. Delay days are added only when delay is supported.
                    if (reserveItem.getStatus() == 0) {
                        //关闭预约提醒
                        Toast.makeText(OrderDetailActivity.this, getResources().getString(BusinessResource.StringIds.activity_order_remind_disable), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
                        Intent intent = new Intent(OrderDetailActivity.this, DateChooseActivity.class);
                        intent.putExtra("intent_key_reserve_id", reserveItem.getId());
                        intent.putExtra("intent_key_current_range", 1);
                        intent.putExtra("intent_key_reserve_type", reserveItem.getType());
                        intent.putExtra("is_from_virtual", 1);
                        if (reserveItem.isSupportReserveDelay()) {
                            intent.putExtra("intent_key_delay", reserveItem.getDelayDays());
                        }
                        startActivityForResult(intent, 11);
                    } else {
                        if (reserveItem.getReserveDurationDay() != null &&
                                !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate()) &&
                                !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
                            // Both sides are yyyyMMddHHmmss numbers: the end date loses its dashes
                            // and gets 235959 appended, so its whole last day still counts. The
                            // fields run from year down to second, so comparing the numbers gives
                            // the same result as comparing the times.
                            long current = Long.valueOf(DateFormatter.format(Calendar.getInstance().getTimeInMillis(), "yyyyMMddHHmmss"));
                            Long endDate = Long.valueOf(reserveItem.getReserveDurationDay().getEndDate().replaceAll("-", "").concat("235959"));
                            if (endDate <= current) {
                                ToastUtils2.showToast(OrderDetailActivity.this, BusinessResource.StringIds.mreserve_duration_overtime);
                                return;
                            }
                            Intent intent = new Intent(OrderDetailActivity.this, DateDurationChooseActivity.class);
                            intent.putExtra("intent_key_current_range", 1);
                            intent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
                            intent.putExtra("is_from_virtual", 1);
                            if (reserveItem.isSupportReserveDelay()) {
                                intent.putExtra("intent_key_delay", reserveItem.getDelayDays());
                            }
                            startActivityForResult(intent, 13);
                        } else if (reserveItem.getReserveDurationDayTime() != null) {
                            // Day-and-time ranges are checked against the server clock from
                            // TimeUtils. The end date parses to the first moment of its day, so
                            // that day already counts as expired once the server time passes its
                            // start. A parse failure is only printed, and the picker still opens.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                long end = sdf.parse(reserveItem.getReserveDurationDayTime().getEndDate()).getTime();
                                ToastUtils2.logDebug(reserveItem.getReserveDurationDayTime().getEndDate() + "--->" + end + "---" + TimeUtils.getServerDate().getTime());
                                if (TimeUtils.getServerDate().getTime() > end) {
                                    ToastUtils2.showToast(OrderDetailActivity.this, BusinessResource.StringIds.mreserve_duration_overtime);
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(OrderDetailActivity.this, DateChooseActivity.class);
                            intent.putExtra("intent_key_reserve_id", reserveItem.getId());
                            intent.putExtra("intent_key_current_range", 1);
                            intent.putExtra("intent_key_reserve_type", reserveItem.getType());
                            intent.putExtra("intent_key_reserve_time_type", reserveItem.getReserveTimeType());
                            intent.putExtra("is_from_virtual", 1);
                            if (reserveItem.isSupportReserveDelay()) {
                                intent.putExtra("intent_key_delay", reserveItem.getDelayDays());
                            }
                            startActivityForResult(intent, 16);
                        } else {
                            showDatePicker();
                        }
                    }
                }
            });

            reserveRecordButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Opens the reservation record list for this order with request code 23.
                    Intent intent = new Intent(OrderDetailActivity.this, BindingReserveRecordListActivity.class);
                    intent.putExtra("order_id", order.getId());
                    startActivityForResult(intent, 23);
                }
            });

            updateReserveCount();
        }
    }

    /**
     * Loading dialog used around reservation requests, created on the first showProgress call and
     * reused afterwards.
     */
    private CommonDialog progressDialog;

    /**
     * The first call builds and shows the dialog; later calls show it again only when it is
     * hidden. Once onDestroy has cleared context, nothing is shown.
     */
    public void showProgress() {
        if (null == progressDialog && null != context) {
            CommonDialog.LoadingDialogBuilder builder = new CommonDialog.LoadingDialogBuilder(context);
            progressDialog = builder.setLayout(BusinessResource.LayoutIds.mcommon_dialog_progress_new).create();
            progressDialog.show();
        } else if (null != context && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * Dismisses only a dialog that exists and is showing, and only while context is still set.
     */
    public void hideProgress() {
        if (null != progressDialog && null != context && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the picked date: it builds reserveDate, works out whether the weekday is a valid day
     * or the day after one, and then opens the time picker.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            dateInRange = false;
            nextDayInRange = false;
            if (firstDateSet) {
                firstDateSet = false;
                // Calendar months are zero-based, so 1 is added before building the text.
                month = month + 1;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    reserveDate = year + "-" + month + "-" + dayOfMonth;
                    Date date = format.parse(reserveDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. It is remapped so that
                    // Monday is 1 and Sunday is 7: Sunday 1 becomes 7 and Wednesday 4 becomes 3.
                    int dayDay = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayDay == 1) {
                        dayDay = 7;
                    } else {
                        dayDay--;
                    }
                    // An empty valid-date string leaves both flags false. checkTimeValid then
                    // accepts a time only when the valid-time string is empty too.
                    if (!reserveItem.getValidDate().isEmpty()) {
                        if (validDays == null) {
                            validDays = new ArrayList<>();
                            validDays.addAll(Arrays.asList(reserveItem.getValidDate().split(",")));
                        }
                        if (validDays.contains(String.valueOf(dayDay))) {
                            dateInRange = true;
                        }
                        // When the valid-time text contains the next-day string, the day after
                        // each valid day is also accepted, with 7 wrapping to 1. Valid days "5,7"
                        // make 6 and 1 next days, since 7 + 1 = 8 and 8 % 7 = 1.
                        if (reserveItem.getValidTime().contains(getString(BusinessResource.StringIds.activity_reserve_next_day))) {
                            for (int j = 0; j < validDays.size(); j++) {
                                int nextDay = Integer.valueOf(validDays.get(j)) + 1;
                                if (nextDay > 7) {
                                    nextDay = nextDay % 7;
                                }
                                if (dayDay == nextDay) {
                                    nextDayInRange = true;
                                    break;
                                }
                            }
                        }
                        // A date outside the range only shows a toast. The time picker still
                        // opens, and checkTimeValid rejects every time because both flags are
                        // false.
                        if (!dateInRange && !nextDayInRange) {
                            ToastUtils2.showToast(getApplicationContext(), getString(BusinessResource.StringIds.activity_reserve_detail_ensure_time_in_range));
                        }
                    }
                    showTimePicker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Formats the picked hour and minute through the time-format resource. When the item has a
     * valid-time string, the time must pass checkTimeValid before the reservation request starts;
     * a failure clears both range flags and shows a toast.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            reserveTime = String.format(getString(BusinessResource.StringIds.activity_reserve_time_format), hour, minute);
            if (reserveItem.getValidTime() != null) {
                try {
                    if (checkTimeValid(reserveTime)) {
                        updateReserveDateTime();
                        timeSelected = true;
                    } else {
                        dateInRange = false;
                        nextDayInRange = false;
                        ToastUtils2.showToast(getApplicationContext(), getString(BusinessResource.StringIds.activity_reserve_detail_ensure_time_in_range));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                updateReserveDateTime();
                timeSelected = true;
            }
        }
    };

    /**
     * Clears the earlier pick, re-arms firstDateSet, and opens a date picker that starts today and
     * cannot go earlier.
     */
    private void showDatePicker() {
        reserveDate = "";
        reserveTime = "";
        firstDateSet = true;
        Calendar now = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, BusinessResource.style.datepicker, dateSetListener, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMinDate(now.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker at the current time and clears any earlier time choice.
     */
    private void showTimePicker() {
        timeSelected = false;
        reserveTime = "";
        Calendar now = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, BusinessResource.style.datepicker, timeSetListener,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Combines date and time and starts the reservation request at once, with no confirmation
     * step.
     */
    private void updateReserveDateTime() {
        reserveDateTime = reserveDate + " " + reserveTime;
        ToastUtils2.logDebug("updateDateAndTime");
        createReserveOrder(-1);
    }

    /**
     * Rejects times in the past and accepts any time when the valid-time string is empty.
     * Otherwise the original valid time is split on "-" into start and end, and the flags from
     * onDateSet choose the windows.
     */
    private boolean checkTimeValid(String time) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date selectedTime = simpleDateFormat.parse(reserveDate + " " + time);
        if (selectedTime.before(Calendar.getInstance().getTime())) {
            return false;
        }
        if (reserveItem.getValidTime().isEmpty()) {
            return true;
        }
        // Every HH:mm value parses onto the same base day, so only the time of day is compared. An
        // end at or before the start is moved one day later.
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date checkedTime = simpleDateFormat.parse(time);
        String[] originValidTime = reserveItem.getOriginValidTime().split("-");
        Date start = null;
        Date afterMidnightStart = null;
        if (dateInRange) {
            start = simpleDateFormat.parse(originValidTime[0]);
            if (nextDayInRange) {
                afterMidnightStart = simpleDateFormat.parse("00:00");
            }
        } else if (nextDayInRange) {
            start = simpleDateFormat.parse("00:00");
        }
        Date end = null;
        Date afterMidnightEnd = null;
        if (dateInRange) {
            end = simpleDateFormat.parse(originValidTime[1]);
            if (start.getTime() >= end.getTime()) {
                end = new Date(end.getTime() + 24 * 60 * 60 * 1000);
            }
            if (nextDayInRange) {
                afterMidnightEnd = simpleDateFormat.parse(originValidTime[1]);
            }
        } else if (nextDayInRange) {
            end = simpleDateFormat.parse(originValidTime[1]);
        }
        // With neither flag set there is no window, so no time is valid.
        if (start == null) {
            return false;
        }
        ToastUtils2.logInfo("checkTimeSelected " + simpleDateFormat.format(start) + "   " + simpleDateFormat.format(checkedTime) + "   " + simpleDateFormat.format(end));
        // A time is accepted inside start to end, or inside the after-midnight window, which
        // exists only when both flags are set. Example "22:00-02:00": the end moves to 02:00 of
        // the next day, so 23:00 passes; 01:00 fails the first window but passes 00:00 to 02:00
        // when both flags hold. With only nextDayInRange, the single window runs from 00:00 to the
        // end.
        if (checkedTime.getTime() <= end.getTime() && checkedTime.getTime() >= start.getTime()
                || afterMidnightStart != null && afterMidnightEnd != null && checkedTime.getTime() <= afterMidnightEnd.getTime() && checkedTime.getTime() >= afterMidnightStart.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Builds and sends a reservation for this order while showing progress. Nothing is sent when
     * the order has not loaded. The requestCode parameter is not read.
     */
    private void createReserveOrder(final int requestCode) {
        ReserveOrder reserveOrder = new ReserveOrder();
        if (order != null) {
            if (TextUtils.isEmpty(durationDate)) {
                try {
                    // Without a duration date, the expiry is reserveDateTime parsed as yyyy-MM-dd
                    // HH:mm. A parse failure is printed and the order is sent without an expiry.
                    reserveOrder.setExpireDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(reserveDateTime).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                reserveOrder.setDurationDate(durationDate);
                reserveOrder.setDurationKey(durationKey);
                reserveOrder.setDurationTime(durationTime);
            }
            // Fixed values: pay type 4, zero pay money and deposit, quantity 1, range "0", an
            // empty voucher, and balance and prepay card switched off. The user id is parsed as an
            // int.
            reserveOrder.setType(reserveItem.getType());
            reserveOrder.setOrderId(Long.valueOf(order.getId()));
            reserveOrder.setOrderBillNum(order.getBillNum());
            reserveOrder.setPayType(4);
            reserveOrder.setMemId(Integer.parseInt(UserManager.getInstance().getUserId(this)));
            reserveOrder.setPayMoney(0L);
            reserveOrder.setReserveType(reserveItem.getType());
            reserveOrder.setOrderQuantity(1);
            reserveOrder.setRange("0");
            reserveOrder.setReserveDeposit(0L);
            reserveOrder.setReserveId(order.getMallReserveId());
            reserveOrder.setVoucherId("");
            reserveOrder.setBalanceSwitch(false);
            reserveOrder.setPrepayCardSwitch(false);
            showProgress();

            // The callback's parameter named order is the reservation result and hides the field,
            // so the success handler uses OrderDetailActivity.this.order for the shop order id.
            ReserveApiManager.getInstance().createOrder(reserveOrder, new ApiCallbacks.ApiCallback<ReserveOrder>() {
                @Override
                public void onSuccess(ReserveOrder order) {
                    hideProgress();
                    ToastUtils2.logInfo("create Order success " + order.toString());
                    // A result without a bill number shows the cannot-reserve toast. Otherwise the
                    // local count drops by one, is redrawn, and the success screen opens with both
                    // the order id and the reservation.
                    if (order.getBillNum() == null) {
                        ToastUtils2.showToast(getApplicationContext(), getString(BusinessResource.StringIds.activity_do_reserve_can_not_reserve));
                    } else {
                        reserveRemainCount--;
                        updateReserveCount();
                        //预约成功后，返回预约成功页面
                        Intent intent = new Intent(OrderDetailActivity.this, BindingReserveSuccessActivity.class);
                        intent.putExtra("order_id", OrderDetailActivity.this.order.getId());
                        intent.putExtra("reserve_order", order);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    hideProgress();
                    // Failure messages containing "623" show the time-full toast; every other
                    // failure shows the generic error.
                    if (throwable.getMessage() != null && throwable.getMessage().contains("623")) {
                        ToastUtils2.showToast(getApplicationContext(), getString(BusinessResource.StringIds.activity_do_reserve_time_full));
                    } else {
                        ToastUtils2.showError(OrderDetailActivity.this, throwable);
                    }
                    ToastUtils2.logInfo("create Order fail ");
                }
            });
        }
    }

    /**
     * Draws the prefix string, the count and "次", highlighting from index 3 to 3 plus the number
     * of digits, so the highlight covers the count only when the prefix is three characters long.
     * Count 12 highlights indices 3 to 5. A count of 0 makes the button unclickable at alpha 0.7;
     * any other count restores it with the reserve background.
     */
    private void updateReserveCount() {
        SpannableStringBuilder reserveCountText = new SpannableStringBuilder();
        reserveCountText.append(getResources().getString(BusinessResource.StringIds.activity_binding_can_reserve));
        String countStr = String.valueOf(reserveRemainCount);
        reserveCountText.append(countStr);
        reserveCountText.append("次");
        reserveCountText.setSpan(new ForegroundColorSpan(getResources().getColor(BusinessResource.color.text_color_high_light)),
                3, countStr.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        bindingReserveCountText.setText(reserveCountText);
        if (reserveRemainCount == 0) {
            reserveButton.setClickable(false);
            reserveButton.setAlpha(0.7f);
        } else {
            reserveButton.setClickable(true);
            reserveButton.setAlpha(1f);
            reserveButton.setBackgroundResource(BusinessResource.drawable.bg_bind_reserve_goto);
        }
    }

    /**
     * Shows the progress bar and hides the list, then fetches the order. The success callback
     * stores the order and refreshes the view; a failure shows the error and closes the screen.
     */
    private void loadOrder() {
        progressBar.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        ApiCallbacks.ApiCallback<Order> callback = new ApiCallbacks.ApiCallback<Order>() {
            @Override
            public void onSuccess(Order order) {
                // context is null after onDestroy, so a late response is ignored instead of
                // touching released views.
                if (context == null) {
                    return;
                }
                OrderDetailActivity.this.order = order;
                // The Wechat code request is sent again on every load, including reloads.
                loadWechatCode(order.getId()); // 加载微信二维码
                // After the receive countdown has ended, a status still at 17 is shown as 7, and
                // the flag is cleared so later loads leave the status unchanged.
                if (autoCancelFlag && OrderDetailActivity.this.order.getOrderStatus() == 17) {
                    OrderDetailActivity.this.order.setOrderStatus(7);
                    autoCancelFlag = false;
                }
                // With the "check_prize" extra set, the prize check runs on every successful load,
                // reloads included.
                if (getIntent().getBooleanExtra("check_prize", false)) {
                    checkPrize();
                }
                progressBar.setVisibility(View.GONE);
                productList.setVisibility(View.VISIBLE);
                // virtualProduct must be set before refreshOrderView, because the button and price
                // rules read it.
                virtualProduct = order.getItems() != null && order.getItems().size() == 1
                        && order.getItems().get(0).getProductType() == 2;
                refreshOrderView();
                // Recommended products load only for statuses 4, 5 and 12.
                if (order.getOrderStatus() == 4
                        || order.getOrderStatus() == 5
                        || order.getOrderStatus() == 12) {
                    loadRecommendProducts();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // A failed load closes the screen. finish reports a status only when an order was
                // loaded earlier.
                ToastUtils2.showError(OrderDetailActivity.this, throwable);
                progressBar.setVisibility(View.GONE);
                finish();
            }
        };
        // Leaders fetch through a separate endpoint with the same user and order ids.
        if (checkByLeader) {
            BusinessApiManager.getInstance().loadOrderForLeader(userId, orderId, callback);
        } else {
            BusinessApiManager.getInstance().loadOrderDetail(userId, orderId, callback);
        }
    }

    /**
     * A failure is ignored, so the code section keeps its layout visibility.
     */
    private void loadWechatCode(String orderId) {
        BusinessApiManager.getInstance().loadWechatQrCode(orderId, new ApiCallbacks.ApiCallback<Wechat>() {
            @Override
            public void onSuccess(Wechat data) {
                showWechatCode(data);
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }

    /**
     * Shows nothing for missing or disabled data. Type 2 shows only the live-room image; every
     * other type needs a QR object and shows a group or channel code with its title and
     * description.
     */
    private void showWechatCode(Wechat data) {
        if (data == null) {
            return;
        }

        if (!data.isEnable()) {
            return;
        }
        wechatCodeLayout.setVisibility(View.VISIBLE);
        // For type 2, the long-press save menu sits on the live image itself and saves that image.
        if (data.getType() == 2) {
            wechatTitle.setVisibility(View.GONE);
            wechatDesc.setVisibility(View.GONE);
            wechatMark.setVisibility(View.GONE);
            wechatCodeImage.setVisibility(View.GONE);
            ImageLoader2.with(context).load(ImageUrlUtils.rawUrl(data.getUrl())).skipMemoryCache(true).placeholder(BusinessResource.mipmap.def_item).into(liveCodeImage);
            liveCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    new AlertDialog.Builder(context)
                            .setItems(new String[]{getString(CommonResources.StringRes.dialog_save_photo)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int index) {
                                    saveImageWithPermission((ImageView) v);
                                }
                            }).show();
                    return true;
                }
            });
        } else {
            liveCodeImage.setVisibility(View.GONE);
            // Code type "group" uses the original QR URL and "channel" the show URL. Any other
            // type leaves the URL empty. The image loads as an 80x80 thumbnail, and a long press
            // anywhere on the layout saves wechatCodeImage.
            if (data.getQrCodeSimpleEO() == null) {
                wechatCodeLayout.setVisibility(View.GONE);
                return;
            }
            String url = "";
            if (("group").equals(data.getCodeType())) {
                url = data.getQrCodeSimpleEO().getOriginalQrCodeUrl();
            } else if (("channel").equals(data.getCodeType())) {
                url = data.getQrCodeSimpleEO().getShowQrCode();
            }
            ImageLoader2.with(context).load(ImageUrlUtils.thumbUrl(context, url, 80, 80)).skipMemoryCache(true).placeholder(BusinessResource.mipmap.def_item).into(wechatCodeImage);
            wechatTitle.setText(data.getTitle());
            wechatDesc.setText(data.getDesc());
            wechatMark.setText(getResources().getString(BusinessResource.StringIds.long_press_save_for_wechat_code));
            wechatCodeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    new AlertDialog.Builder(context)
                            .setItems(new String[]{getString(CommonResources.StringRes.dialog_save_photo)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int index) {
                                    saveImageWithPermission(wechatCodeImage);
                                }
                            }).show();
                    return true;
                }
            });
        }
    }

    /**
     * Asks for both storage permissions through RxPermissions. When they are denied, nothing
     * happens and no message is shown.
     */
    @SuppressLint("CheckResult")
    private void saveImageWithPermission(final ImageView view) {
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            saveImageToGallery(view);
                        }
                    }
                });
    }

    /**
     * Writes the view's bitmap as a JPEG under a random UUID file name in DCIM/Gallery on external
     * storage, creating the folder first.
     */
    private void saveImageToGallery(ImageView view) {
        String fileName = UUID.randomUUID().toString();
        String savePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Gallery";
        new File(savePath).mkdirs();
        File file = new File(savePath, fileName + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // 保存图片
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // Compresses at quality 85. Any exception, including a drawable that is not a
            // BitmapDrawable, deletes the partial file and shows the failure toast;
            // try-with-resources closes the stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            file.delete();
            ToastUtils2.showToast(this, getString(CommonResources.StringRes.dialog_save_failed));
            return;
        }
        // 把文件加入系统图库
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        // The media scan adds the new file to the system gallery before the success toast.
        ToastUtils2.showToast(this, getString(CommonResources.StringRes.dialog_save_success));
    }

    /**
     * Buttons 1 to 4 pass their current label to onActionButton. The express row opens tracking:
     * OrderTraceActivity for express 3 and 6, CheckDeliverActivity for split orders, and
     * ExpressWebActivity with the tracking number and company code otherwise.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == BusinessResource.ViewIds.order_detail_btn1) {
            onActionButton(actionButton1.getText().toString());
        } else if (view.getId() == BusinessResource.ViewIds.order_detail_btn2) {
            String actionText = actionButton2.getText().toString();
            ToastUtils2.logInfo(actionText);
            onActionButton(actionText);
        } else if (view.getId() == BusinessResource.ViewIds.order_express_detail_layout) {
            if (order.getExpress() == 3 || order.getExpress() == 6) {
                Intent intent = new Intent(this, OrderTraceActivity.class);
                intent.putExtra("intent_key_order_id", order.getId());
                intent.putExtra("intent_key_order_pay_type", order.getPayMethod());
                startActivity(intent);
            } else {
                if (order.getOrderSplitType() == 1) {
                    Intent intent = new Intent(this, CheckDeliverActivity.class);
                    intent.putExtra("order_id", order.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ExpressWebActivity.class);
                    intent.putExtra("id", order.getExpressNum());
                    intent.putExtra("type", order.getExpressCompanyCode());
                    intent.putExtra("order_id", order.getId());
                    intent.putExtra("is_mall", true);
                    startActivity(intent);
                }

            }
        } else if (view.getId() == BusinessResource.ViewIds.order_detail_btn3) {
            onActionButton(actionButton3.getText().toString());
        } else if (view.getId() == BusinessResource.ViewIds.order_detail_btn4) {
            onActionButton(actionButton4.getText().toString());
        } else if (view.getId() == BusinessResource.ViewIds.btn_copy) {//复制取货码
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(this.order.getPickUpCode(), this.order.getPickUpCode()));
            // Copies the pick-up code, used both as label and as text, and then shows the copied
            // toast.
            ToastUtils2.showToast(this, BusinessResource.StringIds.activity_order_detail_copy_success);
        }
    }

    /**
     * Finds the action by comparing the button label with string resources, so a label set in
     * refreshOrderView runs nothing if no branch here matches it. Delete and cancel ask for
     * confirmation first. Pay, deposit and rest payment open PayActivity with request 20.
     */
    public void onActionButton(final String text) {
        if (text.equals(getString(BusinessResource.StringIds.morder_delete_order))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, BusinessResource.style.AppCompatAlertDialogStyle);
            builder.setMessage(BusinessResource.StringIds.ord_dialog_delete_content);
            builder.setPositiveButton(BusinessResource.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteOrder();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(BusinessResource.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (text.equals(getString(BusinessResource.StringIds.morder_cancel_order))) {
            // Confirming cancellation sets status 6 through updateOrderStatus, which reloads the
            // order on success.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, BusinessResource.style.AppCompatAlertDialogStyle);
            builder.setMessage(BusinessResource.StringIds.bbc_dialog_cancel_content);
            builder.setPositiveButton(BusinessResource.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateOrderStatus(6, 0);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(BusinessResource.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (text.equals(getString(BusinessResource.StringIds.pay_button_title))) {
            // PayActivity gets id, mall, balance, bill number, price and subject. Group orders pay
            // with type 14 and others with type 4.
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("mall_id", order.getMallId());
            intent.putExtra("balance", order.getBalanceFee());
            intent.putExtra("bilNum", order.getBillNum());
            intent.putExtra("order_price", order.getPayPrice());
            intent.putExtra("order_subject", buildPayOrderSubject());
            if (order.getItems().get(0).getGroupId() > 0){
                intent.putExtra("payType", 14);
            }else {
                intent.putExtra("payType", 4);
            }
            startActivityForResult(intent, 20);
        } else if (text.equals(getString(BusinessResource.StringIds.morder_buy_again))
                || text.equals(getString(BusinessResource.StringIds.morder_group_join_again))) {
            /*拼团订单跳转商品详情*/
            if (order.getItems() != null && order.getItems().get(0) != null && order.getItems().get(0).getGroupId() > 0) {
                // Group orders open the product page; other orders go through goCart. A failure to
                // open the product is only printed.
                try {
                    PanicUtils.openProduct(OrderDetailActivity.this, String.valueOf(order.getItems().get(0).getProductId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                /*购物车跳转*/
                goCart(order);
            }
        } else if (text.equals(getString(BusinessResource.StringIds.morder_received_confirm))) {
            // Confirming receipt sets status 4 through updateOrderStatus.
            updateOrderStatus(4, 0);
        } else if (text.equals(getString(BusinessResource.StringIds.morder_group_invite))) {
            // Builds a deep link from the app id, with the group and product ids, and asks the
            // group page to open its share dialog.
            Intent intent = new Intent();
            intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.business.group.detail")));
            intent.setAction("ixdelin.action.goto");
            intent.putExtra("group_id", order.getItems().get(0).getGroupId());
            intent.putExtra("product_id", order.getItems().get(0).getProductId());
            intent.putExtra("show_share_dialog", true);
            startActivity(intent);
        } else if (text.equals(getString(BusinessResource.StringIds.morder_review_order))) {
            // Copies each item into a ProductData, with integral data taken from the order flag,
            // and opens CommentActivity. Its RESULT_OK under request 10 sets status 5.
            ArrayList<ProductData> datas = new ArrayList<>();
            for (Item item : order.getItems()) {
                ProductData productData = new ProductData();
                productData.setId("" + item.getProductId());
                productData.setPrice(item.getPrice());
                productData.setCount(item.getCount());
                productData.setTitle(item.getTitle());
                productData.setImageUrl(item.getCoverIcon());
                productData.setAttrContent(item.getCustomAttrInfo());
                productData.setIntegralShopFlag(order.isIntegralShopFlag());
                productData.setIntegralShopAmount(item.getIntegralShopAmount());
                datas.add(productData);
            }
            Intent intent = new Intent(OrderDetailActivity.this, CommentActivity.class);
            intent.putExtra("intent_order_id_key", order.getId());
            intent.putExtra("intent_order_bill_num", order.getBillNum());
            intent.putExtra("intent_product_data_key", datas);
            intent.putExtra("intent_order_dist_info", order.getDistInfo());
            startActivityForResult(intent, 10);
        } else if (text.equals(getString(BusinessResource.StringIds.bbc_activity_order_detail_ship_contact))) {
            // Both contact actions dial the matching phone from the distribution info.
            dialPhone(order.getDistInfo().getShipperPhone());
        } else if (text.equals(getString(BusinessResource.StringIds.bbc_activity_order_detail_shop_contact))) {
            dialPhone(order.getDistInfo().getMallPhone());
        } else if (text.equals(getString(BusinessResource.StringIds.morder_group_detail))) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.business.group.detail")));
            intent.setAction("ixdelin.action.goto");
            intent.putExtra("group_id", order.getItems().get(0).getGroupId());
            intent.putExtra("product_id", order.getItems().get(0).getProductId());
            startActivity(intent);
        } else if (text.equals(getString(BusinessResource.StringIds.morder_apply_return_money))
                || text.equals(getString(BusinessResource.StringIds.morder_apply_after_sale))) {
            // A status-2 order whose mall scope does not require audit submits the refund at once.
            // Statuses 17, 2, 10 and 11, and sales channel 4, ask first. On confirm, status 17 is
            // cancelled with status 6 and the others open the refund form.
            if (order.getOrderStatus() == 2 && order.getMallScope() != null && !order.getMallScope().isNeedAuditUnreceived()) {
                submitRefund();
            } else if (order.getOrderStatus() == 17
                    || order.getOrderStatus() == 2
                    || order.getOrderStatus() == 11
                    || order.getOrderStatus() == 10
                    || order.getSalesChannelsType() == 4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, BusinessResource.style.AppCompatAlertDialogStyle);
                builder.setMessage(order.getPayMethod() == 1 ? BusinessResource.StringIds.morder_apply_after_sale_message
                        : BusinessResource.StringIds.morder_apply_return_money_message);
                builder.setPositiveButton(BusinessResource.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(order.getOrderStatus() == 17){
                            updateOrderStatus(6, 1);
                        } else {
                            goAfterSaleRefund();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(BusinessResource.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (order.getOrderStatus() == 6 || order.getOrderStatus() == 7) {
                // Cancelled statuses 6 and 7 open the refund form directly.
                goAfterSaleRefund();
            } else {
                if (order.getItems().size() == 1) {
                    if (order.getOrderStatus() == 3 || order.getOrderStatus() == 14) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, BusinessResource.style.AppCompatAlertDialogStyle);
                        builder.setMessage(BusinessResource.StringIds.ac_activity_my_order_product_dialog_content);
                        // Single-item orders in status 3 or 14 are confirmed as received first.
                        // updateOrderStatus sets status 4 on the order before its request returns,
                        // so goServiceDetail already sends status 4.
                        builder.setPositiveButton(BusinessResource.StringIds.ac_activity_my_order_product_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //先确认收货，再进入售后详情
                                updateOrderStatus(4, 0);
                                dialog.dismiss();
                                goServiceDetail();
                            }
                        });
                        builder.setNegativeButton(BusinessResource.StringIds.ac_activity_my_order_product_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        goServiceDetail();
                    }
                } else {
                    goServiceCenter(false);
                }
            }
        } else if (text.equals(getString(BusinessResource.StringIds.morder_applying_after_sale))) {
            // For statuses 2, 17, 6 and 7, single items or after-sale status 5 open the refund
            // progress detail, unless supply chain is on. Every other case goes to the service
            // center with progress shown, or to the progress detail for a single item.
            if (order.getOrderStatus() == 2
                    || order.getOrderStatus() == 17
                    || order.getOrderStatus() == 6
                    || order.getOrderStatus() == 7) {
                if (!supplyChain && (order.getItems().size() == 1 || order.getAfterSaleStatus() == 5)) {
                    goRefundProgressDetail();
                } else {
                    goServiceCenter(true);
                }
            } else {
                if (order.getItems().size() == 1) {
                    goRefundProgress();
                } else {
                    goServiceCenter(true);
                }
            }
        } else if (text.equals(getString(BusinessResource.StringIds.community_order_manager_received))) {//确认收货
            // Sends status 14 through updateOrderStatusRemote, which updates the view without
            // reloading.
            updateOrderStatusRemote(order, 14);
        } else if (text.equals(getString(BusinessResource.StringIds.pre_sell_reserve_pay))) {
            // The deposit is paid under the bill number with "_dj" appended, pay type 22 and the
            // deposit as the price.
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("bilNum", order.getBillNum() + "_dj");
            intent.putExtra("order_price", order.getDepositPrice());
            intent.putExtra("order_subject", buildPayOrderSubject());
            intent.putExtra("payType", 22);
            startActivityForResult(intent, 20);
        } else if (text.equals(getString(BusinessResource.StringIds.pre_sell_rest_pay))) {
            // Status 18 opens the presell confirm screen with the whole order. Otherwise the rest
            // is paid through PayActivity with pay type 4.
            if (order.getOrderStatus() == 18) {
                Intent intent = new Intent(this, PreSellOrderConfirmActivity.class);
                intent.putExtra("intent_key_order_data", order);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("orderId", order.getId());
                intent.putExtra("bilNum", order.getBillNum());
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("order_subject", buildPayOrderSubject());
                intent.putExtra("balance", order.getBalanceFee());
                intent.putExtra("payType", 4);
                startActivityForResult(intent, 20);
            }
        } else if (text.equals(getString(BusinessResource.StringIds.order_button_open_shelf))) {
            // The open-shelf screen's RESULT_OK under request 24 sets status 12 locally.
            Intent intent = new Intent(context, OpenShelfActivity.class);
            intent.putExtra("intent_key_bill_num", order.getBillNum());
            intent.putExtra("intent_key_order_id", order.getId());
            startActivityForResult(intent, 24);
        }
    }

    /**
     * Posts a JSON refund request with the applicant's name, phone and numeric member id, and
     * fixed values: proof 0, refund type 3, service type 4, test report 0. Supply chain sends mall
     * id "-1" to the platform endpoint and then opens the service list. Other orders use the
     * regular endpoint and open the refund progress detail with apply progress 3.
     */
    private void submitRefund() {
        loadingDialog.show();
        String memberId = UserManager.getInstance().getUserId(this);
        String memberName = UserManager.getInstance().getUserName(this);
        String memberPhone = (String) UserManager.getInstance().getUserInfo(this, "phone");
        JsonObject content = new JsonObject();
        content.addProperty("applyName", memberName);
        content.addProperty("applyPhone", memberPhone);
        content.addProperty("memberId", Integer.valueOf(memberId));
        content.addProperty("applyProof", Integer.valueOf(0));
        content.addProperty("orderId", order.getId());
        content.addProperty("refundType", Integer.valueOf(3));
        content.addProperty("serviceDescribe", "");
        content.addProperty("serviceType", Integer.valueOf(4));
        content.addProperty("testReport", Integer.valueOf(0));
        if (supplyChain) {
            content.addProperty("mallId", "-1");
        } else {
            content.addProperty("mallId", order.getMallId());
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), content.toString());
        if (supplyChain) {//平台处理
            BusinessApiManager.getInstance().submitServiceRefundMall(requestBody, new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    loadingDialog.dismiss();
                    ToastUtils2.showToast(context, BusinessResource.StringIds.ac_activity_after_sale_return_type_submit_success);
                    reloadOrder();
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(context.getString(CommonResources.StringRes.app_id).concat("://module.account.service")));
                    intent.putExtra("is_bbc", true);
                    intent.putExtra("show_progress", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void onFail(Throwable throwable) {
                    loadingDialog.dismiss();
                    // Failure errors are shown only while the network is available; both paths
                    // dismiss the dialog.
                    if (isNetworkAvailable()) {
                        ToastUtils2.logInfo("postSaleService throwable : " + throwable.getMessage());
                        ToastUtils2.showError(context, throwable,
                                getString(BusinessResource.StringIds.ac_activity_after_sale_return_type_submit_fail));
                    }
                }
            });
        } else {
            BusinessApiManager.getInstance().submitRefundRequest(requestBody, new ApiCallbacks.ApiCallback<SaleServiceProgress>() {
                @Override
                public void onSuccess(SaleServiceProgress saleServiceProgress) {
                    loadingDialog.dismiss();
                    ToastUtils2.showToast(context, BusinessResource.StringIds.ac_activity_after_sale_return_type_submit_success);
                    reloadOrder();
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(context.getString(CommonResources.StringRes.app_id).concat("://module.account.refund.progress.detail")));
                    saleServiceProgress.setApplyProgress(3);
                    intent.putExtra("service_progress", saleServiceProgress);
                    startActivity(intent);
                }

                @Override
                public void onFail(Throwable throwable) {
                    loadingDialog.dismiss();
                    if (isNetworkAvailable()) {
                        ToastUtils2.logInfo("postSaleService throwable : " + throwable.getMessage());
                        ToastUtils2.showError(context, throwable,
                                getString(BusinessResource.StringIds.ac_activity_after_sale_return_type_submit_fail));
                    }
                }
            });
        }
    }

    /**
     * The status is written to the order only after the server accepts it, then the view is
     * refreshed without reloading. A failure only hides the progress bar.
     */
    private void updateOrderStatusRemote(final Order order, final int orderStatus) {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApiManager.getInstance().updateOrderStatus(
                order.getId(),
                orderStatus,
                new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        progressBar.setVisibility(View.GONE);
                        order.setOrderStatus(orderStatus);
                        refreshOrderView();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Opens the account service center through a deep link for this bill number. showProgress asks
     * it to show progress.
     */
    private void goServiceCenter(boolean showProgress) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.account.service")));
        intent.setAction("ixdelin.action.goto");
        intent.putExtra("is_bbc", true);
        intent.putExtra("bill_num", order.getBillNum());
        intent.putExtra("show_progress", showProgress);
        startActivity(intent);
    }

    /**
     * Multi-item orders with after-sale status 2 or 3 go to the service center. All others open
     * the refund form with the numeric order id, so a non-numeric id would throw here.
     */
    private void goAfterSaleRefund() {
        if (order.getItems().size() > 1 && (order.getAfterSaleStatus() == 2 || order.getAfterSaleStatus() == 3)) {
            goServiceCenter(false);
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.account.after.sale.refund")));
        intent.setAction("ixdelin.action.goto");
        intent.putExtra("order_id", Integer.parseInt(order.getId()));
        intent.putExtra("mall_id", order.getMallId());
        intent.putExtra("need_fresh", false);
        intent.putExtra("bill_num", order.getBillNum());
        startActivity(intent);
    }

    /**
     * Supply chain shows the first item's order id instead of the order's own id.
     */
    private void goRefundProgress() {
        String orderId = order.getId();

        String displayOrderId = orderId;
        if (supplyChain) {
            displayOrderId = order.getItems().get(0).getOrderId();
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.account.progress.detail")));
        intent.setAction("ixdelin.action.goto");
        intent.putExtra("order_id", displayOrderId);
        intent.putExtra("is_mall", true);
        startActivity(intent);
    }

    /**
     * Opens the refund progress detail by order id through a deep link.
     */
    private void goRefundProgressDetail() {
        String orderId = order.getId();

        Intent intent = new Intent();
        intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.account.refund.progress.detail")));
        intent.setAction("ixdelin.action.goto");
        intent.putExtra("order_id", orderId);
        intent.putExtra("is_mall", true);
        startActivity(intent);
    }

    /**
     * Passes the first item with its bill number, the numeric order id, the pay method, the mall
     * and the status. Supply chain takes the mall, bill and order ids from the first item.
     */
    private void goServiceDetail() {
        String mallId = order.getMallId();
        String billNum = order.getBillNum();
        String orderId = order.getId();

        if (supplyChain) {
            mallId = order.getItems().get(0).getMallId();
            billNum = order.getItems().get(0).getBillNum();
            orderId = order.getItems().get(0).getOrderId();
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.account.service.detail")));
        intent.setAction("ixdelin.action.goto");
        intent.putExtra("order_item", (Serializable) order.getItems().get(0));
        intent.putExtra("bill_num", billNum);
        intent.putExtra("order_id", Integer.valueOf(orderId));
        intent.putExtra("pay_type", order.getPayMethod());
        intent.putExtra("mall_id", mallId);
        intent.putExtra("order_status", order.getOrderStatus());
        intent.putExtra("need_fresh", false);
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. A failure, such as no dialer
     * app, is printed and ignored.
     */
    private void dialPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins each item's title, a space, the count text from the pay string and a comma, then
     * applies the product unit through PriceUtils. The last character is dropped, which removes
     * the trailing comma when it is still at the end; an empty result returns "".
     */
    private String buildPayOrderSubject() {
        String subject = "";
        for (Item item : order.getItems()) {
            subject += item.getTitle() + " " + String.format(getString(BusinessResource.StringIds.activity_my_order_product_pay), item.getCount()) + ",";
        }

        String content = PriceUtils.formatWithUnit(this, subject, getString(BusinessResource.StringIds.productUnit));

        if (content.length() == 0)
            return "";
        return content.substring(0, content.length() - 1);
    }

    /**
     * On success, sets status 20 so finish reports it, posts a sticky BBCOrder event for other
     * screens, and closes.
     */
    private void deleteOrder() {
        BusinessApiManager.getInstance().deleteOrderRemote(userId, order.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                order.setOrderStatus(20);
                progressBar.setVisibility(View.GONE);
                EventBus.getDefault().postSticky(new AMEvent.BBCOrder());
                finish();
            }

            @Override
            public void onFail(Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the new status before the request and puts the old one back if the request fails. On
     * success the view is refreshed with the local status, then loadOrder replaces the order with
     * the server copy. The type parameter is not read.
     */
    private void updateOrderStatus(final int orderStatus, int type) {
        final int preStatus = order.getOrderStatus();
        order.setOrderStatus(orderStatus);
        loadingDialog.show();
        BusinessApiManager.getInstance().changeOrderStatus(userId, String.valueOf(order.getId()), orderStatus, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                loadingDialog.dismiss();
                refreshOrderView();
                loadOrder();
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showToast(OrderDetailActivity.this, BusinessResource.StringIds.toast_update_order_error);
                loadingDialog.dismiss();
                order.setOrderStatus(preStatus);
            }
        });
    }

    /**
     * Only RESULT_OK results are handled. Request 10 sets status 5, 20 opens PaySuccessActivity,
     * 22 replaces the items, 11, 16 and 13 create a reservation, and 24 sets status 12. Any other
     * code goes to the custom field helper when it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                order.setOrderStatus(5);
                refreshOrderView();
            } else if (requestCode == 20) {
                Intent intent = new Intent(this, PaySuccessActivity.class);
                // While the deposit is unpaid (presell type 2, status 1), the pay price is set to
                // the deposit so the success screen shows the amount actually paid.
                if (order.getPresellType() == 2 && order.getOrderStatus() == 1) {
                    order.setPayPrice(order.getDepositPrice());
                }
                intent.putExtra("order", order);
                startActivity(intent);
            } else if (requestCode == 22) {
                order.getItems().clear();
                order.getItems().addAll((ArrayList<Item>) data.getSerializableExtra("intent_key_product_list"));
                itemAdapter.notifyDataSetChanged();
            } else if (requestCode == 11) {
                durationDate = data.getStringExtra("intent_duration_date");
                durationKey = data.getStringExtra("intent_duration_key");
                durationTime = data.getStringExtra("intent_duration_time");
                reserveDateTime = durationDate + " " + durationTime;
                createReserveOrder(11);
            } else if (requestCode == 16) {
                durationDate = data.getStringExtra("intent_duration_date");
                durationKey = data.getStringExtra("intent_duration_key");
                durationTime = data.getStringExtra("intent_duration_time");
                reserveDateTime = durationDate + " " + durationTime;
                createReserveOrder(16);
            } else if (requestCode == 13) {
                String start = data.getStringExtra("intent_key_current_start");
                String end = data.getStringExtra("intent_key_current_end");
                if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                    reserveDateTime = "";
                } else if (!TextUtils.isEmpty(start) && start.equals(end)) {
                    reserveDateTime = start;
                } else {
                    reserveDateTime = start.concat(getString(BusinessResource.StringIds.activity_reserve_date_choose_to)).concat(end);
                }
                durationDate = data.getStringExtra("intent_duration_date");
                createReserveOrder(13);
            }else if (requestCode == 24){
                order.setOrderStatus(12);
                refreshOrderView();
            } else {
                if (customFieldHelper != null) {
                    customFieldHelper.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    /**
     * 跳转购物车
     *
     * @param order
     */
    private void goCart(Order order) {
        // BusinessCartUtils adds the order's items. Its onCart callback opens the cart through a
        // deep link.
        BusinessCartUtils.goToCart(this, order, new BusinessCartUtils.CartCallback() {
            @Override
            public void onCart() {
                Intent intent = new Intent();
                intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://module.business.cart")));
                intent.setAction("ixdelin.action.goto");
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the map and places the shipper marker at once. The receiver avatar and the mall image
     * load asynchronously and are added as circular markers, with default pictures when loading
     * fails. For shipping type 2 the pick-up point stands in for the receiver.
     */
    private void addMapMarkers() {
        aMap.clear();
        riderLatLng = new LatLng(order.getDistInfo().getShipperLatitude(), order.getDistInfo().getShipperLongitude());
        if (order.getShippingType() == 2) {
            //自提的时候，把自提点作为receiveLatLng
            receiveLatLng = new LatLng(order.getDistInfo().getDeliveryPointLatitude(),
                    order.getDistInfo().getDeliveryPointLongitude());
        } else {
            receiveLatLng = new LatLng(order.getDistInfo().getReceiverLatitude(),
                    order.getDistInfo().getReceiverLongitude());
        }
        shopLatLng = new LatLng(order.getDistInfo().getMallLatitude(), order.getDistInfo().getMallLongitude());
        addRiderMarker(riderLatLng);
        ImageLoader.with(this).loadBitmap(UserManager.getInstance().getAvatarUrl(this), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    addMarkerWithBitmap(BitmapFactory.decodeResource(getResources(), BusinessResource.mipmap.ic_map_portrait),
                            receiveLatLng);
                } else {
                    addMarkerWithBitmap(BitmapUtils.toCircleBitmap(OrderDetailActivity.this, bitmap), receiveLatLng);
                }
            }
        });
        ImageLoader.with(this).loadBitmap(order.getDistInfo().getMallImage(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    addMarkerWithBitmap(BitmapFactory.decodeResource(getResources(), BusinessResource.mipmap.ic_map_merchant),
                            shopLatLng);
                } else {
                    addMarkerWithBitmap(BitmapUtils.toCircleBitmap(OrderDetailActivity.this, bitmap), shopLatLng);
                }
            }
        });

        // The bounds include only the shipper, so with padding 0 the camera centers on the
        // shipper.
        LatLngBounds bounds = new LatLngBounds.Builder().include(riderLatLng).build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    private void addRiderMarker(LatLng latLng) {
        aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(BusinessResource.mipmap.ic_indent_horseman))
                .position(latLng)
        );
    }

    private void addMarkerWithBitmap(Bitmap bitmap, LatLng latLng) {
        aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(latLng)
        );
    }

    /**
     * The shop position is passed only while the status is below 11. The shipper and receiver
     * positions and the mall image are always passed.
     */
    private void openBigMap() {
        Intent intent = new Intent(this, BigMapActivity.class);
        intent.putExtra("intent_key_rider_position", riderLatLng);
        if (order.getOrderStatus() < 11) {
            intent.putExtra("intent_key_shop_position", shopLatLng);
        }
        intent.putExtra("intent_key_receive_position", receiveLatLng);
        intent.putExtra("intent_key_shop_icon", order.getDistInfo().getMallImage());
        startActivity(intent);
    }

    /**
     * MapView needs the activity's resume, pause, save and destroy calls, and they are forwarded
     * in these overrides together with onCreate.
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

    /**
     * Clearing context makes late loadOrder, refreshOrderView and showProgress callbacks skip
     * their work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (context != null) {
            context = null;
        }
    }

    /**
     * Sends this order id with the fixed arguments 2 and 1. A missing prize or a prize id of 0
     * shows no dialog, and failures are ignored.
     */
    private void checkPrize() {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(order.getId());
        CommonApiManager.getInstance().checkPrize(2, 1, ids.toArray(new String[0]),
                new ApiCallbacks.ApiCallback<Prize>() {
                    @Override
                    public void onSuccess(Prize data) {
                        if (data == null || data.getId() == 0) return;
                        ToastUtils.showPrizeDialog(OrderDetailActivity.this, data.getId());
                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }
                });
    }

    /**
     * The deadline is the later of the pay time and the update time for group orders, or of the
     * pay time and the creation time otherwise, plus the receive minutes. Example: paid at 10:00
     * with 30 minutes gives 10:30; at 10:10 a 20-minute countdown runs. A whole day or more shows
     * only a day count, with no countdown and so no auto reload. At zero the flag is set and the
     * order reloads.
     */
    private void refreshReceiveCountdown() {
        long receiveTime;
        if (order.getItems().get(0).getGroupId() > 0) {
            receiveTime = Math.max(order.getUpdatedAt(), order.getPayTime()) + order.getOrderReceiveTime() * 60 * 1000;
        } else {
            receiveTime = Math.max(order.getCreatedAt(), order.getPayTime()) + order.getOrderReceiveTime() * 60 * 1000;
        }
        if (receiveTime - System.currentTimeMillis() > 0) {
            countdownLayout.setVisibility(View.VISIBLE);
            int dayTime = (int) ((receiveTime - System.currentTimeMillis()) / 86400000L);
            if (dayTime > 0) {
                countdownView.setVisibility(View.GONE);
                countdownDay.setVisibility(View.VISIBLE);
                countdownDay.setText(String.format(getString(BusinessResource.StringIds.time_days), dayTime));
            } else {
                countdownView.setVisibility(View.VISIBLE);
                countdownDay.setVisibility(View.GONE);
                countdownView.start(receiveTime - System.currentTimeMillis());
                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        countdownLayout.setVisibility(View.GONE);
                        autoCancelFlag = true; // 标记订单未接单自动取消
                        reloadOrder();
                    }
                });

            }
        } else {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers in onStart so that sticky events posted while the screen was stopped are delivered
     * on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters before super.onStop, so no event reaches the activity once it is stopped.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Removes the sticky event so it triggers a single reload, then reloads on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.AfterSaleRefresh event) {
        AMEvent.AfterSaleRefresh stickyEvent = EventBus.getDefault().removeStickyEvent(AMEvent.AfterSaleRefresh.class);
        if (stickyEvent != null) {
            reloadOrder();
        }
    }

    /**
     * Without a thread mode, EventBus calls this on the posting thread. The sticky event is not
     * removed here, so each later register in onStart delivers it again and loads the order once
     * more.
     */
    @Subscribe(sticky = true)
    public void onRefetchOrderDataEvent(ReFetchOrderDataEvent event) {
        ToastUtils2.logInfo("dev--onRefetchOrderDataEvent");
        loadOrder();
    }

    /**
     * Resets recommended-product paging before loading. The next page then starts at offset 0 and,
     * with loadingMore false, replaces the products already held instead of appending.
     */
    private void reloadOrder() {
        productCount = 0;
        loadingMore = false;
        noMoreProducts = false;
        loadOrder();
    }

}
