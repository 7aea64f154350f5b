/*
 * Lays out a search input above two equal panes, one for members and one for groups. Each pane
 * holds a fragment that runs its own search. Pressing the keyboard's search action sends the
 * trimmed text to both fragments at once.
 */
package com.ixdelin.mobile.module.im.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.fragments.FindGroupFragment;
import com.ixdelin.mobile.module.im.fragments.FindPersonFragment;

/**
 * Find people and groups (link module.im.addfriend): the typed text searches members (by phone
 * when it is all digits, else by nickname) and groups by name; people can also be found from
 * the phone's contacts. An empty search is refused.
 */
public class AddFriendActivity extends BaseActivity {

    private FindPersonFragment personFragment;
    private FindGroupFragment groupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        // With an id the EditText keeps its text when the screen is recreated.
        input.setId(R.id.search);
        input.setSingleLine();
        input.setHint(R.string.mim_search_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        layout.addView(input);
        FrameLayout people = new FrameLayout(this);
        people.setId(R.id.person_container);
        FrameLayout groups = new FrameLayout(this);
        groups.setId(R.id.group_container);
        // Height 0 with weight 1 on each pane splits the space under the input evenly.
        layout.addView(people, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(groups, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // The fragments are added only on the first creation. After recreation the FragmentManager
        // has already restored them, so they are looked up by container id; adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            personFragment = FindPersonFragment.newInstance();
            groupFragment = FindGroupFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.person_container, personFragment)
                    .add(R.id.group_container, groupFragment).commit();
        } else {
            personFragment = (FindPersonFragment) getSupportFragmentManager().findFragmentById(R.id.person_container);
            groupFragment = (FindGroupFragment) getSupportFragmentManager().findFragmentById(R.id.group_container);
        }
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = input.getText().toString().trim();
                // An empty search shows the hint text as a toast and starts no search.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils2.showToast(AddFriendActivity.this, R.string.mim_search_hint);
                } else {
                    personFragment.searchMembers(text);
                    groupFragment.searchGroups(text);
                }
                // Returns true for every action, so the key press is consumed even when the search
                // is refused.
                return true;
            }
        });
    }
}
