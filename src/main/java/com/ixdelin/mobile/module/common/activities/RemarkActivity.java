/*
 * Edits a free-text remark passed in the "remark" extra and hands the edited text back to the
 * caller. onCreate inflates the layout, wires the toolbar and then fills the editor. A text
 * watcher keeps a length counter in step with each edit. The toolbar's right-hand action returns
 * the current text as the "remark" extra with RESULT_OK, while the back arrow finishes without
 * setting a result.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonResources;

public class RemarkActivity extends BaseActivity {

    private AppCompatEditText editText;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CommonResources.LayoutResources.mcommon_activity_remark);
        // Null when the caller sends no remark; the TextUtils checks below treat null like an
        // empty string.
        String remark = getIntent().getStringExtra("remark");

        setupToolbar();

        editText = (AppCompatEditText) findViewById(CommonResources.IdResources.edit_text);
        countView = (TextView) findViewById(CommonResources.IdResources.tv_count);

        // The watcher is attached before the initial setText, so filling in a prefilled remark
        // also updates the counter through onTextChanged.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String text = charSequence.toString();
                updateCount(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (!TextUtils.isEmpty(remark)) {
            editText.setText(remark);
            // Places the cursor after the prefilled text so typing continues at the end.
            editText.setSelection(remark.length());
        }
        // When the remark is empty or null no text change fires, so this call is what shows
        // "0/255"; for a prefilled remark it repeats the count the watcher already set.
        updateCount(remark);
    }

    /**
     * Writes the length over a fixed 255, e.g. "hello" gives "5/255", and null or empty gives
     * "0/255". The counter only displays the number and does not limit input.
     */
    private void updateCount(String text) {
        if (!TextUtils.isEmpty(text)) {
            countView.setText(text.length() + "/255");
        } else {
            countView.setText("0/255");
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.IdResources.toolbar);
        TextView title = (TextView) toolbar.findViewById(CommonResources.IdResources.title);
        TextView save = (TextView) toolbar.findViewById(CommonResources.IdResources.right);
        title.setText(CommonResources.StringRes.activity_common_remark);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends back whatever the editor holds, including an empty string if the user
                // cleared it.
                intent.putExtra("remark", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemarkActivity.this.finish();
            }
        });
    }
}
