/*
 * Shows a rule text screen whose title and content come from intent extras. The title falls back
 * to a string resource when "intent_key_title" is missing or empty. The body depends on two flags.
 * In group mode "intent_key_rule" is shown as plain text, and the header and container are hidden
 * when it is empty. Outside group mode the rule is rendered as HTML only when "intent_key_is_html"
 * is set; otherwise the header and container are hidden.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonResources;

public class RuleActivity extends BaseActivity {
    /**
     * Assigned only in group mode; it stays null otherwise.
     */
    public String rule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResources.LayoutResources.mcommon_activity_group_rule);

        Toolbar toolbar = (Toolbar) findViewById(CommonResources.IdResources.toolbar);

        if(TextUtils.isEmpty(getIntent().getStringExtra("intent_key_title"))) {
            toolbar.setTitle(CommonResources.StringRes.pro_activity_detail_group_rule_action);
        }else {
            toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RuleActivity.this.finish();
            }
        });

        TextView mRuleView = (TextView) findViewById(CommonResources.IdResources.group_rule_content);
        View mRuleContainer = findViewById(CommonResources.IdResources.group_rule_container);

        boolean isGroup = getIntent().getBooleanExtra("intent_key_is_group", false);
        if(isGroup) {
            rule = getIntent().getStringExtra("intent_key_rule");
            if (!TextUtils.isEmpty(rule)) {
                findViewById(CommonResources.IdResources.group_rule_head).setVisibility(View.VISIBLE);
                mRuleContainer.setVisibility(View.VISIBLE);
                mRuleView.setText(rule);
            } else {
                findViewById(CommonResources.IdResources.group_rule_head).setVisibility(View.GONE);
                mRuleContainer.setVisibility(View.GONE);
            }
        } else {
            boolean isHtml = getIntent().getBooleanExtra("intent_key_is_html", false);
            // In HTML mode the header and container keep their layout visibility, and an empty
            // rule leaves the text view as inflated.
            if(isHtml) {
                if(!TextUtils.isEmpty(getIntent().getStringExtra("intent_key_rule"))) {
                    mRuleView.setText(Html.fromHtml(getIntent().getStringExtra("intent_key_rule")));
                }
            } else {
                findViewById(CommonResources.IdResources.group_rule_head).setVisibility(View.GONE);
                mRuleContainer.setVisibility(View.GONE);
            }
        }

    }
}
