/*
 * Keeps the Application in a static field and gives each feature area its own method, which asks
 * androidx.startup's AppInitializer to run one initializer class. init must be called first; until
 * then every other method throws NullPointerException. The single instance is created with
 * double-checked locking, and later init calls keep the first Application. initDeferred does not
 * run its three initializers at once but posts them to the calling thread's Looper.
 */
package com.ixdelin.mobile.module.common;

import android.app.Application;
import android.os.Handler;

import androidx.startup.AppInitializer;

import com.ixdelin.mobile.module.common.initializers.AddressDBInitializer;
import com.ixdelin.mobile.module.common.initializers.AdvInitializer;
import com.ixdelin.mobile.module.common.initializers.CircleInitializer;
import com.ixdelin.mobile.module.common.initializers.GiftImageInitializer;
import com.ixdelin.mobile.module.common.initializers.KnowledgeProductInitializer;
import com.ixdelin.mobile.module.common.initializers.MaxLeapInitializer;
import com.ixdelin.mobile.module.common.initializers.UmengInitializer;
import com.ixdelin.mobile.module.common.initializers.X5Initializer;

public class AppStartup {

    /**
     * Volatile so that, under double-checked locking, another thread never sees a half-constructed
     * instance.
     */
    private static volatile AppStartup instance;

    /**
     * Static so that every method reads the same Application that the first init call supplied.
     */
    private static Application application;

    private AppStartup(Application application) {
        AppStartup.application = application;
    }

    public static void init(Application application) {
        // The outer check skips locking once the instance exists. The inner check stops two racing
        // callers from both constructing one.
        if (instance == null) {
            synchronized (AppStartup.class) {
                if (instance == null) {
                    instance = new AppStartup(application);
                }
            }
        }
    }

    public static AppStartup getInstance() {
        // Tests application rather than instance. Both are set by the same init call, so either
        // field shows whether init ran.
        if (application == null) {
            throw new NullPointerException("Initialization not 'init' in Application");
        }
        return instance;
    }

    /**
     * 初始化友盟相关 函数
     */
    public void initUmeng() {
        if (application == null) {
            throw new NullPointerException("Initialization not 'init' in Application");
        }
        // AppInitializer also runs the initializer's declared dependencies and remembers
        // components it has already initialized, so a repeat call does not run them again.
        AppInitializer.getInstance(application).initializeComponent(UmengInitializer.class);
    }

    /**
     * 初始化圈子
     */
    public void initCircle() {
        if (application == null) {
            throw new NullPointerException("Initialization not 'init' in Application");
        }
        AppInitializer.getInstance(application).initializeComponent(CircleInitializer.class);
    }

    /**
     * 初始化MaxLeap相关
     */
    public void initMaxLeap() {
        if (application == null) {
            throw new NullPointerException("Initialization not 'init' in Application");
        }
        AppInitializer.getInstance(application).initializeComponent(MaxLeapInitializer.class);
    }

    /**
     * The cloud services (MaxLeap) the other SDKs rest on.
     */
    public void initCloudService() {
        // Only delegates, so it carries the same init precondition and throws the same exception.
        initMaxLeap();
    }

    /**
     * 初始化广告条
     */
    public void initAdv() {
        if (application == null) {
            throw new NullPointerException("Initialization not 'init' in Application");
        }
        AppInitializer.getInstance(application).initializeComponent(AdvInitializer.class);
    }


    /**
     * 初始化知识产品模块
     */
    public void initKnowledgeProduct() {
        if (application == null) {
            throw new NullPointerException("Initialization not 'init' in Application");
        }
        AppInitializer.getInstance(application).initializeComponent(KnowledgeProductInitializer.class);
    }

    /**
     * 延迟初始化
     */
    public void initDeferred() {
        if (application == null) {
            throw new NullPointerException("Initialization not 'init' in Application");
        }
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one. The runnable runs only after the current message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The three components start one after another, in this order, inside a single
                // posted task.
                AppInitializer.getInstance(application).initializeComponent(X5Initializer.class);
                AppInitializer.getInstance(application).initializeComponent(GiftImageInitializer.class);
                AppInitializer.getInstance(application).initializeComponent(AddressDBInitializer.class);
            }
        });
    }

}
