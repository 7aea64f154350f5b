/*
 * Downloads a resource zip from the URL passed in by the launch screen, unpacks it into the app's
 * custom directory on a worker thread, records the URL, and then routes to the guide or the main
 * screen. Progress and state appear in the message view and progress bar. A failed download
 * reveals an area whose buttons retry the download or enter the app without new resources. A
 * failed unzip shows a toast and closes the activity without storing the URL.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.update.DownloadCallback;
import com.ixdelin.mobile.module.common.update.ZipDownloader;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoadResActivity extends BaseActivity {

    /**
     * unzipResources opens the archive at unzipDir plus this name.
     */
    private String zipFileName;
    private String unzipDir;
    private ProgressBar downloadProgress;
    private TextView messageView;
    private View failedArea;
    private String zipUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_load_res);
        zipUrl = getIntent().getStringExtra("intent_key_zip_url");
        // Takes the last path segment, so a URL ending in /pack.zip gives pack.zip; a URL with no
        // slash is used whole, since lastIndexOf gives -1 and the substring starts at 0.
        zipFileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
        // Both the download target and the unzip destination.
        unzipDir = FileUtils.getDirectory(this, "custom").getAbsolutePath();
        ToastUtils2.debug("download url : " + zipUrl);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        messageView = (TextView) findViewById(R.id.handle_message);
        failedArea = findViewById(R.id.failed_area);
        findViewById(R.id.retry).setOnClickListener(this::onRetryClick);
        findViewById(R.id.enter).setOnClickListener(this::onEnterClick);
        startDownload();
    }

    private void onRetryClick(View view) {
        startDownload();
    }

    private void onEnterClick(View view) {
        enterApp();
    }

    private void startDownload() {
        ZipDownloader.getInstance().download(zipUrl, unzipDir, new DownloadCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtils2.debug("download zip success : " + result);
                messageView.setText(R.string.unzip_start);
                // Unzipping starts only after the download reports success.
                unzipResources();
            }

            @Override
            public void onProgress(int percent) {
                downloadProgress.setProgress(percent);
            }

            @Override
            public void onStart() {
                ToastUtils2.debug("download zip start");
                messageView.setText(R.string.zip_download_start);
                downloadProgress.setProgress(0);
            }

            @Override
            public void onFailed() {
                ToastUtils2.debug("download zip failed");
                messageView.setText(R.string.zip_download_failed);
                // Retry calls startDownload again with the same URL and directory.
                failedArea.setVisibility(View.VISIBLE);
            }
        });
    }

    private void unzipResources() {
        // File work runs on a plain thread, and navigation returns to the main thread through
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                ZipInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    ToastUtils2.debug("unzip start");
                    inputStream = new ZipInputStream(new FileInputStream(unzipDir.concat("/").concat(zipFileName)));
                    ZipEntry zipEntry = null;
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    // entries must stay inside the target directory
                    String targetDir = new File(unzipDir).getCanonicalPath();
                    while ((zipEntry = inputStream.getNextEntry()) != null) {
                        File file = new File(unzipDir, zipEntry.getName());
                        String entryPath = file.getCanonicalPath();
                        // Canonical paths resolve dot segments and links, so an entry such as ../x
                        // lands outside targetDir and aborts the whole unzip. The separator suffix
                        // stops a sibling named custom2 from passing as a prefix of custom.
                        if (!entryPath.equals(targetDir) && !entryPath.startsWith(targetDir + File.separator)) {
                            throw new FileNotFoundException("Entry outside target directory: " + zipEntry.getName());
                        }
                        ToastUtils2.debug("unzip file : " + file.getAbsolutePath());
                        // Directory entries create themselves and file entries create their
                        // parent, so files unpack even without an explicit directory entry.
                        File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new FileNotFoundException("Failed to ensure directory: " +
                                    dir.getAbsolutePath());
                        }
                        if (zipEntry.isDirectory()) {
                            continue;
                        }
                        outputStream = new FileOutputStream(file);
                        // ZipInputStream.read returns -1 at the end of the current entry, so each
                        // file receives only its own bytes.
                        while ((count = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.close();
                    }
                    inputStream.close();
                    outputStream.close();
                    ToastUtils2.debug("unzip success");
                    // Stored only after a complete unzip, so LaunchActivity sees this URL as
                    // installed and does not offer it again.
                    PrefUtil.putString(LoadResActivity.this, "custom", "zipUrl", getIntent().getStringExtra("intent_key_zip_url"));
                    runOnUiThread(this::enterAppAfterUnzip);
                } catch (Exception e) {
                    ToastUtils2.debug("unzip failed");
                    try {
                        inputStream.close();
                        outputStream.close();
                    } catch (Exception ex) {
                    } finally {
                        // In finally so the toast and finish happen even when closing the streams
                        // throws.
                        ToastUtils2.show(LoadResActivity.this, R.string.unzip_error);
                        finish();
                    }
                }
            }

            private void enterAppAfterUnzip() {
                enterApp();
            }
        }.start();
    }

    /**
     * Uses the same routing rule as the launch screen's jump, then closes this screen.
     */
    private void enterApp() {
        int startImgId = getResources().getIdentifier("guide_image_0", "mipmap",
                getPackageName());
        if (GuideActivity.isVersionGuideShown(getApplicationContext()) || startImgId == 0) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), GuideActivity.class));
        }
        finish();
    }
}
