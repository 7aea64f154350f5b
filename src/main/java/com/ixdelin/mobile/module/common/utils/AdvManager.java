package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.AdvActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.AdvConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The opening advertisement. init() first shows the advertisement downloaded last time (on an
 * activity, unless a skip was asked for), then fetches its set-up from the platform and keeps it,
 * in memory and as JSON in the preferences file "adv" (key "config"), and downloads its media into
 * FileUtils.getAdvDir for the next start. A failed request keeps the set-up stored last time.
 */
public class AdvManager {

    private static AdvManager instance;
    private AdvConfig advConfig;
    private boolean skipAdvert;

    public static AdvManager getInstance() {
        if (instance == null) {
            instance = new AdvManager();
        }
        return instance;
    }

    public void init(Context context) {
        final Context appContext = context.getApplicationContext();
        if (context instanceof Activity && !skipAdvert) {
            AdvActivity.startIfAdvAvailable((Activity) context);
        }
        skipAdvert = false;
        CommonApiManager.getInstance().loadAdvConfig(new ApiCallbacks.ApiCallback<AdvConfig>() {
            @Override
            public void onSuccess(AdvConfig result) {
                advConfig = result;
                PrefUtil.putString(appContext, "adv", "config", CommonLibApp.getInstance().getGson().toJson(result));
                downloadMedia(appContext, result);
            }

            @Override
            public void onFail(Throwable error) {
                DebugLog.debug("adv config: " + error.getMessage());
            }
        });
    }

    /**
     * The set-up fetched in this run, else the one stored last time, else null.
     */
    public AdvConfig getAdvConfig(Context context) {
        if (advConfig == null) {
            String json = PrefUtil.getString(context, "adv", "config", null);
            if (json != null) {
                advConfig = CommonLibApp.getInstance().getGson().fromJson(json, AdvConfig.class);
            }
        }
        return advConfig;
    }

    /**
     * Skips the advertisement at the next init (the app comes back from a picker or camera).
     */
    public void setSkipAdvert(boolean skip) {
        skipAdvert = skip;
    }

    /**
     * Replaces the stored media with the set-up's (named after the last segment of its address);
     * a disabled set-up leaves the folder empty.
     */
    private void downloadMedia(Context context, AdvConfig config) {
        final File dir = FileUtils.getAdvDir(context);
        final String url = config == null || !config.isEnabled() ? null : config.getUrl();
        final String name = TextUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf('/') + 1);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().equals(name)) {
                files[i].delete();
            }
        }
        if (name == null || new File(dir, name).exists()) {
            return;
        }
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.debug("adv media: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                File part = new File(dir, name + ".part");
                try (OutputStream out = new FileOutputStream(part)) {
                    out.write(response.body().bytes());
                }
                part.renameTo(new File(dir, name));
            }
        });
    }

    public void setSkipNextShow(boolean skip) {
        setSkipAdvert(skip);
    }

    public void setSkipAd(boolean skip) {
        setSkipAdvert(skip);
    }
}
