/*
 * Lists the user's saved bank cards and lets them delete one, add one or, in select mode, pick
 * one. cardList is shared with BankCardAdapter, so every change is made to the list and then
 * passed through updateEmptyState, which switches between the empty view and the list. Cards load
 * once on create. A delete removes the card after the server confirms, and an addition appends the
 * card returned by AddCardActivity, so the list is never fetched again. When started with
 * intent_key_from_is_select true, tapping a card returns it under intent_key_card_info and closes
 * the screen.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.BankCardAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class MyCardActivity extends AccountBaseActivity {
    private ListView cardListView;
    private View emptyView;
    private View progressView;

    private String sessionToken;
    /**
     * Read from the launch intent; it only turns on the tap-to-return handler, while long-press
     * delete works in both modes.
     */
    private boolean selectMode;

    /**
     * Backs the adapter directly; adding or removing here and then calling updateEmptyState
     * refreshes what is shown.
     */
    private List<BankCardInfo> cardList;
    private BankCardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.maccount_activity_my_card);
        selectMode = getIntent().getBooleanExtra("intent_key_from_is_select", false);
        init();
    }

    private void init() {
        setupToolbar();
        setupList();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        ImageButton add = (ImageButton) toolbar.findViewById(R.id.add);
        title.setText(R.string.activity_my_card_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the user at 10 cards: at 10 or more the add screen does not open and a
                // toast explains why. Request code 10 is the one onActivityResult checks for.
                if (cardList != null && cardList.size() >= 10) {
                    ToastUtils2.showToast(MyCardActivity.this, R.string.activity_my_card_toast);
                    return;
                }
                Intent intent = new Intent(MyCardActivity.this, AddCardActivity.class);
                startActivityForResult(intent, 10);
            }
        });
    }

    private void setupList() {
        progressView = findViewById(R.id.progress_bar_area);
        emptyView = findViewById(R.id.my_card_empty_area);
        cardListView = (ListView) findViewById(R.id.my_card_list);
        sessionToken = UserManager.getInstance().getToken(this);
        cardList = new ArrayList<>();
        cardAdapter = new BankCardAdapter(this, cardList);
        cardListView.setAdapter(cardAdapter);

        cardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Held as a final object so the confirm callback removes this exact card by
                // reference, not by a position that may have shifted before the user answers.
                final BankCardInfo card = cardList.get(position);
                new AlertDialog.Builder(MyCardActivity.this)
                        .setMessage(R.string.activity_my_card_dialog_delete_message)
                        .setPositiveButton(R.string.activity_my_card_dialog_delete_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // card is the one under the long press. It is removed from the
                                // list only after the server confirms the delete.
                                progressView.setVisibility(View.VISIBLE);
                                AccountApi.getInstance().deleteBankCard(card.getObjectId(), new ApiCallbacks.ApiCallback() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        onDeleteSuccess((ResponseBody) response);
                                    }

                                    @Override
                                    public void onFail(Throwable e) {
                                        ToastUtils2.showToast(MyCardActivity.this, R.string.activity_my_card_dialog_delete_failed);
                                        // On failure the card stays in the list and only the
                                        // spinner is hidden.
                                        progressView.setVisibility(View.GONE);
                                    }

                                    public void onDeleteSuccess(ResponseBody responseBody) {
                                        cardList.remove(card);
                                        updateEmptyState();
                                        progressView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.activity_my_card_dialog_delete_cancel, null)
                        .show();
                // Returning true consumes the long press, so in select mode it does not also fire
                // the item click that would return the card.
                return true;
            }
        });
        if (selectMode) {
            cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The card is cast to Serializable to travel in the result, under the same key
                    // that onActivityResult reads from AddCardActivity's result.
                    setResult(RESULT_OK, new Intent().putExtra("intent_key_card_info", ((Serializable) cardList.get(position))));
                    finish();
                }
            });
        }
        loadCards();
    }

    /**
     * A null or empty list shows the empty view and hides the list; otherwise the list is shown
     * and the adapter is told to redraw.
     */
    private void updateEmptyState() {
        if (cardList == null || cardList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            cardListView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        cardListView.setVisibility(View.VISIBLE);
        cardAdapter.notifyDataSetChanged();
    }

    private void loadCards() {
        progressView.setVisibility(View.VISIBLE);
        AccountApi.getInstance().loadBankCards(sessionToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onCardsLoaded((MaxResponse) response);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showToast(MyCardActivity.this, R.string.activity_my_card_get_error);
                progressView.setVisibility(View.GONE);
            }

            public void onCardsLoaded(MaxResponse<BankCardInfo> response) {
                // Results are appended only when the server count is positive; a null or empty
                // response still runs updateEmptyState, so the empty view appears.
                if (response != null && response.getCount() > 0) {
                    cardList.addAll(response.getResults());
                }
                updateEmptyState();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add (request 10) is handled; the returned card is appended locally
        // instead of reloading the list from the server.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                BankCardInfo cardInfo = (BankCardInfo) data.getSerializableExtra("intent_key_card_info");
                cardList.add(cardInfo);
                updateEmptyState();
            }
        }
    }
}
