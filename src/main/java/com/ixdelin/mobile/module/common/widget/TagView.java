/*
 * Builds the text as one spannable string in which each tag's text gets its own background colour
 * and the separator stays uncoloured.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tags, each on its own colour, with a separator between them.
 */
public class TagView extends TextView {

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One tag: its text and the background colour (a colour int) painted behind it.
     */
    public static class Tag {
        final String text;
        final int color;

        public Tag(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    public void setTags(List<Tag> tags, String separator) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Tag tag : tags) {
            // The separator only goes between tags, but a tag with empty text does not start the
            // string, so nothing is put before the next tag. An empty list sets empty text.
            if (text.length() > 0) {
                text.append(separator);
            }
            int start = text.length();
            text.append(tag.text);
            // The span covers only this tag's characters, and EXCLUSIVE_EXCLUSIVE keeps text added
            // at either edge from taking its colour.
            text.setSpan(new BackgroundColorSpan(tag.color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
