/*
 * Application class that sets up shared networking, global pull-to-refresh defaults and chat
 * message notifications. onCreate builds one OkHttpClient and wraps it in three Retrofit
 * instances. The client's network interceptor adds auth headers to each request and logs the user
 * out on certain 401 session errors. Incoming chat messages reach messageHandler, which records
 * unread state and last chat times in ChatPreferences, calls listeners, and posts a notification
 * naming the sender. Lifecycle callbacks keep inForeground current, and a delayed task reads it to
 * decide whether to end the visitor browse record.
 */
package com.ixdelin.mobile.module.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.amap.api.maps.model.LatLng;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.Message;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.CachedProduct;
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
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CommonLibGooglePlayApp extends androidx.multidex.MultiDexApplication implements LifecycleObserver {
    static {
        // Runs once when the class loads. Every SmartRefreshLayout created afterwards gets this
        // header and footer unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //全局设置
                layout.setPrimaryColorsId(CommonResources.ColorRes.bg_main, CommonResources.ColorRes.r_color_major);
                // Sets the layout's primary colors and the spinner's three-color cycle for every
                // default header.
                return new com.scwang.smartrefresh.header.MaterialHeader(context).setColorSchemeResources(new int[]{CommonResources.ColorRes.orange, CommonResources.ColorRes.green, CommonResources.ColorRes.blue});
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //全局设置
                layout.setEnableFooterFollowWhenNoMoreData(true);
                // These assignments write static footer texts that all ClassicsFooter instances
                // share. They are repeated on each footer creation using the current context's
                // strings.
                com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_NOTHING = context.getString(CommonResources.StringRes.all_already_reach_bottom);
                com.scwang.smartrefresh.layout.footer.ClassicsFooter.REFRESH_FOOTER_LOADING = context.getString(CommonResources.StringRes.loading_more_ing);
                return new com.scwang.smartrefresh.layout.footer.ClassicsFooter(context).setDrawableSize(20.0F);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, before onCreate, so the static instance already exists while the rest of
        // startup runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Networking is built first in onCreate. The Retrofit fields stay null until this returns.
        initNetwork();
        // Glide stores its request on views under this tag id instead of the plain view tag, which
        // leaves setTag free for other uses.
        com.bumptech.glide.request.target.ViewTarget.setTagId(CommonResources.IdResources.tag_glide);
    }

    private void initNetwork() {
        com.ixdelin.mobile.module.common.utils.HttpLogInterceptor logging = null;
        // Bodies are logged only when environment is 200 or 300 or debugMode is set. Otherwise no
        // logging interceptor is added.
        if (AppConfig.environment == 200 || AppConfig.environment == 300 || AppConfig.debugMode) {
            logging = new com.ixdelin.mobile.module.common.utils.HttpLogInterceptor();
            logging.setLevel(HttpLogInterceptor.LogLevel.BODY);
        }
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        if (logging != null) {
            httpClientBuilder.addInterceptor(logging);
        }
        // The response cache sits under the app cache dir with a cap of 1024*1024*10 = 10,485,760
        // bytes. All three timeouts are 60 seconds.
        httpClient = httpClientBuilder
                .cache(new Cache(new File(this.getCacheDir(), "HttpResponseCache"), 1024 * 1024 * 10))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        HttpUrl url = chain.request().url().newBuilder().build();
                        // As a network interceptor this runs on every request actually sent over
                        // the network, redirect follow-ups included. User-Agent is removed before
                        // it is added so only one value remains. The session token is read fresh
                        // each time.
                        Request request = chain.request().newBuilder()
                        .url(url)
                        .removeHeader("User-Agent")
                        .addHeader("X-ML-AppId", CommonLibGooglePlayApp.this.getString(CommonResources.StringRes.app_id))
                        .addHeader("X-ML-APIKey", CommonLibGooglePlayApp.this.getString(CommonResources.StringRes.rest_api_key))
                          .addHeader("User-Agent", "android appmaker-v1.0")
                        .addHeader("X-ML-Session-Token", UserManager.getInstance().getSessionToken(getApplicationContext()))
                        .build();
                        okhttp3.Response response = chain.proceed(request);
                        // Recording uses the same condition as the logging interceptor.
                        if(AppConfig.environment == 200 || AppConfig.environment == 300 || AppConfig.debugMode) {
                            new RequestRecorder().record(request);
                        }
                        if (response.code() ==  401) {
                            try {
                                // peekBody copies the body without consuming it, so the caller can
                                // still read the response. Long.MAX_VALUE puts no size limit on
                                // the copy.
                                JSONObject errorBody = new JSONObject(new String(response.peekBody(Long.MAX_VALUE).bytes()));
                                // Only errorCode 90100 or 90101 triggers logout. Any other 401
                                // body falls through and the response is returned unchanged.
                                if(errorBody.has("errorCode") && (errorBody.getInt("errorCode") == 90100 || errorBody.getInt("errorCode") == 90101)){
                                    ToastUtils2.log("===========================session error==========="+errorBody.getInt("errorCode"));
                                    UserManager.getInstance().logout(CommonLibGooglePlayApp.this);
                                    // Interceptors run on OkHttp worker threads, so the toast and
                                    // navigation are posted to the main looper. Navigation to
                                    // login happens only when the must_login integer resource is
                                    // 1.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils2.showToast(getApplicationContext(), CommonResources.StringRes.account_expired);
                                            if(CommonLibGooglePlayApp.this.getResources().getInteger(CommonResources.IntegerRes.must_login) == 1){
                                                LoginNavigator.navigateToLogin(CommonLibGooglePlayApp.this);
                                            }
                                        }
                                    });
                                    return response;
                                }
                            } catch (Exception e){
                                // A 401 whose body is not a JSON object ends here, and the
                                // response is still returned to the caller.
                                e.printStackTrace();
                                return response;
                            }
                        }
                        return response;
                    }
                })
                .build();

        // getBaseUrl is read only here, so a changed apiUrl preference applies only once these are
        // rebuilt. Retrofit requires a base URL ending in '/', which getBaseUrl provides.
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(getGson()))//json解析类型
                .build();
        // Same client and converter as retrofit, plus the RxJava2 call adapter so service methods
        // can return RxJava types.
        retrofitWithCallAdapter = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(getGson()))//json解析类型
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Always uses AppConfig.defaultBaseUrl and ignores the custom apiUrl preference.
        resourceRetrofit = new Retrofit.Builder().baseUrl(AppConfig.defaultBaseUrl).client(httpClient).addConverterFactory(GsonConverterFactory.create(getGson())).build();
    }

    private Retrofit retrofit;
    private Retrofit retrofitWithCallAdapter;
    private Retrofit resourceRetrofit;
    /**
     * Returns the gson field when it is set. Otherwise it builds a Gson with the project's
     * Integer, Double, Long and List adapters, registered for both boxed and primitive number
     * types.
     */
    public Gson getGson() {
        Gson gson = this.gson;
        if (gson == null) return new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                .registerTypeAdapter(int.class, new IntegerAdapter())
                .registerTypeAdapter(Double.class, new DoubleAdapter())
                .registerTypeAdapter(double.class, new DoubleAdapter())
                .registerTypeAdapter(Long.class, new LongAdapter())
                .registerTypeAdapter(long.class, new LongAdapter())
                .registerTypeAdapter(List.class, new ListDeserializer())
                .create();
        else return gson;
    }

    private OkHttpClient httpClient;
    private volatile Gson gson;
    public String getBaseUrl() {
        // Reads apiUrl from the "custom" preferences, with an empty string as the default.
        String baseUrl = PrefUtil.getPrefString(this, "custom", "apiUrl", "");
        // Example: a saved value without a trailing slash goes through ImageUrlUtils.normalizeUrl
        // and gets '/' appended. A value already ending in '/' is used as-is, without normalizing.
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl = ImageUrlUtils.normalizeUrl(baseUrl) + "/";
        }
        // An empty value means no custom URL was saved, so the default base URL is used.
        return TextUtils.isEmpty(baseUrl) ? AppConfig.defaultBaseUrl : baseUrl;
    }


    //---------------///新信息，及未读监听////////////////////////////////////
    private UnreadListener unreadListener;

    /**
     * Told whether chat messages are unread. Friend and group messages reach every listener in
     * listeners, while stranger messages reach only unreadListener.
     */
    public interface UnreadListener {
        void onUnreadChanged(boolean hasUnread);
    }

    /**
     * notifyUnreadListeners calls every value in this map. While it is null, no listener in it is
     * called.
     */
    private Map<String, UnreadListener> listeners;


    public static int channelTypeGroup = 1;
    public static int channelTypeStranger = 2;

    /**
     * Single listener called for each non-room message, after the unread bookkeeping.
     */
    private MessageListener newMessageListener;


    public interface MessageListener {
        void onNewMessage();
    }

    public static int pageTypeFirst = 1;
    public static int pageTypeSecond = 2;
    public static int defaultPageType = pageTypeFirst;

    /**
     * Bound to the main looper, so work posted from network or IM callback threads runs on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private LatLng defaultLocation = new LatLng(0.000000, 0.000000);
    private final HashMap<Class, Object> serviceCache = new HashMap<>();
    private final HashMap<Class, Object> delegateCache = new HashMap<>();

    private final HashMap<Class, Object> holderCache = new HashMap<>();
    /**
     * Incremented for each notification posted and shown as its number. Nothing here resets it.
     */
    public int notificationCount;
    /**
     * Zero means there is no visitor browse record to end; onAppBackgrounded ends only a non-zero
     * id.
     */
    public long visitorBrowseId;

    // ----------------------处理消息通知------------------------------
    private SimpleDataHandler<Message> messageHandler = new SimpleDataHandler<Message>() {
        @Override
        public void onSuccess(Message message) {
            // Delegates to handleMessage, which does all the routing.
            this.handleMessage(message);
        }

        public void handleMessage(final Message message) {
            ToastUtils2.log("onMessageListener onSuccess message : " + message);
            // Room messages return here, before newMessageListener and any notification.
            if (message.getFrom().fromRoom()) {
                // 暂不处理房间消息
                return;
            } else if (message.getFrom().fromFriend() || message.getFrom().fromGroup()) {
                // Sets the general unread flag; stranger messages set a separate flag instead.
                ChatPreferences.setMessageUnread(CommonLibGooglePlayApp.this.getApplicationContext(), true);

                if (message.getFrom().fromFriend()) {
                    // Friend messages key the last chat time by sender id, group messages by group
                    // id. Both store the timestamp minus 1000, e.g. ts 50,000 is stored as 49,000.
                    ChatPreferences.saveLastChatTime(CommonLibGooglePlayApp.this.getApplicationContext(), message.getFrom().getId(), message.getTs() - 1000);
                } else {
                    ChatPreferences.saveLastChatTime(CommonLibGooglePlayApp.this.getApplicationContext(), message.getFrom().getGid(), message.getTs() - 1000);
                }

                CommonLibGooglePlayApp.this.notifyUnreadListeners(true);
            } else if (message.getFrom().fromStranger()) {
                ChatPreferences.setStrangerUnread(CommonLibGooglePlayApp.this.getApplicationContext(), true);
                ChatPreferences.saveLastChatTime(CommonLibGooglePlayApp.this.getApplicationContext(), message.getFrom().getId(), message.getTs() - 1000);

                // Stranger messages notify only the single unreadListener, not the listeners map.
                if (unreadListener != null) {
                    unreadListener.onUnreadChanged(true);
                }
            }
            if (newMessageListener != null) {
                newMessageListener.onNewMessage();
            }
            // Although named accessToken, this holds the user id from getUserId. It is passed as
            // the first argument to searchMembers.
            String accessToken = UserManager.getInstance().getUserId(CommonLibGooglePlayApp.this.getApplicationContext());
            JSONObject jsonObject = new JSONObject();
            try {
                // The body {"id": senderId} is used to look up the sender's nickname for the
                // notification. A JSON error leaves the object empty.
                jsonObject.put("id", message.getFrom().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (message.getFrom() != null && message.getFrom().fromStranger()) {
                // Stranger messages skip the lookup and use the bracketed server_message string as
                // the sender name.
                showMessageNotification(message, "[" + CommonLibGooglePlayApp.this.getResources().getString(CommonResources.StringRes.server_message) + "]");
            } else {
                CommonApiManager.getInstance().searchMembers(accessToken, jsonObject.toString(), 0, 1, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onResponse((ResponseBody) result);
                    }

                    void onResponse(ResponseBody response) {
                        String nickName = "";
                        try {
                            final JSONObject searchResult = new JSONObject(new String(response.bytes()));
                            JSONArray jsonArray = searchResult.optJSONArray("results");

                            // Takes nickName from the first result. A missing or empty results
                            // array throws, the exception is caught below, and nickName stays
                            // empty, so the notification still appears with a blank name.
                            nickName = jsonArray.optJSONObject(0).optString("nickName");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showMessageNotification(message, nickName);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        // When the lookup fails, no notification is shown; the error is only
                        // logged.
                        ToastUtils2.log("throwable : " + throwable.getMessage());
                    }
                });
            }
        }
    };

    /**
     * Builds the text from the sender name and the message, picks the chat screen by sender type,
     * and posts under the fixed id 1234, so each new message replaces the previous notification.
     */
    public void showMessageNotification(Message message, String nickName) {
        String body = message.getContent().getBody();
        String content = nickName + "："+ body;
        // Media codes 1 to 6 replace the body with a localized label; e.g. media 2 gives nickName
        // + "：" + the audio label. Any other code keeps the raw body, unless the body starts with
        // "redpacket".
        switch (message.getContent().getMedia()) {
            case 1:
                content = nickName + "：" + getString(CommonResources.StringRes.mim_activity_notification_pic);
                break;
            case 2:
                content = nickName + "：" + getString(CommonResources.StringRes.mim_activity_notification_audio);
                break;
            case 3:
                content = nickName + "：" + getString(CommonResources.StringRes.mim_activity_notification_video);
                break;
            case 4:
                content = nickName + "：" + getString(CommonResources.StringRes.mim_activity_notification_file);
                break;
            case 5:
            case 6:
                content = nickName + "：" + getString(CommonResources.StringRes.mim_activity_notification_product);
                break;
            default:
                if (!TextUtils.isEmpty(body) && body.startsWith("redpacket")) {
                    content = nickName + "：" + getString(CommonResources.StringRes.mim_activity_notification_red_packet);
                }
                break;
        }


        Class<?> clazz = null;
        try {
            if(message.getFrom() != null && message.getFrom().fromStranger()) {
                // The chat activities are looked up by name at runtime. If the class is absent,
                // ClassNotFoundException is caught below and nothing is posted.
                clazz = Class.forName("com.ixdelin.mobile.module.support.activities.ChatActivity");
            } else {
                clazz = Class.forName("com.ixdelin.mobile.module.im.activities.ChatActivity");
            }
            Intent intent = new Intent(this, clazz);
            intent.putExtra("group_id", message.getFrom().getGid());
            intent.putExtra("user_id", message.getFrom().getId());
            // A remark starting with "mallId" adds the isMall extra for the opened chat screen.
            if(message.getRemark() != null && message.getRemark().startsWith("mallId")){
                intent.putExtra("isMall", true);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so a tap opens the chat of the latest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Notification notification;
            // From Android O a notification must name an existing channel, so the channel is
            // created first. Creating an existing channel again does not change its importance.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String tickText = String.format(Locale.getDefault(), "%s: %s", getString(CommonResources.StringRes.new_messge), content);
                // The channel id is fixed per package, so all message notifications share one
                // high-importance channel.
                String channelId =  this.getPackageName() + "12";
                String channelName = ChannelNameProvider.getChannelName(this);

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mChannel);

                Notification.Builder builder = new Notification.Builder(this)
                        .setSmallIcon(CommonResources.DrawableRes.ic_notification)
                        .setChannelId(channelId)
                        .setContentTitle(getString(CommonResources.StringRes.new_messge))
                        .setContentText(content)
                        .setTicker(tickText)
                        .setStyle(new Notification.BigTextStyle().bigText(content))
                        .setDefaults(Notification.DEFAULT_ALL);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                // Pre-increment, so the first notification shows 1.
                builder.setNumber(++notificationCount);
                Notification notification1 = builder.getNotification();
                notification1.flags |= Notification.FLAG_AUTO_CANCEL;
                notification = builder.build();
            } else {
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this)
                        .setContentTitle(getString(CommonResources.StringRes.new_messge))
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(content))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(CommonResources.DrawableRes.ic_notification)
                        .setAutoCancel(true)
                        .setNumber(++notificationCount);
                Notification notification1 = builder.getNotification();
                notification1.flags |= Notification.FLAG_AUTO_CANCEL;
                notification = builder.build();
            }
            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1234, notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    private static CommonLibGooglePlayApp instance;

    private ArrayList<CachedProduct> cachedProducts = new ArrayList<>();


    /**
     * Does nothing when listeners is null or empty. Otherwise it passes the same value to each
     * listener.
     */
    private void notifyUnreadListeners(boolean hasUnread) {
        if (listeners != null && listeners.size() > 0) {
            for (Map.Entry<String, UnreadListener> entry : listeners.entrySet()) {
                entry.getValue().onUnreadChanged(hasUnread);
            }
        }
    }

    //-------------------生命周期监测----------------------------
    private boolean loaded = false;
    /**
     * Volatile because the lifecycle callbacks write it and the delayed runnable reads it later on
     * the main looper.
     */
    public volatile boolean inForeground = false;

    /**
     * After 3000 ms, and only if the first_times_into_app preference is true, ends the visitor
     * browse record when inForeground is false and visitorBrowseId is non-zero. The result is only
     * logged.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        DebugLog.log("222222222222");
        inForeground = false;
        if(PrefUtil.getPrefBoolean(this, "", "first_times_into_app", false)) {
            // 延迟3秒后结束访客浏览记录
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-checks when the delay ends: if ON_START arrived in the meantime,
                    // inForeground is true and the record stays open. The posted runnable is never
                    // removed, so this check always runs.
                    if (!inForeground && visitorBrowseId != 0) {
                        CommonApiManager.getInstance().endVisitorBrowse(visitorBrowseId, new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                onResponse((ResponseBody) result);
                            }

                            void onResponse(ResponseBody responseBody) {
                                DebugLog.log("endVisitorBrowse onSuccess ");
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                DebugLog.log("endVisitorBrowse onFail ");
                            }
                        });
                    }

                }
            }, 3000L);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        DebugLog.logForeground();
        // Setting this before a pending background runnable fires makes that runnable skip ending
        // the visit.
        inForeground = true;
    }

}
