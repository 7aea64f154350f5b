package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Singleton facade over AccountService. Each method enqueues its request and returns at once; the
 * result reaches the ApiCallback through toCallback from ApiCallbacks.
 */
public class AccountApi extends ApiCallbacks {
    private static AccountApi instance;
    private AccountService api;

    /**
     * The service is resolved once from CommonLibApp, so the app instance must exist before the
     * first getInstance().
     */
    private AccountApi() {
        api = CommonLibApp.getInstance().getApiService(AccountService.class);
    }

    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * Loads the law texts of the app; the caller reads the registerAgreement field.
     */
    public void loadRegisterAgreement(String appId, ApiCallback<ResponseBody> callback) {
        api.getLaw(appId).enqueue(toCallback(callback));
    }

    /**
     * Loads the share settings of the member card (title, icon, desc).
     */
    public void loadShareCard(ApiCallback<ResponseBody> callback) {
        api.getShareCard().enqueue(toCallback(callback));
    }

    /**
     * Has a sign-in code texted to phone.
     */
    public void sendSmsCode(String phone, ApiCallback<ResponseBody> callback) {
        api.sendSmsCode(json("phone", phone)).enqueue(toCallback(callback));
    }

    /**
     * Signs in with a texted code; a phone not known yet is registered.
     */
    public void loginWithCode(String phone, String code, ApiCallback<ResponseBody> callback) {
        api.login(json("phone", phone, "code", code)).enqueue(toCallback(callback));
    }

    /**
     * Signs in with the MD5 digest of the password.
     */
    public void loginWithPassword(String phone, String password, ApiCallback<ResponseBody> callback) {
        api.login(json("phone", phone, "password", password)).enqueue(toCallback(callback));
    }

    /**
     * Ends the session; the token travels in the session header that every request carries.
     */
    public void logout(String sessionToken, ApiCallback<ResponseBody> callback) {
        api.logout().enqueue(toCallback(callback));
    }

    /**
     * Sets the password (its MD5 digest) of phone, proved by a texted code.
     */
    public void resetPassword(String phone, String code, String password, ApiCallback<ResponseBody> callback) {
        api.resetPassword(json("phone", phone, "code", code, "password", password)).enqueue(toCallback(callback));
    }

    /**
     * Changes the given name, value pairs of the member's record.
     */
    public void updateUser(String userId, ApiCallback<ResponseBody> callback, String... fields) {
        api.updateUser(userId, json(fields)).enqueue(toCallback(callback));
    }

    /**
     * Whether another member than userId holds phone: the answer's count is 0 when nobody does.
     */
    public void checkPhoneExists(String userId, String phone, ApiCallback<MaxResponse<Object>> callback) {
        JSONObject where = new JSONObject();
        try {
            where.put("phone", phone).put("objectId", new JSONObject().put("$ne", userId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.queryMembers(where.toString(), 1).enqueue(toCallback(callback));
    }

    public void verifySmsCode(String phone, String code, ApiCallback<ResponseBody> callback) {
        api.verifySmsCode(json("phone", phone, "code", code)).enqueue(toCallback(callback));
    }

    public void changePhone(String userId, String phone, String code, ApiCallback<ResponseBody> callback) {
        api.changePhone(userId, json("phone", phone, "code", code)).enqueue(toCallback(callback));
    }

    /**
     * One page of the signed-in member's payments.
     */
    public void getPayOrders(int limit, int skip, ApiCallback<MaxResponse<CashierCreateInfo>> callback) {
        String memberId = UserManager.getInstance().getUserId(CommonLibApp.getInstance());
        String where = new JSONObject(java.util.Collections.singletonMap("memId", memberId)).toString();
        api.getPayOrders(memberId, where, "-createdAt", limit, skip).enqueue(toCallback(callback));
    }

    public void markAsRead(String objectId, boolean read, ApiCallback<ResponseBody> callback) {
        api.markAsRead(objectId, json("read", String.valueOf(read))).enqueue(toCallback(callback));
    }

    public void getExchangeSettings(ApiCallback<ResponseBody> callback) {
        api.getExchangeSettings().enqueue(toCallback(callback));
    }

    public void exchangePoints(String token, long points, ApiCallback<ResponseBody> callback) {
        api.exchangePoints(token, json("integral", String.valueOf(points))).enqueue(toCallback(callback));
    }

    public void getIntegralRecords(ApiCallback<ResponseBody> callback) {
        api.getIntegralRecords(UserManager.getInstance().getUserId(CommonLibApp.getInstance())).enqueue(toCallback(callback));
    }

    /**
     * The signed-in member's vouchers of one status (0 usable, 1 used, 2 expired), of the mall mallId when given.
     */
    public void getMyVouchers(int status, String mallId, ApiCallback<ResponseBody> callback) {
        JSONObject where = new JSONObject();
        try {
            where.put("status", status).putOpt("mallId", mallId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.getMyVouchers(UserManager.getInstance().getUserId(CommonLibApp.getInstance()), where.toString()).enqueue(toCallback(callback));
    }

    /**
     * The cards of the member, named by his id or session token.
     */
    public void loadBankCards(String member, ApiCallback<MaxResponse<BankCardInfo>> callback) {
        api.getBankCards(member).enqueue(toCallback(callback));
    }

    public void deleteBankCard(String objectId, ApiCallback<ResponseBody> callback) {
        api.deleteBankCard(UserManager.getInstance().getUserId(CommonLibApp.getInstance()), objectId).enqueue(toCallback(callback));
    }

    public void addBankCard(String userId, String name, String no, String bank, String branch, ApiCallback<ResponseBody> callback) {
        api.addBankCard(userId, json("name", name, "bankcard", no, "bankName", bank, "bankBranch", branch)).enqueue(toCallback(callback));
    }

    public void getBankList(ApiCallback<MaxResponse<Bank>> callback) {
        api.getBankList().enqueue(toCallback(callback));
    }

    public void getBranchRequirement(ApiCallback<ResponseBody> callback) {
        api.getBranchRequirement().enqueue(toCallback(callback));
    }

    /**
     * A JSON body of the given name, value pairs.
     */
    private static RequestBody json(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), object.toString());
    }
}
