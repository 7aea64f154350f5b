/*
 * Turns the post form into a poll form. It adds two option inputs through addFields, returns their
 * trimmed texts from options(), and gives the post type 1.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.text.TextUtils;
import android.widget.EditText;

import com.ixdelin.mobile.module.forum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a poll to the board of extra "board": a title, a text and two options, all required.
 */
public class SendVoteActivity extends SendPostActivity {

    private final List<EditText> optionInputs = new ArrayList<>();

    @Override
    protected void addFields() {
        // Runs from the parent's onCreate, after this object is built, so optionInputs is ready.
        // The options appear below the text.
        optionInputs.add(field(R.id.option1, R.string.forum_vote_option_hint));
        optionInputs.add(field(R.id.option2, R.string.forum_vote_option_hint));
    }

    @Override
    protected List<String> options() {
        List<String> options = new ArrayList<>();
        for (EditText input : optionInputs) {
            String option = input.getText().toString().trim();
            if (TextUtils.isEmpty(option)) {
                // A single empty option makes the whole list null, so the parent refuses to send.
                return null;
            }
            options.add(option);
        }
        return options;
    }

    @Override
    protected int type() {
        return 1;
    }
}
