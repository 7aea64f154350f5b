/*
 * Builds a tag filter dialog: init fetches the tag groups and flattens each group's product tag
 * names into one list, and show lists them with tick boxes. The buttons report the chosen names to
 * the listener. checked holds the committed ticks and is replaced whenever tags load or reset is
 * pressed; the open dialog edits a copy until confirm.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductTag;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.tianma.yigou.R;

import java.util.ArrayList;

/**
 * The product filter: the product tags of every tag group (product/tagGroup/allGroup) to tick.
 * Confirming hands the ticked tag names to the listener; reset clears them.
 */
public class FilterDialog {

    public interface FilterListener {
        /**
         * Both prices passed by this class are 0; only the tag list carries the choice.
         */
        void onFilterChanged(int minPrice, ArrayList<String> filters, int maxPrice);
    }

    private final Activity activity;
    private final boolean multiChoice;
    private final FilterListener listener;
    private final ArrayList<String> tags = new ArrayList<>();
    /**
     * Empty until the first load, so calling show before init's answer arrives shows an empty
     * list.
     */
    private boolean[] checked = new boolean[0];

    /** multiChoice: several tags can be ticked at once, else one. */
    public FilterDialog(Activity activity, boolean multiChoice, FilterListener listener) {
        this.activity = activity;
        this.multiChoice = multiChoice;
        this.listener = listener;
    }

    /** Loads the tags to choose from. */
    public void init() {
        // The answer arrives later; onFail leaves the previous tags and ticks as they were.
        CommonApiManager.getInstance().loadTagGroups(new ApiCallbacks.ApiCallback<MaxResponse<TagGroup>>() {
            @Override
            public void onSuccess(MaxResponse<TagGroup> response) {
                tags.clear();
                if (response != null && response.getResults() != null) {
                    for (TagGroup group : response.getResults()) {
                        if (group.getProductTagEntities() != null) {
                            for (ProductTag tag : group.getProductTagEntities()) {
                                tags.add(tag.getName());
                            }
                        }
                    }
                }
                // A fresh array drops any earlier ticks, since their indexes would no longer line
                // up with the new tags.
                checked = new boolean[tags.size()];
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        // The dialog edits this copy, so closing it without a button leaves checked untouched.
        final boolean[] ticked = checked.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.filter_dialog_title)
                .setNegativeButton(R.string.filter_dialog_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the ticks and tells the listener there is no tag filter.
                        checked = new boolean[tags.size()];
                        listener.onFilterChanged(0, new ArrayList<String>(), 0);
                    }
                })
                .setPositiveButton(R.string.filter_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked = ticked;
                        ArrayList<String> filters = new ArrayList<>();
                        // Index i of checked matches tags, because the items below are built from
                        // tags in the same order; duplicate names across groups stay separate
                        // entries.
                        for (int i = 0; i < tags.size(); i++) {
                            if (checked[i]) {
                                filters.add(tags.get(i));
                            }
                        }
                        listener.onFilterChanged(0, filters, 0);
                    }
                });
        String[] items = tags.toArray(new String[0]);
        builder.setMultiChoiceItems(items, ticked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Single choice: ticking a box clears every box in both the array and the list
                // view, then rechecks the tapped one. With tags A, B, C and B ticked, tapping C
                // leaves only C ticked. Unticking just clears that box.
                if (!multiChoice && isChecked) {
                    for (int i = 0; i < ticked.length; i++) {
                        ticked[i] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                    }
                    ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                }
                ticked[which] = isChecked;
            }
        });
        builder.show();
    }
}
