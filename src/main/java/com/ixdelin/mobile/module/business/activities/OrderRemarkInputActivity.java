/*
 * Edits the remark attached to one ordered item and saves it to the server. The item arrives as a
 * serialized intent extra. setupContent shows its picture, title, count, price and attributes next
 * to a remark box, which is capped at 100 characters and has a live counter. The toolbar's save
 * action sends the box's text with the item's order id and id. On success it returns the text to
 * the caller as the result and closes; on failure it re-enables saving and shows the error
 * message. Setup must finish before any save, because the save handler reads the item and remark
 * fields that setupContent assigns.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

public class OrderRemarkInputActivity extends BaseActivity {
    /**
     * Read from the intent extra "intent_key_shop_flag", false when absent, and used only by the
     * price colouring call.
     */
    private boolean shopFlag;
    private EditText remarkInput;
    /**
     * The item whose remark is edited; it must be in the intent, since setupContent calls its
     * getters with no null check.
     */
    private Item item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mcommon_activity_order_remark_input);
        setupToolbarAndContent();
    }

    private void setupToolbarAndContent() {
        setupToolbar();
        setupContent();
    }

    private void setupToolbar() {
        // The token is read once here and captured by the save handler, so every save on this
        // screen uses the token current at creation.
        String token = UserManager.getInstance().getToken(this);
        Toolbar toolbar = findViewById(BusinessResource.ViewIds.toolbar);
        TextView title = toolbar.findViewById(BusinessResource.ViewIds.title);
        title.setText(BusinessResource.StringIds.activity_common_remark);
        TextView save = toolbar.findViewById(BusinessResource.ViewIds.txt);
        save.setText(BusinessResource.StringIds.activity_common_remark_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot send the same update twice;
                // only the failure path turns it back on, while success closes the screen.
                save.setEnabled(false);
                // item and remarkInput are still null while setupToolbar runs, but this handler
                // only runs on a tap, after setupContent has filled them.
                BusinessApiManager.getInstance().updateItemRemark(token, item.getOrderId(), String.valueOf(item.getId()),
                        remarkInput.getText().toString(), new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object responseBody) {
                                onRemarkSaved((ResponseBody) responseBody);
                            }

                            public void onRemarkSaved(ResponseBody response) {
                                // The caller receives the text exactly as it was sent, under
                                // "intent_key_remark_txt", together with RESULT_OK.
                                OrderRemarkInputActivity.this.setResult(RESULT_OK, new Intent().putExtra(
                                        "intent_key_remark_txt", remarkInput.getText().toString()));
                                OrderRemarkInputActivity.this.finish();
                            }

                            @Override
                            public void onFail(Throwable error) {
                                save.setEnabled(true);
                                ToastUtils2.show(OrderRemarkInputActivity.this, error.getMessage());
                            }
                        });
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupContent() {
        this.item = (Item) getIntent().getSerializableExtra("intent_key_product_item");
        this.shopFlag = getIntent().getBooleanExtra("intent_key_shop_flag", false);
        remarkInput = (EditText) findViewById(BusinessResource.ViewIds.item_order_remark_txt);
        // Caps the remark at 100 characters, which keeps the counter at "100/100" or below.
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        remarkInput.setFilters(filters);
        // An existing remark is loaded and the cursor is moved to its end so typing appends to it;
        // with no remark the box stays empty.
        if(!TextUtils.isEmpty(item.getRemark())) {
            remarkInput.setText(item.getRemark());
            remarkInput.setSelection(remarkInput.getText().length());
        }
        TextView txtNo = (TextView) findViewById(BusinessResource.ViewIds.txt_no);
        // The first counter value reflects any preloaded remark, so a 12-character remark shows
        // "12/100"; afterTextChanged keeps the counter current on each edit.
        txtNo.setText(remarkInput.getText().toString().length() + "/100");
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txtNo.setText(s.toString().length() + "/100");
            }
        });
        ImageView icon = (ImageView) findViewById(BusinessResource.ViewIds.item_order_product_icon);
        TextView productTitle = (TextView) findViewById(BusinessResource.ViewIds.item_order_product_title);
        TextView productNo = (TextView) findViewById(BusinessResource.ViewIds.item_order_product_no);
        TextView productPrice = (TextView) findViewById(BusinessResource.ViewIds.item_order_product_price);
        TextView productLabel = (TextView) findViewById(BusinessResource.ViewIds.product_label);
        TextView productAttr = (TextView) findViewById(BusinessResource.ViewIds.item_order_product_attr);
        EditText productRemark = (EditText) findViewById(BusinessResource.ViewIds.item_order_remark_txt);


        String imageUrl = item.getCoverIcon();
        String title = item.getTitle();
        int no = item.getCount();
        long price = item.getPrice();
        String attr = item.getCustomAttrInfo();
        // The cover image URL is rewritten to an 86 by 86 size before loading and is
        // centre-cropped, with a default item image shown as placeholder.
        ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, imageUrl, 86, 86)).centerCrop(true).placeholder(BusinessResource.ImageIds.def_item).into(icon);
        productTitle.setText(title);
        productNo.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_product_no), no));
        productPrice.setVisibility(View.VISIBLE);
        // Price is held as a long and turned into display text by DensityUtils.formatPrice before
        // it is placed into the format string.
        productPrice.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_product_price), DensityUtils.formatPrice(price)));
        DensityUtils.setPriceColor(productPrice, BusinessResource.ColorIds.r_color_major,shopFlag,item);
        productAttr.setText(attr);
        String label = "";
        if (TextUtils.isEmpty(label)) {
            productLabel.setVisibility(View.GONE);
        } else {
            productLabel.setVisibility(View.VISIBLE);
            productLabel.setText(label);
        }
        productLabel.setVisibility(View.GONE);
    }
}
