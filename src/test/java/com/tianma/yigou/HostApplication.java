package com.tianma.yigou;

import com.amap.api.location.AMapLocationClient;
import com.bumptech.glide.request.target.ViewTarget;
import com.ixdelin.mobile.appmaker.AppMakerApplication;
import com.ixdelin.mobile.module.account.activities.MerchantSettledActivity;
import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.api.RxProductApi;
import com.ixdelin.mobile.module.common.CommonLibApp;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's Application as the host starts it. Robolectric runs every test's "process" in one
 * JVM, so what a dead process would drop is dropped first: the last test's activities (their
 * timers would go on calling the backend), Glide's view tag id, which may be set once per process
 * (CommonLibApp.onCreate sets it), the default EventBus, the last location fix, and the app's
 * singletons, which would still talk through an earlier test's Application and session, and
 * androidx.startup's record of the initializers already run, so that each start runs them again,
 * and FileProvider's folders, found under an earlier test's data folder.
 */
public class HostApplication extends AppMakerApplication {

    private static final String[] SINGLETONS = {
            "appmaker.api.ResourceApi", "appmaker.api.BuildInfoApi", "appmaker.api.AppApiManager",
            "module.formset.api.FormsetApiClient", "module.im.api.ImApiManager",
            "module.business.area.ChooseAreaHolder", "module.business.api.ExpressManager",
            "module.business.api.BusinessApiManager", "module.business.utils.CartManager",
            "module.account.api.AccountApi", "module.account.api.ThirdPartyLoginApi",
            "module.common.api.CommonApiManager", "module.common.utils.UserManager",
            "module.common.utils.DistrictDbHelper", "module.common.utils.AdvManager",
            "module.common.utils.ActivityTracker", "module.common.utils.TextViewUtils",
            "module.common.utils.cache.community.CommunityCache", "module.cms.api.CmsApi",
            "module.forum.api.ForumApi", "module.reverse.api.ReserveApiManager",
            "module.support.api.SupportApiClient", "module.store.api.StoreRepository",
            "module.feed.api.FeedApi", "module.circle.api.CircleApi", "module.cashier.api.CashierApiManager"};

    @Override
    public void onCreate() {
        AppHost.closeEarlier();
        try {
            set(ViewTarget.class, "isTagUsedAtLeastOnce", null, false);
            set(EventBus.class, "defaultInstance", null, null);
            set(androidx.startup.AppInitializer.class, "sInstance", null, null);
            set(androidx.core.content.FileProvider.class, "sCache", null, new java.util.HashMap<>());
            set(AMapLocationClient.class, "fix", null, null);
            set(MerchantSettledActivity.class, "lastLocation", null, null);
            for (String name : SINGLETONS) {
                set(Class.forName("com.ixdelin.mobile." + name), "instance", null, null);
            }
            super.onCreate();
            set(RxApiManager.class, "productApi", RxApiManager.getInstance(),
                    CommonLibApp.getInstance().getRxService(RxProductApi.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object owner, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
