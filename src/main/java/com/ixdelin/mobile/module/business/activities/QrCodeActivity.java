/*
 * Shows a bill number as a QR code and as a bar code, drawing each image off the main thread.
 * onCreate builds the views, reads the order extras and starts two AsyncTasks with the same bill
 * number. Each task renders its bitmap in doInBackground and places it in its ImageView in
 * onPostExecute. The tasks reach the activity only through a WeakReference and share its
 * loadedOnce flag. The progress bar shown at start therefore stays up until both images have been
 * set.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.utils.BarCodeUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.lang.ref.WeakReference;

public class QrCodeActivity extends BaseBusinessActivity {

    private ImageView qrCodeView;
    private ImageView lineCodeView;
    private ProgressBar progressBar;
    private View codeArea;
    private TextView orderIdText;
    private Context context;

    private QrCodeTask qrCodeTask;
    private LineCodeTask lineCodeTask;
    private String orderId;
    private String billNum;

    // Set by whichever code finishes first; the second one hides the progress bar.
    private boolean loadedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_qrcode);
        // Keeps the display from turning off while this activity is in the foreground, so the
        // codes stay on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
    }

    private void initViews() {
        context = this;

        initToolbar();

        orderId = getIntent().getStringExtra("order_id");
        billNum = getIntent().getStringExtra("bill_num");
        orderIdText = (TextView) findViewById(BusinessResource.ViewIds.vip_tel);
        // The label is followed directly by billNum, not orderId; billNum is also the text encoded
        // in both images, so the number shown matches the number scanned.
        orderIdText.setText(getString(BusinessResource.StringIds.bbc_qrcode_order_id) + billNum);
        qrCodeView = (ImageView) findViewById(BusinessResource.ViewIds.vip_qr_code_view);
        lineCodeView = (ImageView) findViewById(BusinessResource.ViewIds.vip_line_code_view);
        progressBar = (ProgressBar) findViewById(BusinessResource.ViewIds.vip_progress_bar);
        codeArea = findViewById(BusinessResource.ViewIds.vip_code_area);

        // The spinner and code area are made visible before the tasks start, so each image appears
        // as soon as its task delivers it while the spinner covers the wait for the other.
        progressBar.setVisibility(View.VISIBLE);
        if (codeArea.getVisibility() != View.VISIBLE) {
            codeArea.setVisibility(View.VISIBLE);
        }
        qrCodeTask = new QrCodeTask(this);
        // With the default AsyncTask executor the two tasks run one after another on a single
        // background thread, and both results are delivered on the main thread, so the updates to
        // loadedOnce never overlap.
        qrCodeTask.execute(billNum);

        lineCodeTask = new LineCodeTask(this);
        lineCodeTask.execute(billNum);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.bbc_qrcode_title);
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
     * Renders the QR image in the background and sets it on the activity; the WeakReference lets
     * the activity be collected if it goes away first, in which case the result is dropped.
     */
    private static class QrCodeTask extends AsyncTask<String, Integer, Bitmap> {

        private WeakReference<QrCodeActivity> activityRef;

        public QrCodeTask(QrCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return createQrCode(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showQrCode(bitmap);
        }

        protected Bitmap createQrCode(String... strings) {
            // Encodes only the first argument, the bill number, into a square 300 by 300 QR
            // bitmap.
            Bitmap bitmap = CodeUtils.createImage(strings[0], 300, 300, null);
            return bitmap;
        }

        protected void showQrCode(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            QrCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.qrCodeView.setImageBitmap(bitmap);
            if (activity.loadedOnce) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.loadedOnce = true;
            }
        }
    }

    private static class LineCodeTask extends AsyncTask<String, Integer, Bitmap> {

        private WeakReference<QrCodeActivity> activityRef;
        public LineCodeTask(QrCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return createLineCode(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showLineCode(bitmap);
        }

        protected Bitmap createLineCode(String... strings) {
            // Encodes the bill number as a 500 by 120 bar code bitmap.
            Bitmap bitmap = BarCodeUtils.createBarCode(strings[0], 500, 120);
            return bitmap;
        }

        /**
         * Follows the same null check and loadedOnce handshake as showQrCode, but does not call
         * the superclass onPostExecute.
         */
        protected void showLineCode(Bitmap bitmap) {
            QrCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.lineCodeView.setImageBitmap(bitmap);
            if (activity.loadedOnce){
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.loadedOnce = true;
            }
        }
    }
}
