/*
 * Keeps one shared instance that carries, between the dialog and the return from the download
 * page, the update being downloaded (pending) and the activity that opened it. checkUpdate
 * compares the server's versionCode with the installed one and may call showDialog; the positive
 * button runs openDownload, which records pending and starts the download address for a result.
 * onActivityResult, when the launching activity passes its results here, uses that record to show
 * the dialog again for a forced update that is still newer than the installed app.
 */
package com.ixdelin.mobile.module.common.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.AppUpdateBean;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

import java.lang.ref.WeakReference;

/**
 * App updates. checkUpdate asks the platform for the latest Android version and, when its
 * versionCode is above the installed one, offers it in a dialog; "update" opens the download
 * address (apk_url, else url). A forced update cannot be put off: the dialog has no "later" and
 * comes back when the user returns from the download page (request code 31) still on the old app.
 */
public class UpdateManager {

    public static final int REQUEST_DOWNLOAD = 31;

    private static UpdateManager instance;
    /**
     * Set only while the download page is open for a chosen update; cleared when a result arrives
     * or no app can open the address.
     */
    private AppUpdateBean pending;
    /**
     * Weak so the shared instance does not keep a closed activity in memory; it starts empty, so
     * results before any download are ignored.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * type 0 is the silent check at start; any other type also says when there is nothing newer.
     */
    public void checkUpdate(final int type, final Activity activity) {
        CommonApiManager.getInstance().loadAppLastVersion("android", new ApiCallbacks.ApiCallback<AppUpdateBean>() {
            @Override
            public void onSuccess(AppUpdateBean bean) {
                // The response can arrive after the user has left the screen; no dialog is shown
                // on a finishing activity.
                if (activity.isFinishing()) {
                    return;
                }
                // Example: a server versionCode of " 42 " parses to 42, and with 40 installed the
                // dialog shows; an unparseable or missing code gives -1 and never counts as newer.
                if (bean != null && versionCodeOf(bean) > installedVersionCode(activity)) {
                    showDialog(activity, bean);
                } else if (type != 0) {
                    ToastUtils2.show(activity, R.string.update_dialog_latest);
                }
            }

            @Override
            public void onFail(Throwable error) {
                DebugLog.debug("update check: " + error.getMessage());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = activityRef.get();
        // Only a return from the page opened by openDownload, while an update is pending and its
        // activity is still alive, is handled.
        if (requestCode != REQUEST_DOWNLOAD || pending == null || activity == null || activity.isFinishing()) {
            return;
        }
        AppUpdateBean bean = pending;
        // Cleared before showing so each opening of the page is answered once; pressing update
        // again records it anew.
        pending = null;
        // A non-forced update is not offered again here; a forced one comes back until the
        // installed versionCode reaches the offered one.
        if (bean.force && versionCodeOf(bean) > installedVersionCode(activity)) {
            showDialog(activity, bean);
        }
    }

    private void showDialog(final Activity activity, final AppUpdateBean bean) {
        // setCancelable(!force) keeps back presses and outside taps from closing a forced dialog,
        // and it gets no negative button, so update is its only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_dialog_title, bean.version == null ? "" : bean.version))
                .setMessage(bean.trace)
                .setCancelable(!bean.force)
                .setPositiveButton(R.string.update_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownload(activity, bean);
                    }
                });
        if (!bean.force) {
            builder.setNegativeButton(R.string.update_dialog_cancel, null);
        }
        builder.show();
    }

    private void openDownload(Activity activity, AppUpdateBean bean) {
        String url = null;
        if (bean.downloads != null) {
            // apk_url wins when it is not empty, otherwise url is used; with neither set nothing
            // opens and nothing is pending.
            url = TextUtils.isEmpty(bean.downloads.apk_url) ? bean.downloads.url : bean.downloads.apk_url;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Recorded before starting so onActivityResult finds them when the page returns.
        pending = bean;
        activityRef = new WeakReference<>(activity);
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_DOWNLOAD);
        } catch (ActivityNotFoundException e) {
            // No app handles the address, so nothing stays pending and no dialog comes back for
            // it.
            pending = null;
            DebugLog.error("no app opens " + url);
        }
    }

    private static int versionCodeOf(AppUpdateBean bean) {
        try {
            // trim allows spaces around the number; a null versionCode throws inside the try and
            // also yields -1.
            return Integer.parseInt(bean.versionCode.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static int installedVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // MAX_VALUE when the package is not found means no update ever looks newer.
            return Integer.MAX_VALUE;
        }
    }
}
