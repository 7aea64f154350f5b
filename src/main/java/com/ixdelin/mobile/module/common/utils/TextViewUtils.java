package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Text shown in chat-like rows. Messages may carry emoji codes such as "[smile]"; the app bundles
 * no emoji pictures, so the codes show as written. The app has no font of its own, so applyFont
 * leaves the system's typeface.
 */
public class TextViewUtils {

    private static Context appContext;

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void applyFont(Context context) {
        init(context);
    }

    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }

    private static TextViewUtils instance;
    private final ArrayList<String> emojis;

    private TextViewUtils(Context context) {
        emojis = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.mfeed_emojis)));
    }

    public static TextViewUtils getInstance(Context context) {
        if (instance == null) {
            init(context);
            instance = new TextViewUtils(appContext);
        }
        return instance;
    }

    /** The emoji the input panels offer. */
    public ArrayList<String> getEmojis() {
        return emojis;
    }

    /** Puts the emoji in place of the input's selection. */
    public void insertEmoji(EditText input, String emoji) {
        input.getText().replace(input.getSelectionStart(), input.getSelectionEnd(), emoji);
    }

    /** Removes the character (a whole emoji) before the cursor. */
    public void deleteEmoji(EditText input) {
        int end = input.getSelectionStart();
        if (end > 0) {
            input.getText().delete(Character.offsetByCodePoints(input.getText(), end, -1), end);
        }
    }
}
