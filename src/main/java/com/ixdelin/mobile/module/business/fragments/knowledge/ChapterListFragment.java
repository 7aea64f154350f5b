/*
 * Shows a product's chapters as a single-choice list in a bottom sheet and reports the tapped
 * chapter to a listener. The setters only store values and return the same object for chaining, so
 * show() has to come last: it reads productId when it is called, fetches the chapters and then
 * builds the list from currentIndex and chapterId. The one dialog is made in the constructor and
 * reused, so setCancelable works before show() and each show() swaps in a fresh list.
 */
package com.ixdelin.mobile.module.business.fragments.knowledge;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.models.ProductChapters;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of a knowledge product in a bottom sheet, the current chapter checked; a tap
 * hands the chapter to the listener and closes the sheet.
 */
public class ChapterListFragment {

    public interface OnChapterClickListener {
        void onChapterClick(Chapter item);
    }

    private final Context context;
    private final BottomSheetDialog dialog;
    /**
     * The row to check when no chapter id matches chapterId; showChapters caps it at the last row.
     */
    private int currentIndex;
    private String chapterId;
    private String productId;
    private OnChapterClickListener listener;

    public ChapterListFragment(Context context) {
        this.context = context;
        dialog = new BottomSheetDialog(context);
    }

    public ChapterListFragment setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public ChapterListFragment setChapterId(String chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public ChapterListFragment setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public ChapterListFragment setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ChapterListFragment setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        BusinessApiManager.getInstance().findChapters(productId, new ApiCallbacks.ApiCallback<ProductChapters>() {
            @Override
            public void onSuccess(ProductChapters result) {
                // A null result list is treated as no chapters, so the sheet still opens, just
                // empty.
                showChapters(result.getResults() == null ? new ArrayList<Chapter>() : result.getResults());
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(context, error);
            }
        });
    }

    private void showChapters(final List<Chapter> chapters) {
        List<String> titles = new ArrayList<>();
        // Starts from currentIndex capped at the last row: 5 with 3 chapters gives 2. With no
        // chapters this is -1, since size - 1 is -1.
        int checked = Math.min(currentIndex, chapters.size() - 1);
        for (int i = 0; i < chapters.size(); i++) {
            titles.add(chapters.get(i).getChapterTitle());
            // A matching id overrides the index; if several chapters match, the last one wins.
            if (chapters.get(i).getId().equals(chapterId)) {
                checked = i;
            }
        }
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, titles));
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing comes first and happens even when no listener is set; position indexes
                // chapters directly because titles was built in the same order.
                dialog.dismiss();
                if (listener != null) {
                    listener.onChapterClick(chapters.get(position));
                }
            }
        });
        dialog.setContentView(listView);
        dialog.show();
    }
}
