package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.account.models.BalanceDetail;
import com.ixdelin.mobile.module.account.models.BalanceOutWay;
import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.WithdrawalRight;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.account.models.BuyPoint;
import com.ixdelin.mobile.module.account.models.CommunityOrderReport;
import com.ixdelin.mobile.module.account.models.CommunityRevenue;
import com.ixdelin.mobile.module.account.models.DistributionMember;
import com.ixdelin.mobile.module.account.models.RegionArea;
import com.ixdelin.mobile.module.account.models.RegionOrderReport;
import com.ixdelin.mobile.module.account.models.MerchantSettled;
import com.ixdelin.mobile.module.account.models.ShopProtocol;
import com.ixdelin.mobile.module.account.models.ShopProtocolCashDetail;
import java.util.List;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.SaleServiceProgress;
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
     * One page of the members the signed-in member brought in; only those who joined this month when
     * newOnly.
     */
    public void getMembers(boolean newOnly, int skip, int limit, ApiCallback<MaxResponse<DistributionMember>> callback) {
        api.getDistributionMembers(memberId(), "members", joinedWhere(newOnly), "-createdAt", skip, limit).enqueue(toCallback(callback));
    }

    /** As getMembers, for the members of his whole group. */
    public void getGroupMembers(boolean newOnly, int skip, int limit, ApiCallback<MaxResponse<DistributionMember>> callback) {
        api.getDistributionMembers(memberId(), "groupMembers", joinedWhere(newOnly), "-createdAt", skip, limit).enqueue(toCallback(callback));
    }

    private static String joinedWhere(boolean newOnly) {
        if (!newOnly) {
            return "{}";
        }
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.set(month.get(java.util.Calendar.YEAR), month.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
        return "{\"createdAt\":{\"$gte\":" + month.getTimeInMillis() / 1000 * 1000 + "}}";
    }

    public void getRegionAreas(ApiCallback<MaxResponse<RegionArea>> callback) {
        api.getRegionAreas(memberId()).enqueue(toCallback(callback));
    }

    public void getRegionOrderIncome(int zoneCode, ApiCallback<ResponseBody> callback) {
        api.getRegionOrderIncome(memberId(), zoneCode).enqueue(toCallback(callback));
    }

    /** One page of the region's orders, of one district unless zoneCode is 0. */
    public void getRegionOrders(int skip, int limit, int zoneCode, ApiCallback<MaxResponse<RegionOrderReport>> callback) {
        String where = zoneCode == 0 ? "{}" : "{\"zoneCode\":" + zoneCode + "}";
        api.getRegionOrders(memberId(), where, "-createdAt", skip, limit).enqueue(toCallback(callback));
    }

    public void fetchCommunityReport(ApiCallback<ResponseBody> callback) {
        api.fetchCommunityReport(memberId()).enqueue(toCallback(callback));
    }

    public void fetchOrderReports(int skip, int limit, ApiCallback<MaxResponse<CommunityOrderReport>> callback) {
        api.fetchOrderReports(memberId(), "-createdAt", skip, limit).enqueue(toCallback(callback));
    }

    public void fetchRevenueBreakdown(String orderId, int limit, int skip, ApiCallback<MaxResponse<CommunityRevenue>> callback) {
        api.fetchRevenueBreakdown(orderId, skip, limit).enqueue(toCallback(callback));
    }

    public void getBuyPoints(ApiCallback<MaxResponse<BuyPoint>> callback) {
        api.getBuyPoints().enqueue(toCallback(callback));
    }

    public void loadWithdrawalRight(ApiCallback<WithdrawalRight> callback) {
        api.getWithdrawalRight(memberId()).enqueue(toCallback(callback));
    }

    public void loadBalanceOutWay(ApiCallback<BalanceOutWay> callback) {
        api.getBalanceOutWay().enqueue(toCallback(callback));
    }

    /** One page of the member's balance changes: all of them, or the withdrawals (useType 02) only. */
    public void getBalanceRecords(boolean withdrawals, int skip, int limit, ApiCallback<MaxResponse<BalanceDetail>> callback) {
        api.getBalanceRecords(memberId(), withdrawals ? "{\"useType\":\"02\"}" : "{}", "-createdAt", skip, limit).enqueue(toCallback(callback));
    }

    /** Asks for amount (cents) of the balance to be paid out the way applyType says (01 card, 02 Alipay, 03 WeChat). */
    public void withdraw(long amount, String applyType, String account, String name, ApiCallback<ResponseBody> callback) {
        api.withdraw(memberId(), json("amount", String.valueOf(amount), "applyType", applyType, "account", account, "name", name)).enqueue(toCallback(callback));
    }

    /** The member's favorites of one kind (4: mall products). */
    public void getFavors(int type, ApiCallback<FavorList> callback) {
        api.getFavors(memberId(), "{\"type\":" + type + "}").enqueue(toCallback(callback));
    }

    public void deleteFavor(String selfId, ApiCallback<ResponseBody> callback) {
        api.deleteFavor(memberId(), selfId).enqueue(toCallback(callback));
    }

    /** The member's orders of the bill billNum, or all those delivered (3) or received (4) when it is null. */
    public void getAfterSaleOrders(String billNum, ApiCallback<ResponseBody> callback) {
        String where = billNum == null ? "{\"status\":{\"$in\":[3,4]}}" : "{\"billNum\":\"" + billNum + "\"}";
        api.getMallOrders(memberId(), where).enqueue(toCallback(callback));
    }

    public void applySaleService(JSONObject apply, ApiCallback<ResponseBody> callback) {
        api.createSaleService(RequestBody.create(MediaType.parse("application/json"), apply.toString())).enqueue(toCallback(callback));
    }

    /** The member's mall after-sale applications being handled (progress 1, 4) or handled (2, 3). */
    public void getSaleServices(boolean handling, ApiCallback<MaxResponse<SaleServiceProgress>> callback) {
        String where = "{\"memberId\":\"" + memberId() + "\",\"applyProgress\":{\"$in\":" + (handling ? "[1,4]" : "[2,3]") + "}}";
        api.getSaleServices("mall/sale/service", where, "-createdAt").enqueue(toCallback(callback));
    }

    /** The after-sale applications of an order of the platform. */
    public void getServiceProgress(String userId, String orderId, ApiCallback<MaxResponse<SaleServiceProgress>> callback) {
        api.getSaleServices("sale/service", progressWhere(userId, orderId), "-createdAt").enqueue(toCallback(callback));
    }

    /** The after-sale applications of an order of a mall. */
    public void getMallProgress(String userId, String orderId, ApiCallback<MaxResponse<SaleServiceProgress>> callback) {
        api.getSaleServices("mall/sale/service", progressWhere(userId, orderId), "-createdAt").enqueue(toCallback(callback));
    }

    private static String progressWhere(String userId, String orderId) {
        return "{\"memberId\":\"" + userId + "\",\"orderId\":\"" + orderId + "\"}";
    }

    /** Records the company and tracking number of the parcel sent back for the application id. */
    public void updateExpress(String code, String number, String id, boolean isMall, ApiCallback<ResponseBody> callback) {
        api.updateSaleService(isMall ? "mall/sale/service" : "sale/service", id, json("expressCompanyCode", code, "expressNum", number)).enqueue(toCallback(callback));
    }

    public void getMerchantSettled(ApiCallback<MerchantSettled> callback) {
        api.getShopApply(memberId()).enqueue(toCallback(callback));
    }

    public void submitMerchantSettled(MerchantSettled settled, ApiCallback<ResponseBody> callback) {
        api.submitShopApply(memberId(), settled).enqueue(toCallback(callback));
    }

    public void getShopProtocol(ApiCallback<ShopProtocol> callback) {
        api.getShopProtocol().enqueue(toCallback(callback));
    }

    public void getShopCashDetail(String applyId, ApiCallback<List<ShopProtocolCashDetail>> callback) {
        api.getShopApplyBills(applyId).enqueue(toCallback(callback));
    }

    public void applyRefund(String applyId, int type, ApiCallback<ResponseBody> callback) {
        api.applyShopRefund(applyId, type).enqueue(toCallback(callback));
    }

    private static String memberId() {
        return UserManager.getInstance().getUserId(CommonLibApp.getInstance());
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
