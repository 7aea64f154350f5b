/*
 * Shows the signed-in user's balance and routes them to the top-up, withdrawal, transaction
 * history and bank card screens. Setup draws the balance from values cached by UserManager and
 * then starts independent requests. A config switch sets hideBankCard and the card area, and a
 * withdrawal-right check wires or hides the withdraw controls and closes the loading dialog. On
 * every resume, a user fetch rewrites the cache and redraws the balance. Resource flags decide
 * which entry points exist, and knowledge_pay switches top-up to another screen and hides
 * withdrawal.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.BalanceOutWay;
import com.ixdelin.mobile.module.account.models.WithdrawalRight;
import com.ixdelin.mobile.module.common.activities.FillMoneyActivity;
import com.ixdelin.mobile.module.common.activities.knowledge.KnowledgeBalanceFillMoneyActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends AccountBaseActivity implements View.OnClickListener {
    private TextView balanceText;
    private TextView cardNoText;
    private TextView withdrawalRemindText;

    /**
     * Created lazily by showProgress during setupViews and reused later for the withdrawal-way
     * request.
     */
    private CommonDialog progressDialog;
    /**
     * Cleared in onDestroy; showProgress and dismissProgress both check it, so network callbacks
     * that arrive after the screen is gone leave the dialog alone.
     */
    private Context context;
    /**
     * Sum of the available and frozen balance in the cached unit, rebuilt on each
     * updateBalanceDisplay call.
     */
    private long balance;
    private int bankCardNum;
    private String sessionToken;
    /**
     * Payout channels from the last loadBalanceOutWay response; they keep their previous values
     * (false at first) when a response carries no output way.
     */
    private boolean alipayEnabled;
    private boolean cardEnabled;
    private boolean wechatEnabled;
    /**
     * Starts false and changes only when the config switch arrives, so a withdraw tap before then
     * treats the bank card channel as allowed.
     */
    private boolean hideBankCard;
    private boolean withdrawalRightLoaded = false;//if load failed,it will reload when network changed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_my_balance);
        context = this;
        init();
    }

    private void init() {
        setupToolbar();
        setupViews();
    }

    /**
     * Builds the dialog only on first use and only while the activity is alive, and shows it only
     * if it is not already showing, so repeated calls leave a single dialog.
     */
    public void showProgress() {
        if (progressDialog == null) {
            if (context != null)
                progressDialog = new CommonDialog.LoadingDialogBuilder(context)
                        .setLayout(R.layout.mcommon_dialog_progress_new).build();
        }
        if (context != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismissal must come before clearing context because dismissProgress skips the dialog
        // once context is null.
        dismissProgress();
        context = null;
        super.onDestroy();
    }

    private void setupViews() {
        // This dialog stays up until the withdrawal-right request ends, by success or failure;
        // neither the config request nor the balance redraw closes it.
        showProgress();
        sessionToken = UserManager.getInstance().getToken(this);

        balanceText = (TextView) findViewById(R.id.my_balance);
        cardNoText = (TextView) findViewById(R.id.my_balance_card_no);
        withdrawalRemindText = (TextView) findViewById(R.id.tv_withdrawal_remind);
        // The withdraw button and card area get their click listeners only in this request's
        // success path, so until it returns, tapping them does nothing.
        loadWithdrawalRight();

        //limit recharge
        if (getResources().getInteger(R.integer.balance_with_draw_recharge) == 1)
            (findViewById(R.id.my_balance_in_btn)).setOnClickListener(this);
        else
            (findViewById(R.id.my_balance_in_btn)).setVisibility(View.GONE);

        // With knowledge_pay on, withdrawal is hidden here, and applyWithdrawalRight hides it
        // again under the same flag.
        if (getResources().getBoolean(R.bool.knowledge_pay)) {
            (findViewById(R.id.my_balance_out_btn)).setVisibility(View.GONE);
        }

        // A failed config request is ignored, leaving hideBankCard false and the card area at its
        // layout default.
        CommonApiManager.getInstance().loadConfigSwitch(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                parseConfig((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable e) {

            }

            // The card area shows only when the build enables card payout (draw_method_card is 1)
            // and the server has not set hideBankCard; a missing key reads as false.
            // applyWithdrawalRight also sets this area's visibility, and nothing orders the two
            // responses, so when they differ the later one decides.
            public void parseConfig(ResponseBody responseBody) {
                try {
                    JSONObject configObj = new JSONObject(new String(responseBody.bytes()));
                    hideBankCard = configObj.optBoolean("hideBankCard", false);
                    if (getResources().getInteger(R.integer.draw_method_card) == 1 && !hideBankCard) {
                        findViewById(R.id.my_balance_card_area).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.my_balance_card_area).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Draws the cached balance at once; fetchUserInfo, called from onResume, redraws it with
        // fresh numbers.
        updateBalanceDisplay();
    }

    private void loadWithdrawalRight() {
        AccountApi.getInstance().loadWithdrawalRight(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                applyWithdrawalRight((WithdrawalRight) response);
            }

            @Override
            public void onFail(Throwable e) {
                dismissProgress();
            }

            // Marking the right as loaded stops onNetworkChanged from retrying; a failed load
            // leaves the flag false, so the next reconnect tries again.
            public void applyWithdrawalRight(WithdrawalRight withdrawalRight) {
                ToastUtils2.logDebug(withdrawalRight.isAllowApply() + "withdrawalRight");
                withdrawalRightLoaded = true;
                //limit withdraw
                if (getResources().getInteger(R.integer.balance_with_draw_available) == 1 && !getResources().getBoolean(R.bool.knowledge_pay)) {
                    (findViewById(R.id.my_balance_out_btn)).setOnClickListener(MyBalanceActivity.this);
                    (findViewById(R.id.my_balance_card_area)).setOnClickListener(MyBalanceActivity.this);
                } else {
                    (findViewById(R.id.my_balance_out_btn)).setVisibility(View.GONE);
                    (findViewById(R.id.my_balance_card_area)).setVisibility(View.GONE);
                }

                // This runs after the listener is set because setOnClickListener makes a view
                // clickable again; in the other order the button would stay tappable. The remind
                // text appears only if the step above left the button visible.
                if (!withdrawalRight.isAllowApply()) {
                    (findViewById(R.id.my_balance_out_btn)).setClickable(false);
                    (findViewById(R.id.my_balance_out_btn)).setAlpha(0.6f);
                    ((Button) findViewById(R.id.my_balance_out_btn)).setTextColor(getResources().getColor(R.color.black_50));
                    if (findViewById(R.id.my_balance_out_btn).getVisibility() == View.VISIBLE)
                        withdrawalRemindText.setVisibility(View.VISIBLE);
                }
                dismissProgress();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        TextView right = (TextView) toolbar.findViewById(R.id.right);
        title.setText(R.string.activity_my_balance_title);
        right.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        // Retries only on a reconnect and only while no withdrawal-right request has succeeded;
        // after a success, network changes do nothing here.
        if (connected && !withdrawalRightLoaded) {
            loadWithdrawalRight();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchUserInfo();
    }

    /**
     * Reads three cached values that may be absent and treats each missing one as 0. Example: a
     * balance of 1000 and a memberFreezeBalance of 200 display as 1200, so frozen funds are
     * included.
     */
    private void updateBalanceDisplay() {
        Object balanceObj = UserManager.getInstance().getValue(this, "balance");
        Object balanceFreezeObj = UserManager.getInstance().getValue(this, "memberFreezeBalance");
        Object bankCardNumObj = UserManager.getInstance().getValue(this, "memberBankNum");
        bankCardNum = bankCardNumObj != null ? ((Number) bankCardNumObj).intValue() : 0;
        if (balanceObj != null) {
            balance = ((Number) balanceObj).longValue();
        } else {
            balance = 0;
        }
        if (balanceFreezeObj != null) {
            balance += ((Number) balanceFreezeObj).longValue();
        }
        // The highlight ends at the formatted length minus the template length, plus 6. Example: a
        // template whose two-character placeholder is filled by a five-character amount grows by
        // 3, so the span covers indices 0 to 9. The bank card count is only written in the other
        // branch.
        if (getResources().getBoolean(R.bool.knowledge_pay)) {
            String format = getString(R.string.text_knowledge_gold_count) + getResources().getString(R.string.balance_unit);
            String text = String.format(format, DensityUtils.formatMoney(balance));
            balanceText.setText(SpanUtils.highlight(this, text, R.color.normal_font_color, 2.5f, 0, text.length() - format.length() + 6));
        } else {
            String text = String.format(getString(R.string.activity_my_balance_remain), DensityUtils.formatMoney(balance));
            balanceText.setText(SpanUtils.highlight(this, text, R.color.normal_font_color, 2.5f, 0, text.length() - getString(R.string.activity_my_balance_remain).length() + 6));
            cardNoText.setText(String.valueOf(bankCardNum));
        }
    }

    @Override
    public void onClick(View v) {
        // knowledge_pay picks which top-up screen opens; this button only has a listener when
        // balance_with_draw_recharge is 1.
        if (v.getId() == R.id.my_balance_in_btn) {
            if (getResources().getBoolean(R.bool.knowledge_pay)) {
                Intent intent = new Intent(this, KnowledgeBalanceFillMoneyActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, FillMoneyActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.my_balance_out_btn) {
            showWithdrawWayDialog();
        } else if (v.getId() == R.id.right) {
            Intent intent = new Intent(this, BalanceInOutListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.my_balance_card_area) {
            Intent intent = new Intent(this, MyCardActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Relies on progressDialog having been built by showProgress during setupViews.
     */
    private void showWithdrawWayDialog() {
        progressDialog.show();

        AccountApi.getInstance().loadBalanceOutWay(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                showWithdrawOptions((BalanceOutWay) response);
            }

            @Override
            public void onFail(Throwable e) {
                progressDialog.dismiss();
                ToastUtils2.showToast(MyBalanceActivity.this, e);
            }

            // The list is built in the order bank card, Alipay, WeChat; the bank entry needs
            // cardEnabled with hideBankCard false.
            public void showWithdrawOptions(BalanceOutWay balanceOutWay) {
                progressDialog.dismiss();
                if (balanceOutWay != null && balanceOutWay.getOutputWay() != null) {
                    alipayEnabled = balanceOutWay.getOutputWay().isAlipay();
                    cardEnabled = balanceOutWay.getOutputWay().isCard();
                    wechatEnabled = balanceOutWay.getOutputWay().isWechat();
                }

                List<String> list = new ArrayList<>();
                if (cardEnabled && !hideBankCard) {
                    list.add(getString(R.string.activity_my_balance_money_out_bank));
                }
                if (alipayEnabled) {
                    list.add(getString(R.string.activity_my_balance_money_out_alipay));
                }
                if (wechatEnabled) {
                    list.add(getString(R.string.activity_my_balance_money_out_wechat));
                }
                // With no listed channel, the bank card flow (type 0) still opens unless
                // hideBankCard is set; in that case a toast says no payout way is available.
                if (list.isEmpty()) {
                    if (!hideBankCard)
                        openFetchMoney(0);
                    else
                        ToastUtils2.showToast(MyBalanceActivity.this, getResources().getString(R.string.have_no_avalible_balance_out_type));
                    return;
                }
                // With one entry the checks run Alipay (1), then WeChat (2), then bank card (0).
                // Example: cardEnabled and alipayEnabled with hideBankCard true give a one-item
                // list, so Alipay opens.
                if (list.size() == 1) {
                    if (alipayEnabled) {
                        openFetchMoney(1);
                    } else if (wechatEnabled) {
                        openFetchMoney(2);
                    } else if (cardEnabled) {
                        if (!hideBankCard)
                            openFetchMoney(0);
                        else
                            ToastUtils2.showToast(MyBalanceActivity.this, getResources().getString(R.string.have_no_avalible_balance_out_type));
                        return;
                    }
                    return;
                }
                // With two or more channels, the user chooses in a single-choice dialog that
                // starts with nothing selected (-1).
                final String[] items = new String[list.size()];
                for (int i = 0; i < list.size(); i++)
                    items[i] = list.get(i);
                new AlertDialog.Builder(MyBalanceActivity.this)
                        .setTitle(getString(R.string.activity_my_balance_money_out_type))
                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // The chosen label is matched back to its string resource to
                                // recover the type, so the three labels must differ for the right
                                // screen to open.
                                String select = items[item];
                                if (select.equals(getString(R.string.activity_my_balance_money_out_bank))) {
                                    openFetchMoney(0);
                                } else if (select.equals(getString(R.string.activity_my_balance_money_out_alipay))) {
                                    openFetchMoney(1);
                                } else if (select.equals(getString(R.string.activity_my_balance_money_out_wechat))) {
                                    openFetchMoney(2);
                                }
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Passes the payout type under the "type" extra: 0 for bank card, 1 for Alipay, 2 for WeChat,
     * matching the choices in showWithdrawOptions.
     */
    private void openFetchMoney(int type) {
        ToastUtils2.logInfo("type:" + type);
        Intent intent = new Intent(this, FetchMoneyActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void fetchUserInfo() {
        ToastUtils2.logInfo("start getUserInfo");
        // Uses the token read in setupViews; a failed request is ignored and the screen keeps the
        // cached balance.
        CommonApiManager.getInstance().loadUser(this.sessionToken, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                saveUserInfo((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable e) {

            }

            // Adds the current session token to the fetched user JSON before it replaces the
            // cached user info, so the saved record keeps the token. Any parse or IO error is
            // swallowed, and the finally block redraws the balance from whatever the cache holds
            // in either case.
            public void saveUserInfo(ResponseBody responseBody) {
                try {
                    JSONObject userJson = new JSONObject(new String(responseBody.bytes()));
                    userJson.put("sessionToken", UserManager.getInstance().getSessionToken(MyBalanceActivity.this));
                    UserManager.getInstance().saveUserInfo(MyBalanceActivity.this, userJson);
                } catch (Exception e) {
                } finally {
                    updateBalanceDisplay();
                }
            }
        });
    }

}
