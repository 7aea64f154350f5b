/*
 * Acts as the process-wide application object and singleton. It owns one shared OkHttp client with
 * four Retrofit instances, plus per-interface caches of their service proxies. It also runs the IM
 * session and its message notifications, opens and closes the visitor browse record, and holds
 * app-wide state: location, zone, config objects and UI listeners. attachBaseContext publishes the
 * instance and onCreate builds the network stack. Callers must invoke initLifecycleCallbacks,
 * loadVisitorId and initIm themselves. Incoming IM messages flow through messageHandler into
 * preferences, the registered listeners and a single reusable notification. The visit record is
 * closed when the last tracked activity is destroyed or when the app stays in the background.
 */
package com.ixdelin.mobile.module.common;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.amap.api.maps.model.LatLng;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.maxleap.MLInstallation;
import com.maxleap.im.DataHandler;
import com.maxleap.im.IMSocketService;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.Message;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ActivityTracker;
import com.ixdelin.mobile.module.common.utils.AppConfig;
import com.ixdelin.mobile.module.common.utils.ChannelNameProvider;
import com.ixdelin.mobile.module.common.utils.ChatPreferences;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.HttpLogInterceptor;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.RequestRecorder;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.json.DoubleAdapter;
import com.ixdelin.mobile.module.common.json.IntegerAdapter;
import com.ixdelin.mobile.module.common.json.ListDeserializer;
import com.ixdelin.mobile.module.common.json.LongAdapter;
import com.ixdelin.mobile.module.common.models.CachedProduct;
import com.ixdelin.mobile.module.common.models.HPVisualConfig;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.SupportProduct;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Extends the multidex application and observes the process lifecycle, so onAppBackgrounded and
 * onAppForegrounded receive ON_STOP and ON_START once initLifecycleCallbacks registers it.
 */
public class CommonLibApp extends androidx.multidex.MultiDexApplication implements LifecycleObserver {
    /**
     * Assigned in attachBaseContext, which Android calls before onCreate, so getInstance already
     * works during onCreate; before that it is null.
     */
    private static CommonLibApp instance;
    /**
     * Bound to the main looper so work from OkHttp threads (the 401 handling) and the delayed
     * background check runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built lazily by getGson; initNetwork calls getGson four times, so the first of those calls
     * creates it and the rest reuse it.
     */
    private volatile Gson gson;
    private OkHttpClient okHttpClient;
    private Retrofit api;
    private Retrofit cloud;
    private Retrofit rx;
    private Retrofit cms;
    /**
     * Each map holds one proxy per service interface for its Retrofit instance; entries are added
     * on first request and never removed.
     */
    private final HashMap<Class, Object> services = new HashMap<>();
    private final HashMap<Class, Object> cloudServices = new HashMap<>();
    private final HashMap<Class, Object> rxServices = new HashMap<>();
    private final HashMap<Class, Object> cmsServices = new HashMap<>();
    /**
     * Created on the first registerListener call; keyed by string, so registering again under the
     * same key replaces the earlier listener.
     */
    private Map<String, StateListener> listeners;
    /**
     * Told true when a stranger message arrives and false by notifyHomeInactive; only one can be
     * set at a time.
     */
    private StateListener homeListener;
    private StateListener secondaryListener;
    /**
     * Reset to false after a fresh IM init, set true on login success and back to false on logout
     * success; initIm skips login while it is true.
     */
    private boolean imLoggedIn;
    private View overlayView;
    private ChangeListener changeListener;
    /**
     * Starts at (0, 0); getLatLng treats a latitude of exactly 0 as "not loaded yet" and reloads
     * from preferences.
     */
    private LatLng latLng = new LatLng(0, 0);
    /**
     * getZoneIdOrFallback prefers zoneId and uses fallbackZoneId only when zoneId is null or
     * empty.
     */
    private String zoneId, fallbackZoneId;
    private String regionCode;
    private SupportProduct supportProduct;
    private HPVisualConfig hpVisualConfig;
    private HPVisualConfigBBC hpVisualConfigBBC;
    /**
     * Pre-incremented for every notification shown and passed as its badge number, so the first
     * shows 1. Nothing in this class resets it, and cancelMessageNotification leaves it as is.
     */
    public int notificationCount;
    private boolean allowNotifications;
    private boolean isFirstLaunch;
    private boolean splashShown;
    private boolean needsRelogin;
    private String installationId;

    public void setNeedsRelogin(boolean needsRelogin) {
        this.needsRelogin = needsRelogin;
    }

    public boolean isAllowNotifications() {
        return allowNotifications;
    }

    public void setAllowNotifications(boolean allowNotifications) {
        this.allowNotifications = allowNotifications;
    }

    /**
     * Fetches the id from the installation object and caches it in a field. While that returns
     * null or empty, every call asks again, because the cache only holds once non-empty.
     */
    public String getInstallationId() {
        if (TextUtils.isEmpty(installationId)) {
            installationId = MLInstallation.getCurrentInstallation().getInstallationId();
        }
        return installationId;
    }

    /**
     * Plain flags set by callers through their setters; separate from inBackground, which the
     * lifecycle observer maintains.
     */
    private boolean inForeground;
    private boolean appVisible;

    public boolean isAppVisible() {
        return appVisible;
    }

    public void setAppVisible(boolean appVisible) {
        this.appVisible = appVisible;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    static {
        // Registered in a static block so the defaults exist when the class loads, before any
        // SmartRefreshLayout is inflated. The creators then apply to every layout that sets no
        // header or footer of its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The first colour id is the layout's primary background and the second is its
                // accent; the MaterialHeader spinner cycles through the three colours given below.
                layout.setPrimaryColorsId(CommonResources.ColorRes.bg_main, CommonResources.ColorRes.r_color_major);
                return new com.scwang.smartrefresh.header.MaterialHeader(context).setColorSchemeResources(new int[]{CommonResources.ColorRes.orange, CommonResources.ColorRes.green, CommonResources.ColorRes.blue
                });
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Lets the footer stay visible and follow the content once no more data is
                // reported, rather than hiding.
                layout.setEnableFooterFollowWhenNoMoreData(true);
                // The label fields are static, so each footer creation rewrites them for every
                // ClassicsFooter from the resources of the context passed in.
                com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_NOTHING = context.getString(CommonResources.StringRes.all_already_reach_bottom);
                com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_LOADING = context.getString(CommonResources.StringRes.loading_more_ing);
                return new com.scwang.smartrefresh.layout.footer.ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    public Handler getHandler() {
        return mainHandler;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Published before onCreate so code reached during startup, including onCreate's
        // initNetwork, can call getInstance.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in onCreate so the Retrofit instances exist before anything asks for a
        // service.
        initNetwork();
        ToastUtils2.info("CommonLibApp Application 初始化");
        // Points Glide's view targets at a dedicated tag id, leaving the plain View.setTag slot
        // free for app code.
        com.bumptech.glide.request.target.ViewTarget.setTagId(CommonResources.IdResources.tag_glide);
    }

    /**
     * Opens a visit record and stores the "id" field of the response body in visitorId. optLong
     * yields 0 when the field is missing, and 0 makes both end paths skip. On parse or IO errors,
     * or onFail, visitorId keeps its previous value.
     */
    public void loadVisitorId() {
        CommonApiManager.getInstance().startVisitorBrowse(1, getResources().getString(CommonResources.StringRes.app_id),  getInstallationId(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                ResponseBody responseBody = (ResponseBody) result;
                if (responseBody != null) {
                    try {
                        // bytes() reads and consumes the whole body, so it can be read only once
                        // here.
                        JSONObject object = new JSONObject(new String(responseBody.bytes()));
                        visitorId = object.optLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }

    /**
     * Sets appVisible, adds this object as a process lifecycle observer and registers activity
     * callbacks that mirror created-but-not-destroyed activities into ActivityTracker. The
     * visit-record logic depends on that list.
     */
    public void initLifecycleCallbacks() {
        setAppVisible(true);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Adding on create and removing on destroy keeps the tracker's list equal to the
                // live activities of this process.
                ActivityTracker.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ToastUtils2.info("初始化 ： 页面浏览记录");
                // the last remaining activity is going away: close the visit record
                if (ActivityTracker.getInstance().getActivities().size() == 1) {
                    // visitorId of 0 means loadVisitorId never stored an id, so there is no record
                    // to close.
                    if (visitorId != 0) {
                        CommonApiManager.getInstance().endVisitorBrowse(visitorId, new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ResponseBody responseBody = (ResponseBody) result;
                                DebugLog.log("endVisitorBrowse onSuccess ");
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                DebugLog.log("endVisitorBrowse onFail ");
                            }
                        });
                    }

                }
                // Removal comes after the size check; in the other order the last activity would
                // see 0 and the visit would never close here.
                ActivityTracker.getInstance().removeActivity(activity);
            }
        });
    }



    /**
     * Returns null if called before attachBaseContext has run.
     */
    public static CommonLibApp getInstance() {
        return instance;
    }

    public void onVoucherPageDestroyed() {
        ChatPreferences.setVoucherPageActive(this, false);
    }

    /**
     * Builds one OkHttpClient and shares it across four Retrofit instances. api and rx use
     * getBaseUrl, read only once here, so a later change to the custom API URL needs this to run
     * again. cms uses AppConfig.baseUrl and ignores the custom URL. cloud has a fixed host. Only
     * rx adds the RxJava2 call adapter, so only its services can return RxJava types.
     */
    private void initNetwork() {
        HttpLogInterceptor loggingInterceptor = null;
        // Full-body HTTP logging only when the environment value is 200 or 300, or debug mode is
        // on; otherwise no logging interceptor is added.
        if (AppConfig.environment == 200 || AppConfig.environment == 300 || AppConfig.debugMode) {
            loggingInterceptor = new HttpLogInterceptor();
            loggingInterceptor.setLevel(HttpLogInterceptor.Level.BODY);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (loggingInterceptor != null) {
            builder.addInterceptor(loggingInterceptor);
        }
        // Responses are cached in a 10 MB directory under the app cache dir. Connect, read and
        // write each time out after 60 seconds, and connection failures are retried.
        okHttpClient = builder
                .cache(new Cache(new File(this.getCacheDir(), "HttpResponseCache"), 1024 * 1024 * 10)) // 10MB
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(new Interceptor() {
                    // As a network interceptor it runs for requests that reach the network, so
                    // every such request carries the app id, API key, fixed User-Agent and current
                    // session token.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        HttpUrl oldUrl = chain.request().url();
                        HttpUrl newUrl = oldUrl.newBuilder().build();
                        // removeHeader runs before addHeader so exactly one User-Agent goes out.
                        // The session token is read per request, so a new login applies to the
                        // very next call.
                        Request request = chain.request().newBuilder().url(newUrl).removeHeader("User-Agent").addHeader("X-ML-AppId", CommonLibApp.this.getString(CommonResources.StringRes.app_id)).addHeader("X-ML-APIKey", CommonLibApp.this.getString(CommonResources.StringRes.rest_api_key)).addHeader("User-Agent", "android appmaker-v1.0").addHeader("X-ML-Session-Token", UserManager.getInstance().getSessionToken(CommonLibApp.this.getApplicationContext())).build();
                        Response response = chain.proceed(request);
                        if (AppConfig.environment == 200 || AppConfig.environment == 300 || AppConfig.debugMode) {
                            // Each sent request is recorded under the same environment and debug
                            // condition as the logging interceptor.
                            new RequestRecorder().record(request);
                        }
                        if (response.code() == 401) {//token过期
                            try {
                                // peekBody copies the body into a buffer, so the response returned
                                // below can still be read by Retrofit; Long.MAX_VALUE lets it
                                // buffer the whole body.
                                JSONObject object = new JSONObject(new String(response.peekBody(Long.MAX_VALUE).bytes()));
                                // Only 401 bodies with errorCode 90100 or 90101 clear the session.
                                // Any other 401 falls through and is returned unchanged, and a
                                // body that is not JSON lands in the catch and is returned as
                                // well.
                                if (object.has("errorCode")
                                        && (object.getInt("errorCode") == 90100 || object.getInt("errorCode") == 90101)) {
                                    ToastUtils2.debug("===========================session error===========" + object.getInt("errorCode"));
                                    UserManager.getInstance().clearSession(CommonLibApp.this);

                                    // The toast and the login screen need the main thread, while
                                    // this interceptor runs on an OkHttp worker thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils2.show(CommonLibApp.this.getApplicationContext(), CommonResources.StringRes.account_expired);
                                            // The login screen opens only when the must_login
                                            // integer resource is 1; otherwise the user only sees
                                            // the expired-account toast.
                                            if (getResources().getInteger(CommonResources.IntegerRes.must_login) == 1) {
                                                LoginNavigator.openLogin(CommonLibApp.this);
                                            }
                                        }
                                    });
                                    return response;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return response;
                            }
                        }
                        return response;
                    }
                }).build();

        // Every instance uses the same customised Gson, so the numeric and List adapters apply to
        // all four sets of services.
        api = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();

        cloud = new Retrofit.Builder()
                .baseUrl("https://cloud.example/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();

        rx = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        cms = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();
    }

    /**
     * Registers the numeric adapters for both boxed and primitive int, double and long, since Gson
     * looks up adapters by exact type. It also registers ListDeserializer for List fields.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerAdapter())
                    .registerTypeAdapter(int.class, new IntegerAdapter())
                    .registerTypeAdapter(Double.class, new DoubleAdapter())
                    .registerTypeAdapter(double.class, new DoubleAdapter())
                    .registerTypeAdapter(Long.class, new LongAdapter())
                    .registerTypeAdapter(long.class, new LongAdapter())
                    .registerTypeAdapter(List.class, new ListDeserializer()).create();
        }
        return gson;
    }

    /**
     * Reads "apiUrl" from the "custom" preferences. A non-empty value without a trailing slash is
     * passed through ImageUrlUtils.formatUrl and gets "/" appended, because Retrofit requires base
     * URLs ending in "/". A value already ending in "/" is used as stored. An empty value falls
     * back to AppConfig.baseUrl.
     */
    public String getBaseUrl() {
        String subApiUrl = PrefUtil.getString(this, "custom", "apiUrl", "");
        if (!TextUtils.isEmpty(subApiUrl) && !subApiUrl.endsWith("/")) {
            subApiUrl = ImageUrlUtils.formatUrl(subApiUrl).concat("/");
        }
        return TextUtils.isEmpty(subApiUrl) ? AppConfig.baseUrl : subApiUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T getApiService(Class<T> cls) {
        if (!services.containsKey(cls)) {
            services.put(cls, api.create(cls));
        }
        return (T) services.get(cls);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCloudService(Class<T> cls) {
        if (!cloudServices.containsKey(cls)) {
            cloudServices.put(cls, cloud.create(cls));
        }
        return (T) cloudServices.get(cls);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCmsService(Class<T> cls) {
        if (!cmsServices.containsKey(cls)) {
            cmsServices.put(cls, cms.create(cls));
        }
        return (T) cmsServices.get(cls);
    }

    @SuppressWarnings("unchecked")
    public <T> T getRxService(Class<T> cls) {
        if (!rxServices.containsKey(cls)) {
            rxServices.put(cls, rx.create(cls));
        }
        return (T) rxServices.get(cls);
    }

    /**
     * Runs only if at least one of the four module flags is enabled and a user id is stored.
     * MLParrot is initialised once with the app id, API key, user, installation id and unlimited
     * reconnection attempts. Login is attempted only while imLoggedIn is false, so repeated calls
     * after success do nothing, and a failed login leaves the flag false for the next call to
     * retry.
     */
    public void initIm() {

        int im = getResources().getInteger(CommonResources.IntegerRes.im);
        int support = getResources().getInteger(CommonResources.IntegerRes.support);
        int live = getResources().getInteger(CommonResources.IntegerRes.live);
        int business = getResources().getInteger(CommonResources.IntegerRes.business);

        String userId = UserManager.getInstance().getUserId(this);
        // values below 1001 mean the module is enabled
        if ((im < 1001 || support < 1001 || business < 1001 || live < 1001) && !TextUtils.isEmpty(userId)) {
            if (!MLParrot.getInstance().isInited()) {
                IMSocketService.Options opt = MLParrot.getInstance().getBaseOptions();
                opt.app(CommonLibApp.this.getString(CommonResources.StringRes.app_id)).key(CommonLibApp.this.getString(CommonResources.StringRes.rest_api_key)).client(userId).install(CommonLibApp.this.getInstallationId()).enableReconnection(Integer.MAX_VALUE);
                MLParrot.getInstance().initWithCustomOptions(opt);
                // A fresh init means any earlier login is gone, so the flag is cleared to force
                // the login below.
                imLoggedIn = false;
            }
            if (!imLoggedIn) {
                MLParrot.getInstance().login(new DataHandler<String>() {
                    @Override
                    public void onSuccess(String s) {
                        ToastUtils2.debug("IM login() success id: " + s);
                        // The handler is attached only after a successful login, before the flag
                        // is set.
                        CommonLibApp.this.addMessageListener();
                        imLoggedIn = true;
                    }

                    @Override
                    public void onError(ParrotException e) {
                        ToastUtils2.debug("IM login() fail");
                        e.printStackTrace();

                    }
                });
            }
        }
    }

    /**
     * Ignores room messages. For friend or group messages it sets the new-chat flag, saves a time
     * per user or group id and notifies every registered listener with true. For stranger messages
     * it sets the stranger flag, saves the time and notifies only homeListener. Every non-room
     * message triggers changeListener and then a notification.
     */
    private SimpleDataHandler<Message> messageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(Message message) {
            handleMessage(message);
        }

        public void handleMessage(final Message message) {
            ToastUtils2.debug("onMessageListener onSuccess message : " + message);
            if (message.getFrom().fromRoom()) {
                return;
            }
            if (message.getFrom().fromFriend() || message.getFrom().fromGroup()) {
                ChatPreferences.setHasNewChatMessage(getApplicationContext(), true);

                if (message.getFrom().fromFriend()) {
                    // The saved time is the message timestamp minus 1000; for example ts 5000
                    // stores 4000. Friends are keyed by user id, groups by group id.
                    ChatPreferences.saveMessageTime(getApplicationContext(), message.getFrom().getId(), message.getTs() - 1000);
                } else {
                    ChatPreferences.saveMessageTime(getApplicationContext(), message.getFrom().getGid(), message.getTs() - 1000);
                }

                notifyListeners(true);

            } else if (message.getFrom().fromStranger()) {
                ChatPreferences.setHasNewStrangerMessage(getApplicationContext(), true);
                ChatPreferences.saveMessageTime(getApplicationContext(), message.getFrom().getId(), message.getTs() - 1000);
                if (homeListener != null) {
                    homeListener.onStateChanged(true);
                }
            }

            if (changeListener != null) {
                changeListener.onChanged();
            }

            String userId = UserManager.getInstance().getUserId(getApplicationContext());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", message.getFrom().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Stranger messages use the bracketed server-message label as sender name. Others
            // first look the sender up by id and use the first result's nickName.
            if (message.getFrom() != null && message.getFrom().fromStranger()) {
                showMessageNotification(message, "[" + getResources().getString(CommonResources.StringRes.server_message) + "]");
            } else {
                CommonApiManager.getInstance().searchMembers(userId, jsonObject.toString(), 0, 1, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ResponseBody responseBody = (ResponseBody) result;
                        String nickName = "";
                        try {
                            JSONObject object = new JSONObject(new String(responseBody.bytes()));
                            // Any failure in the parse chain leaves nickName as "" and the
                            // notification is still shown, with an empty name before the
                            // separator.
                            nickName = object.optJSONArray("results").optJSONObject(0).optString("nickName");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showMessageNotification(message, nickName);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        ToastUtils2.debug("throwable : " + throwable.getMessage());
                    }
                });
            }
        }
    };

    /**
     * Registers the same handler instance that removeMessageListener unregisters, so the pair
     * stays matched.
     */
    public void addMessageListener() {
        MLParrot.getInstance().onMessage(messageHandler);
    }

    public void removeMessageListener() {
        MLParrot.getInstance().offMessage(messageHandler);
    }


    /**
     * Logs out asynchronously and then destroys the client without waiting for the result;
     * imLoggedIn is cleared only if the logout callback reports success. The next initIm resets
     * the flag itself if it re-initialises.
     */
    public void logoutIm() {
        MLParrot.getInstance().logOut(getInstallationId(), new DataHandler<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ToastUtils2.debug("MLParrot logOut!!!");
                imLoggedIn = false;
            }

            @Override
            public void onError(ParrotException pe) {

            }
        });
        MLParrot.getInstance().destroy();
    }

    /**
     * Builds "name：text" from the message. Media types 1 to 4 and 5 or 6 replace the text with a
     * localized label for picture, audio, video, file or product. For any other type a body
     * starting with "redpacket" gets the red-packet label. For example, media 2 gives the sender
     * name, "：" and the audio label.
     */
    public void showMessageNotification(final Message message, String userName) {
        // Every message uses this one id, so each new notification replaces the previous one, and
        // cancelMessageNotification clears it with the same id.
        int code = 1234;

        String msg = message.getContent().getBody();

        String content = userName + "：" + msg;

        int media = message.getContent().getMedia();
        if (media == 1) {
            content = userName + "：" + getString(CommonResources.StringRes.mim_activity_notification_pic);
        } else if (media == 2) {
            content = userName + "：" + getString(CommonResources.StringRes.mim_activity_notification_audio);
        } else if (media == 3) {
            content = userName + "：" + getString(CommonResources.StringRes.mim_activity_notification_video);
        } else if (media == 4) {
            content = userName + "：" + getString(CommonResources.StringRes.mim_activity_notification_file);
        } else if (media == 5 || media == 6) {
            content = userName + "：" + getString(CommonResources.StringRes.mim_activity_notification_product);
        } else {
            if (!TextUtils.isEmpty(msg) && msg.startsWith("redpacket")) {
                content = userName + "：" + getString(CommonResources.StringRes.mim_activity_notification_red_packet);
            }
        }

        try {
            // The chat screen is resolved by class name at runtime: the support screen for
            // strangers, the IM screen otherwise. If that class is not in the build,
            // ClassNotFoundException is caught and nothing is shown.
            Class activity = null;
            if (message.getFrom() != null && message.getFrom().fromStranger()) {
                activity = Class.forName("com.ixdelin.mobile.module.support.activities.ChatActivity");
            } else {
                activity = Class.forName("com.ixdelin.mobile.module.im.activities.ChatActivity");
            }
            Intent intent = new Intent(this, activity);
            intent.putExtra("group_id", message.getFrom().getGid());
            intent.putExtra("user_id", message.getFrom().getId());
            // Messages whose remark starts with "mallId" open the chat with isMall set to true.
            if (message.getRemark() != null && message.getRemark().startsWith("mallId")) {
                intent.putExtra("isMall", true);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so tapping the notification opens the most recent sender's chat.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Notification notifyGo = null;
            // From Android O a notification must name a channel. The channel is created each time
            // with id package name plus "12". Recreating an existing channel id leaves its
            // user-visible importance unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String text = String.format(Locale.getDefault(), "%s: %s", getString(CommonResources.StringRes.new_messge), content);
                String id = getPackageName() + "12";
                String channelName = ChannelNameProvider.getChannelName(this);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // 设置通知的优先级：最高
                android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);

                android.app.Notification.Builder builder = new Notification.Builder(this)
                        .setSmallIcon(CommonResources.DrawableRes.ic_notification)
                        .setChannelId(id)
                        .setContentTitle(getString(CommonResources.StringRes.new_messge))
                        .setContentText(content)
                        .setTicker(text)
                        .setStyle(new Notification.BigTextStyle().bigText(content))
                        .setDefaults(Notification.DEFAULT_ALL);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                // Pre-increment makes the badge start at 1 and grow with each message shown this
                // process.
                builder.setNumber(++notificationCount);
                builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                notifyGo = builder.build();
            } else {
                // Below O no channel exists, so the compat builder is used without a channel id.
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this)
                        .setContentTitle((CharSequence) getString(CommonResources.StringRes.new_messge))
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(content))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(CommonResources.DrawableRes.ic_notification)
                        .setAutoCancel(true)
                        .setNumber(++notificationCount);
                builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                notifyGo = builder.build();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(code, notifyGo);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public void cancelMessageNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Same fixed id as showMessageNotification, so this removes whichever chat notification is
        // currently shown.
        notificationManager.cancel(1234);
    }

    /**
     * Receives true when new messages arrive and false when a caller marks them seen.
     */
    public interface StateListener {
        void onStateChanged(boolean active);
    }

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Called on the process-wide ON_STOP, which the lifecycle library sends after the last
     * activity stops. The visit is ended only when the "first_times_into_app" preference is true.
     * A 3000 ms delay gives the app time to come back first.
     */
    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        DebugLog.log("222222222222");
        inBackground = true;
        if (PrefUtil.getBoolean(this, "", "first_times_into_app", false)) {
            // end the visit only if the app is still in the background after the delay
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If onAppForegrounded cleared the flag within the delay, the visit continues;
                    // for example, stopping and restarting 2 seconds later makes this check
                    // return.
                    if (!inBackground) {
                        return;
                    }
                    // visitorId is not reset after ending, so each later long background stay
                    // sends another end request for the same record.
                    if (visitorId != 0) {
                        CommonApiManager.getInstance().endVisitorBrowse(visitorId, new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ResponseBody responseBody = (ResponseBody) result;
                                DebugLog.log("endVisitorBrowse onSuccess ");
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                DebugLog.log("endVisitorBrowse onFail ");
                            }
                        });
                    }
                }
            }, 3000);
        }
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        DebugLog.onForeground();
        // Clearing the flag makes any pending delayed check return early.
        inBackground = false;
    }

    /**
     * Volatile because the lifecycle callbacks write it and the delayed runnable reads it later.
     */
    public volatile boolean inBackground = false;
    private boolean unused = false;

    public void setHomeListener(StateListener homeListener) {
        this.homeListener = homeListener;
    }

    public void notifyHomeInactive() {
        if (homeListener != null) {
            homeListener.onStateChanged(false);
        }
    }

    /**
     * The map is created even when the key is empty or the listener is null; such calls register
     * nothing.
     */
    public void registerListener(String key, StateListener listener) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        if (!TextUtils.isEmpty(key) && listener != null) {
            listeners.put(key, listener);
        }
    }

    /**
     * Calls each registered listener in the map's iteration order; with none registered it does
     * nothing.
     */
    private void notifyListeners(boolean active) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, StateListener> entry : listeners.entrySet()) {
                entry.getValue().onStateChanged(active);
            }
        }
    }

    public void notifyListenersInactive() {
        notifyListeners(false);
    }


    public void setSecondaryListener(StateListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }


    public void notifySecondaryActive() {
        if (secondaryListener != null) {
            secondaryListener.onStateChanged(true);
        }
    }

    public void notifySecondaryInactive() {
        if (secondaryListener != null) {
            secondaryListener.onStateChanged(false);
        }
    }

    public View getOverlayView() {
        return overlayView;
    }

    public void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }


    /**
     * Reloads from the "latlng" preferences whenever the cached latitude is exactly 0. The stored
     * defaults are "0", so a device with no saved fix returns (0, 0) and re-reads preferences on
     * every call. A non-numeric stored string would make Double.valueOf throw.
     */
    public LatLng getLatLng() {
        if (latLng.latitude == 0) {
            String lat = PrefUtil.getString(this, "latlng", "lat", "0");
            String lng = PrefUtil.getString(this, "latlng", "lng", "0");
            latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        }
        return latLng;
    }

    /**
     * Same result as getLatLng, including the reload when latitude is 0.
     */
    public LatLng getLocation() {
        return getLatLng();
    }

    /** The city of the last location fix, kept with its coordinates; "" before any. */
    public String getCityName() {
        return PrefUtil.getString(this, "latlng", "city", "");
    }

    /**
     * Updates the cached value and persists both coordinates as strings so getLatLng can restore
     * them after a restart; the city is not written here.
     */
    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
        DebugLog.log("latlng" + latLng.toString());
        PrefUtil.putString(this, "latlng", "lat", String.valueOf(latLng.latitude));
        PrefUtil.putString(this, "latlng", "lng", String.valueOf(latLng.longitude));
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setFallbackZoneId(String zoneId) {
        this.fallbackZoneId = zoneId;
    }

    public String getZoneId() {
        // Null and empty both come back as "".
        if (!TextUtils.isEmpty(zoneId)) {
            return zoneId;
        } else {
            return "";
        }
    }

    /**
     * Both this and getMallId delegate to getZoneIdOrFallback, so they always return the same
     * value.
     */
    public String getZoneCodeId() {
        return getZoneIdOrFallback();
    }

    public String getMallId() {
        return getZoneIdOrFallback();
    }

    /**
     * When the zoneSupport resource is false it returns "" whatever ids are set. Otherwise it
     * returns zoneId if non-empty, then fallbackZoneId, then "". For example, zoneId "" and
     * fallback "7" give "7".
     */
    public String getZoneIdOrFallback() {
        boolean zoneSupport = getResources().getBoolean(CommonResources.BoolRes.zoneSupport);
        if (!zoneSupport) {
            return "";
        }

        if (!TextUtils.isEmpty(zoneId)) {
            return zoneId;
        } else if (!TextUtils.isEmpty(fallbackZoneId)) {
            return fallbackZoneId;
        } else {
            return "";
        }
    }

    public SupportProduct getSupportProduct() {
        return supportProduct;
    }

    public void setSupportProduct(SupportProduct supportProduct) {
        this.supportProduct = supportProduct;
    }

    public HPVisualConfig getHpVisualConfig() {
        return hpVisualConfig;
    }

    public void setHpVisualConfigBBC(HPVisualConfigBBC hpVisualConfigBBC) {
        this.hpVisualConfigBBC = hpVisualConfigBBC;
    }

    public HPVisualConfigBBC getHpVisualConfigBBC() {
        return hpVisualConfigBBC;
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        isFirstLaunch = firstLaunch;
    }

    public boolean isSplashShown() {
        return splashShown;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    private ArrayList<CachedProduct> cachedProducts = new ArrayList<>();

    /**
     * Stays 0 until loadVisitorId stores an id; public, so other code may also write it directly.
     */
    public long visitorId; // 返回的访问记录的 id

    /**
     * The id of this device's visit record, as the browse log requests send it.
     */
    public String getVisitorId() {
        // Gives "0" before any visit record has been loaded.
        return String.valueOf(visitorId);
    }
    public List<Integer> selectedIds;

    /**
     * These constants are public static but not final, so any code can reassign them.
     * STATUS_DEFAULT has the same value as STATUS_PRIMARY.
     */
    public static int MODE_PRIMARY = 1;
    public static int MODE_SECONDARY = 2;
    public static int STATUS_PRIMARY = 1;
    public static int STATUS_SECONDARY = 2;
    public static int STATUS_DEFAULT = 1;
}
