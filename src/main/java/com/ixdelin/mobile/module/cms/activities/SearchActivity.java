/*
 * Builds a text field over an empty container in code. On any editor action the trimmed text is
 * checked and, if not empty, an article list filtered by it across every category replaces
 * whatever results were shown before.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.fragments.CmsListFragment;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * Article search: the articles whose title holds the typed words, shown when the keyboard's
 * search key is pressed; an empty search is refused.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        // Fixed ids let the system restore the field's text and the results fragment after the
        // activity is recreated.
        input.setId(R.id.search);
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        FrameLayout results = new FrameLayout(this);
        results.setId(R.id.content);
        layout.addView(input);
        layout.addView(results);
        setContentView(layout);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimming means text of only spaces counts as empty and is refused with a toast.
                String keyword = input.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils2.showToast(SearchActivity.this, R.string.mcms_search_empty);
                    return true;
                }
                // The empty type id lists every category, so the search covers all articles, and
                // replace drops the previous search's results.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, CmsListFragment.newInstance("", keyword)).commit();
                return true;
            }
        });
    }
}
