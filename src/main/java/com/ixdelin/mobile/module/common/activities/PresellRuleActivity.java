/*
 * Loads the presale rule text from the API and shows it as HTML in a text view. The screen closes
 * on a request failure or an unreadable response.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PresellRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_pre_sell_rule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pro_activity_detail_group_rule_action);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView ruleContent = (TextView) findViewById(R.id.rule_content);
        // A request failure shows the error and closes the screen, so the user never sees an empty
        // page.
        CommonApiManager.getInstance().loadPresellLaw(new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                showRule(responseBody);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(PresellRuleActivity.this, error);
                PresellRuleActivity.this.finish();
            }

            // Reads the whole body as a string, parses it as a JSON object and renders its content
            // field through Html.fromHtml. Invalid JSON or a missing content field shows the
            // empty-text toast and closes the screen.
            public void showRule(ResponseBody responseBody) {
                try {
                    Spanned  spanned;
                    String desc = new JSONObject(new String(responseBody.bytes())).getString("content");
                    spanned = Html.fromHtml(desc);
                    ruleContent.setText(spanned);
                } catch (Exception e) {
                    ToastUtils2.showToast(PresellRuleActivity.this, R.string.empty);
                    PresellRuleActivity.this.finish();
                }
            }
        });
    }
}
