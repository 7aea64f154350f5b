/*
 * Builds the account screen from one layout holding a sign-in area and an account area, and
 * showState picks which one is visible from UserManager each time the fragment resumes. The
 * sign-in form has two modes toggled by setMode: phone plus texted code, or phone plus password.
 * Both modes pass through checkedPhone first and share one callback in login, which saves the
 * returned user JSON, starts IM and then hands off to the listener or redraws. sendCode asks the
 * server for a code and starts a 60-second countdown on the button; for a reset it also opens the
 * reset screen, whose OK result switches the form to password mode. The entries list is rebuilt
 * from ENTRIES on each showState, keeping only those whose activity resolves in the installed app.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.activities.AccountActivity;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.maxleap.utils.Md5;

import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * The account tab and the body of AccountActivity: signs the member in (phone and texted code, a
 * new phone being registered, or phone and password) and, once signed in, shows the member and the
 * entries to the account screens that this build holds.
 */
public class AccountFragment extends BaseFragment {

    /**
     * Request code for the reset-password screen; onActivityResult needs both this code and
     * RESULT_OK before it switches to password mode.
     */
    private static final int REQUEST_RESET_PASSWORD = 21;
    /**
     * Class names are joined as strings and resolved at run time, so a name with no matching
     * activity is dropped by showState rather than failing.
     */
    private static final String ACTIVITIES = "com.ixdelin.mobile.module.account.activities.";
    /** Title and screen of each entry of the "my account" page. */
    private static final Object[][] ENTRIES = {
            {R.string.maccount_entry_wallet, ACTIVITIES + "MyBalanceActivity"},
            {R.string.maccount_entry_points, ACTIVITIES + "ExchangePointsActivity"},
            {R.string.maccount_entry_buy_points, ACTIVITIES + "BuyPointsActivity"},
            {R.string.maccount_entry_vouchers, ACTIVITIES + "MyVoucherActivity"},
            {R.string.maccount_entry_shopping_cards, ACTIVITIES + "MyShoppingCardActivity"},
            {R.string.maccount_entry_favorites, ACTIVITIES + "FavorActivity"},
            {R.string.maccount_entry_after_sale, ACTIVITIES + "AfterSaleActivity"},
            {R.string.maccount_entry_messages, ACTIVITIES + "MessageNoticeActivity"},
            {R.string.maccount_entry_wallet_messages, ACTIVITIES + "WalletMessageActivity"},
            {R.string.maccount_entry_pay_records, ACTIVITIES + "PayOrderListActivity"},
            {R.string.maccount_entry_member_card, ACTIVITIES + "VipActivity"},
            {R.string.maccount_entry_member_level, "com.ixdelin.mobile.appmaker.activities.MemberLevelBenefitsActivity"},
            {R.string.maccount_entry_merchant, ACTIVITIES + "MerchantSettledActivity"},
            {R.string.maccount_entry_distribution, ACTIVITIES + "DistributionMemberActivity"},
            {R.string.maccount_entry_community, ACTIVITIES + "CommunityReportActivity"},
            {R.string.maccount_entry_region_orders, ACTIVITIES + "RegionOrderListActivity"},
            {R.string.maccount_entry_region_report, ACTIVITIES + "RegionOrderReportActivity"},
            {R.string.maccount_entry_settings, ACTIVITIES + "SettingsActivity"},
    };

    /**
     * Null unless the host sets it; login's success then falls back to showState.
     */
    private AccountActivity.ActionCallback accountListener;
    private View loginArea;
    private View accountArea;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button sendCodeButton;
    private TextView switchModeView;
    /**
     * True while the form signs in with a password; setMode keeps it in step with the visible
     * input, and login reads it to pick the API call.
     */
    private boolean byPassword;
    /**
     * The running resend countdown, or null before the first code is sent; it is kept so that a
     * new send or onDestroyView can cancel the old one.
     */
    private CountDownTimer codeTimer;

    /**
     * Told once the member has signed in (AccountActivity then closes, or claims vouchers).
     */
    public void setAccountListener(AccountActivity.ActionCallback listener) {
        this.accountListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_account, container, false);
        loginArea = view.findViewById(R.id.login_area);
        accountArea = view.findViewById(R.id.account_area);
        phoneInput = (EditText) view.findViewById(R.id.login_phone);
        codeInput = (EditText) view.findViewById(R.id.login_code);
        passwordInput = (EditText) view.findViewById(R.id.login_password);
        sendCodeButton = (Button) view.findViewById(R.id.login_send_code);
        switchModeView = (TextView) view.findViewById(R.id.login_switch_mode);
        // A plain send only texts the code and starts the countdown.
        sendCodeButton.setOnClickListener(v -> sendCode(false));
        view.findViewById(R.id.login_confirm).setOnClickListener(v -> login());
        // The forgotten-password link uses the same send, which on success also opens the reset
        // screen.
        view.findViewById(R.id.login_forget_password).setOnClickListener(v -> sendCode(true));
        switchModeView.setOnClickListener(v -> setMode(!byPassword));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on each resume so that a sign-in or sign-out made on another screen shows when
        // the member comes back.
        showState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled so that ticks stop writing to a button whose view is gone; the field stays
        // assigned, so a later startCodeTimer cancelling it again does no harm.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    private void setMode(boolean password) {
        byPassword = password;
        // The code field is hidden through its parent view rather than by itself, so anything
        // sharing that container is hidden with it.
        passwordInput.setVisibility(password ? View.VISIBLE : View.GONE);
        ((View) codeInput.getParent()).setVisibility(password ? View.GONE : View.VISIBLE);
        // The link names the other mode: in password mode it offers code sign-in, and the reverse.
        switchModeView.setText(password ? R.string.maccount_login_by_code : R.string.maccount_login_by_password);
    }

    /**
     * The phone typed in, or null after marking the field when it is empty or not a phone number.
     */
    private String checkedPhone() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(getString(R.string.fragment_login_tel_empty_error));
            return null;
        }
        // PhoneUtils decides what counts as a number; the trimmed text is what gets checked and
        // returned.
        if (!PhoneUtils.isValid(phone)) {
            phoneInput.setError(getString(R.string.fragment_login_tel_invalid_error));
            return null;
        }
        return phone;
    }

    /**
     * Texts a code to the phone; for a forgotten password, then opens the reset screen for it.
     */
    private void sendCode(final boolean forReset) {
        final String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        // Disabled before the request to stop repeated sends; after a success it stays off until
        // the countdown's onFinish, and after a failure onFail turns it back on.
        sendCodeButton.setEnabled(false);
        AccountApi.getInstance().sendSmsCode(phone, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // The fragment may have been detached while the request ran; in that case no
                // toast, timer or screen is started.
                if (getActivity() == null) {
                    return;
                }
                ToastUtils2.show(getActivity(), R.string.maccount_login_code_sent);
                startCodeTimer();
                if (forReset) {
                    Intent intent = new Intent().setClassName(getActivity(), ACTIVITIES + "ResetPasswordActivity");
                    intent.putExtra("INTENT_KEY_RESET_PHONE", phone);
                    // Started for a result so that onActivityResult can switch the form to
                    // password mode once the reset reports RESULT_OK.
                    startActivityForResult(intent, REQUEST_RESET_PASSWORD);
                }
            }

            @Override
            public void onFail(Throwable error) {
                sendCodeButton.setEnabled(true);
                if (getActivity() != null) {
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        });
    }

    private void startCodeTimer() {
        // Read now, while the fragment is attached, so that onFinish can restore the button text
        // without calling getString later.
        final String label = getString(R.string.maccount_login_send_code);
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        // Sixty seconds in one-second ticks, each shown as whole seconds by integer division: a
        // tick with 42300 ms left gives 42300 / 1000 = 42, shown as "42s".
        codeTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                sendCodeButton.setText(left / 1000 + "s");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText(label);
                sendCodeButton.setEnabled(true);
            }
        }.start();
    }

    private void login() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        // One callback serves both kinds of sign-in, so saving the user, starting IM and the
        // follow-up are the same whichever input the form used.
        ApiCallbacks.ApiCallback<ResponseBody> callback = new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The body is read as text and parsed as a JSON object; a read or parse error
                    // goes to onFail, which toasts it because it matches neither error code.
                    UserManager.getInstance().saveUserInfo(getActivity(), new JSONObject(result.string()));
                } catch (Exception e) {
                    onFail(e);
                    return;
                }
                // IM starts for the member now, as it does at start-up for one already signed in.
                CommonLibApp.getInstance().initIm();
                // When a host is listening, the host decides what comes next; when there is none,
                // the fragment switches itself to the account area.
                if (accountListener != null) {
                    accountListener.onAction();
                } else {
                    showState();
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                // valueOf turns a null message into the text "null", so contains never throws; the
                // server's error JSON is matched as raw text inside the message.
                String message = String.valueOf(error.getMessage());
                // Error code 301 is shown on the code field and 210 on the password field; any
                // other failure, including one with no message, becomes a toast.
                if (message.contains("\"errorCode\":301")) {
                    codeInput.setError(getString(R.string.fragment_login_verify_wrong));
                } else if (message.contains("\"errorCode\":210")) {
                    passwordInput.setError(getString(R.string.maccount_login_wrong_password));
                } else {
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        };
        if (byPassword) {
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                passwordInput.setError(getString(R.string.fragment_login_password_empty_error));
                return;
            }
            // The password goes through Md5.encode and is never sent as typed.
            AccountApi.getInstance().loginWithPassword(phone, Md5.encode(password), callback);
        } else {
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                codeInput.setError(getString(R.string.fragment_login_password_code_empty_error));
                return;
            }
            AccountApi.getInstance().loginWithCode(phone, code, callback);
        }
    }

    /**
     * The sign-in form when nobody is signed in, else the member and the entries.
     */
    private void showState() {
        // Called from onResume and after sign-in; without a view the lookups below would fail, so
        // nothing is drawn.
        if (getView() == null) {
            return;
        }
        // The saved user JSON is read before the check but only used when signedIn is true.
        JSONObject user = UserManager.getInstance().getUserJson(getActivity());
        boolean signedIn = UserManager.getInstance().isLogin(getActivity());
        loginArea.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        accountArea.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        if (!signedIn) {
            return;
        }
        String name = user.optString("nickName");
        ((TextView) getView().findViewById(R.id.account_user_name)).setText(TextUtils.isEmpty(name)
                ? getString(R.string.fragment_account_user_no_name) : name);
        ((TextView) getView().findViewById(R.id.account_user_level_name)).setText(user.optString("levelName"));
        String icon = user.optString("icon");
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(this).load(icon).into((ImageView) getView().findViewById(R.id.account_user_icon));
        }
        LinearLayout entries = (LinearLayout) getView().findViewById(R.id.account_entries);
        // Cleared first because showState runs on every resume; without this the entries would be
        // appended again each time.
        entries.removeAllViews();
        for (Object[] entry : ENTRIES) {
            final Intent intent = new Intent().setClassName(getActivity(), (String) entry[1]);
            // entry[0] holds a boxed Integer, so equals with the int resource id compares values,
            // not identities.
            if (entry[0].equals(R.string.maccount_entry_vouchers)) {
                // The codes its exchange takes: the mall's where the mall module is on, as
                // RedeemCodeActivity decides.
                intent.putExtra("type", getResources().getInteger(R.integer.business) < 1001 ? 2 : 1);
            }
            // Entries whose activity is not in the installed app are left out, so the page lists
            // fewer rows instead of opening a screen that does not exist.
            if (getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
                continue;
            }
            // Each row is a stock one-line list item; the intent captured by its click listener is
            // the one built for this entry.
            TextView item = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, entries, false);
            item.setText((Integer) entry[0]);
            item.setOnClickListener(v -> startActivity(intent));
            entries.addView(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the reset screen switches to password mode; a cancelled reset
        // leaves the form as it was.
        if (requestCode == REQUEST_RESET_PASSWORD && resultCode == Activity.RESULT_OK) {
            setMode(true);
        }
    }
}
