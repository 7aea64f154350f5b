/*
 * Wraps the shared CommonApi service in a lazily created singleton that turns plain Java arguments
 * into HTTP requests and sends them asynchronously. Each request method either builds query
 * values, an org.json body or a file or byte RequestBody, gets a Retrofit Call from api and
 * enqueues it, or delegates to a method that does. The outcome reaches the caller's ApiCallback in
 * one of two ways: an anonymous Callback that forwards to handleResponse or handleError, inherited
 * from ApiCallbacks, or the inherited toCallback. No request method returns a result, so callers
 * must wait for the callback. Many get... names only delegate to a load... or similar method, so
 * both names send the same request.
 */
package com.ixdelin.mobile.module.common.api;

import android.net.Uri;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.AdvConfig;
import com.ixdelin.mobile.module.common.models.AppUpdateBean;
import com.ixdelin.mobile.module.common.models.AutoGet;
import com.ixdelin.mobile.module.common.models.BBCSetting;
import com.ixdelin.mobile.module.common.models.BCAndBBCSetting;
import com.ixdelin.mobile.module.common.models.BarrageConfig;
import com.ixdelin.mobile.module.common.models.BuyBalance;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.models.Category;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.ExpressDetail;
import com.ixdelin.mobile.module.common.models.FirstCategory;
import com.ixdelin.mobile.module.common.models.Gift;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.HomeNewPolicyVoucher;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;
import com.ixdelin.mobile.module.common.models.Invoice;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.MemberLevelBuy;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.MessageInfo;
import com.ixdelin.mobile.module.common.models.MsgCount;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductCheckDetail;
import com.ixdelin.mobile.module.common.models.ReserveCategory;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.models.ShoppingCardUseRecord;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.models.ThridPayList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Path;

/**
 * Extending ApiCallbacks supplies handleResponse, handleError and toCallback, which the request
 * methods below use to hand results to their callbacks.
 */
public class CommonApiManager extends ApiCallbacks {
    /**
     * The one shared manager. It stays null until getInstance first runs, and the shown code never
     * replaces it after that.
     */
    private static CommonApiManager instance;
    /**
     * Service interface that every request goes through. It is set once in the constructor and
     * never reassigned here.
     */
    private CommonApi api;

    /**
     * Private, so instances come only from getInstance. It asks CommonLibApp for the CommonApi
     * service, so CommonLibApp.getInstance() must already work when the manager is first
     * requested.
     */
    private CommonApiManager() {
        api = CommonLibApp.getInstance().getApiService(CommonApi.class);
    }

    public static CommonApiManager getInstance() {
        // Lazy creation: the first caller builds the manager, and every later caller gets that
        // same object and therefore the same api service.
        if (instance == null) {
            instance = new CommonApiManager();
        }
        return instance;
    }

    /**
     * Posts userId's new address as a JSON object of ten keys. A getter that returns null leaves
     * its key out, because org.json's put removes a name when given null. updateAddress builds the
     * same ten keys, so a new field has to be added in both places.
     */
    public void addAddress(String userId, Address address, final ApiCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", address.getName());
            jsonObject.put("tel", address.getTel());
            jsonObject.put("street", address.getOnlyStreet());
            jsonObject.put("zoneCode", address.getZoneCode());
            jsonObject.put("zoneAddress", address.getZoneAddress());
            jsonObject.put("building", address.getBuilding());
            jsonObject.put("streetNum", address.getStreetNum());
            jsonObject.put("latitude", address.getLatitude());
            jsonObject.put("longitude", address.getLongitude());
            jsonObject.put("zipcode", address.getZipcode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        // The body is labelled application/json and carries exactly the string from
        // jsonObject.toString().
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        api.postAddress(userId, body).enqueue(toCallback(callback));
    }

    /**
     * Requests userId's addresses from offset 0 with a limit of 1000, sorted by "-createdAt". No
     * later page is ever requested, so this call cannot reach entries beyond the first 1000.
     */
    public void loadAddressList(String userId, final ApiCallback<AddressList> callback) {
        Call<AddressList> call = api.getAddressList(userId, 0, 1000, "-createdAt");
        call.enqueue(new Callback<AddressList>() {
            @Override
            public void onResponse(Call<AddressList> call, Response<AddressList> response) {
                // Any response that arrived, whatever its HTTP status, goes to the inherited
                // handleResponse, which decides what the callback is given.
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<AddressList> call, Throwable t) {
                // Failures where no usable response exists, such as network errors, arrive here
                // and are routed to handleError instead.
                handleError(t, callback);
            }
        });
    }

    /**
     * Alias of loadAddressList; both names send the same request.
     */
    public void getAddressList(String userId, ApiCallback<AddressList> callback) {
        loadAddressList(userId, callback);
    }

    /**
     * The pre-sale rules of a mall, as {"content": html}.
     */
    public void getPreSellRule(String mallId, ApiCallback<ResponseBody> callback) {
        // Uses the same endpoint as loadMallPresellLaw, so the two methods send identical requests
        // for the same mallId.
        api.getMallPresellLaw(mallId).enqueue(toCallback(callback));
    }

    /**
     * Differs from getPreSellRule only in capitalization and delegates to it.
     */
    public void getPresellRule(String mallId, ApiCallback<ResponseBody> callback) {
        getPreSellRule(mallId, callback);
    }

    public void loadAddressListByFilter(String userId, String mallId, String keys, final ApiCallback<AddressList> callback) {
        // Keeps the same paging and sort and adds the mallId and keys. The next method also adds
        // storageId.
        Call<AddressList> call = api.getAddressList(userId, mallId, 0, 1000, "-createdAt", keys);
        call.enqueue(new Callback<AddressList>() {
            @Override
            public void onResponse(Call<AddressList> call, Response<AddressList> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<AddressList> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Sends the same request as loadAddressListByFilter, with storageId placed between the sort
     * order and keys.
     */
    public void loadAddressListWithFilters(String userId, String mallId, String storageId, String keys, final ApiCallback<AddressList> callback) {
        Call<AddressList> call = api.getAddressList(userId, mallId, 0, 1000, "-createdAt", storageId, keys);
        call.enqueue(new Callback<AddressList>() {
            @Override
            public void onResponse(Call<AddressList> call, Response<AddressList> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<AddressList> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Builds the same ten JSON keys as addAddress but sends them with address.getId(). The Address
     * must therefore already carry the server id of the record being changed.
     */
    public void updateAddress(String userId, Address address, final ApiCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", address.getName());
            jsonObject.put("tel", address.getTel());
            jsonObject.put("street", address.getOnlyStreet());
            jsonObject.put("zoneCode", address.getZoneCode());
            jsonObject.put("zoneAddress", address.getZoneAddress());
            jsonObject.put("building", address.getBuilding());
            jsonObject.put("streetNum", address.getStreetNum());
            jsonObject.put("latitude", address.getLatitude());
            jsonObject.put("longitude", address.getLongitude());
            jsonObject.put("zipcode", address.getZipcode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        api.updateAddress(userId, address.getId(), body).enqueue(toCallback(callback));
    }

    /**
     * Sends only the two ids. The callback receives the raw response body.
     */
    public void deleteAddress(String userId, String addressId, final ApiCallback<ResponseBody> callback) {
        api.deleteAddress(userId, addressId).enqueue(toCallback(callback));
    }

    /**
     * Logs both ids through ToastUtils2.log before building the request. loadAddressDetail does
     * the same and adds mallId to the lookup.
     */
    public void loadAddress(String userId, String addressId, final ApiCallback<Address> callback) {
        ToastUtils2.log("getAddress userId : " + userId);
        ToastUtils2.log("getAddress addressId : " + addressId);
        Call<Address> call = api.getAddress(userId, addressId);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<Address> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Backs the three-argument getAddress overload. It is the same lookup as loadAddress, with
     * mallId passed as well.
     */
    public void loadAddressDetail(String userId, String addressId, String mallId,  final ApiCallback<Address> callback) {
        ToastUtils2.log("getAddress userId : " + userId);
        ToastUtils2.log("getAddress addressId : " + addressId);
        Call<Address> call = api.getAddress(userId, addressId, mallId);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Changes the default address by updating the user record, not the address, with the body
     * {"defaultAddressId": n}. Integer.valueOf makes the id a JSON number, so "42" is sent as 42
     * rather than "42".
     */
    public void updateDefaultAddress(String userId, String addressId, final ApiCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // addressId must be a decimal int string. A null or a value such as "a1" throws
            // NumberFormatException, which the JSONException catch does not handle, so it reaches
            // the caller and no request is sent.
            jsonObject.put("defaultAddressId", Integer.valueOf(addressId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        api.updateUser(userId, body).enqueue(toCallback(callback));
    }

    /**
     * key must not be null, because toString() is called on it. Uri.encode keeps ':' and
     * percent-encodes the rest, so "a b:c" is sent as "a%20b:c". skip and limit page the results.
     */
    public void searchMembers(String userId, String key, int skip, int limit, final ApiCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.queryMember(userId, Uri.encode(key.toString(), ":"), skip, limit);
        call.enqueue(toCallback(callback));
    }

    /**
     * platform is passed through unchanged, and the parsed AppUpdateBean goes to the callback.
     */
    public void loadAppLastVersion(String platform, final ApiCallback<AppUpdateBean> callback) {
        Call<AppUpdateBean> call = api.getAppLastVersion(platform);
        call.enqueue(new Callback<AppUpdateBean>() {
            @Override
            public void onResponse(Call<AppUpdateBean> call, Response<AppUpdateBean> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<AppUpdateBean> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Takes no arguments. The parsed Domain goes to the callback through the usual response and
     * error routing.
     */
    public void loadDomain(final ApiCallback<Domain> callback) {
        Call<Domain> call = api.getDomain();
        call.enqueue(new Callback<Domain>() {
            @Override
            public void onResponse(Call<Domain> call, Response<Domain> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<Domain> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Only langType 1 selects "EN". 0, 2 or any other value selects "CH".
     */
    public void loadSmsAreas(int langType, final ApiCallback<ArrayList<CountryArea>> callback) {
        String lang = langType == 1 ? "EN" : "CH";
        Call<ArrayList<CountryArea>> call = api.getSMSArea(lang);
        call.enqueue(new Callback<ArrayList<CountryArea>>() {
            @Override
            public void onResponse(Call<ArrayList<CountryArea>> call, Response<ArrayList<CountryArea>> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<ArrayList<CountryArea>> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Hands the callback to toCallback instead of writing out a Callback. getAutoGet is its alias.
     */
    public void loadAutoGet(ApiCallback<AutoGet> callback) {
        api.autoGet().enqueue(toCallback(callback));
    }

    public void getAutoGet(ApiCallback<AutoGet> callback) {
        loadAutoGet(callback);
    }

    public void loadBbcPlatCategory(int categoryId, ApiCallback<Category> callback) {
        // Reads the current zone id from CommonLibApp on every call, so a changed zone applies to
        // the next request. loadB2b2cCategory below sends no zone.
        api.getBBCPlatCategoryById(categoryId, CommonLibApp.getInstance().getZoneId()).enqueue(toCallback(callback));
    }

    public void loadB2b2cCategory(int categoryId, ApiCallback<Category> callback) {
        api.getB2B2CCategoryById(categoryId).enqueue(toCallback(callback));
    }

    /**
     * Asks only for enabled gifts. The where value {"isEnabled":true} is encoded with ':' kept,
     * giving %7B%22isEnabled%22:true%7D, and results are ordered by "seq".
     */
    public void loadGiftInfo(ApiCallback<MaxResponse<Gift>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isEnabled", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.getGiftInfo(Uri.encode(jsonObject.toString(), ":"), "seq").enqueue(toCallback(callback));
    }

    /**
     * Returns the raw user body. getMemberInfo sends this same request.
     */
    public void loadUser(String userId, ApiCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.getUser(userId);
        call.enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments; the parsed ThridPayList goes to the callback.
     */
    public void loadThirdPayList(ApiCallback<ThridPayList> callback) {
        api.getThridPay().enqueue(toCallback(callback));
    }

    public void uploadIconBytes(byte[] bytes, ApiCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), bytes);
        api.uploadIcon(body).enqueue(toCallback(callback));
    }

    public void uploadIconFile(File file, ApiCallback<ResponseBody> callback) {
        // OkHttp reads a File body when it writes the request, so the file must still exist and be
        // readable when the queued call runs.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        api.uploadIcon(body).enqueue(toCallback(callback));
    }

    /**
     * Sends the file as multipart/form-data, passing the file's own name as the name argument.
     */
    public void uploadFile(File file, ApiCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Call<ResponseBody> call = api.uploadFile(file.getName(), body);
        call.enqueue(toCallback(callback));
    }

    /** Uploads bytes as a new picture file; the answer holds its "url". */
    public void uploadFile(byte[] bytes, ApiCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), bytes);
        // Names the upload after the current time in milliseconds plus ".png", for example
        // 1234567890123.png, whatever format the bytes actually hold.
        api.uploadFile(System.currentTimeMillis() + ".png", body).enqueue(toCallback(callback));
    }

    /**
     * Alias of the byte-array uploadFile.
     */
    public void uploadBytes(byte[] bytes, ApiCallback<ResponseBody> callback) {
        uploadFile(bytes, callback);
    }

    public void uploadBackground(File file, final ApiCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        Call<ResponseBody> call = api.uploadBackground(body);
        call.enqueue(toCallback(callback));
    }

    /**
     * The callback receives a plain List of attributes, not a MaxResponse wrapper.
     */
    public void loadAccountCustomAttrs(final ApiCallback<List<AccountCustomAttr>> callback) {
        Call<List<AccountCustomAttr>> call = api.getAccountCustomAttr();
        call.enqueue(new Callback<List<AccountCustomAttr>>() {
            @Override
            public void onResponse(Call<List<AccountCustomAttr>> call, Response<List<AccountCustomAttr>> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<List<AccountCustomAttr>> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    public void loadCopyright(final ApiCallback<Copyright> callback) {
        Call<Copyright> call = api.getCopyright();
        call.enqueue(new Callback<Copyright>() {
            @Override
            public void onResponse(Call<Copyright> call, Response<Copyright> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Copyright> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Sends cmsKey with a fixed second argument of 0, which callers cannot change.
     */
    public void loadCms(String cmsKey, final ApiCallback<Cms> callback) {
        Call<Cms> call = api.getCms(cmsKey, 0);
        call.enqueue(new Callback<Cms>() {
            @Override
            public void onResponse(Call<Cms> call, Response<Cms> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<Cms> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Looks up a reserve category by its string id. getShopReserveCategoryById below uses a
     * different service call that returns the same type.
     */
    public void loadReserveCategory(String categoryId, final ApiCallback<ReserveCategory> callback) {
        Call<ReserveCategory> call = api.getReserveCategorySimple(categoryId);
        call.enqueue(new Callback<ReserveCategory>() {
            @Override
            public void onResponse(Call<ReserveCategory> call, Response<ReserveCategory> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<ReserveCategory> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Uses getSimpleCategoryInfo with no zone. loadBbcSecondCategory returns the same type but
     * also sends the current zone id.
     */
    public void loadSecondCategory(String categoryId, final ApiCallback<SecondCategory> callback) {
        Call<SecondCategory> call = api.getSimpleCategoryInfo(categoryId);
        call.enqueue(new Callback<SecondCategory>() {
            @Override
            public void onResponse(Call<SecondCategory> call, Response<SecondCategory> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<SecondCategory> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Looks up a category by a separate mongo id and returns a CommonCategoryMongo rather than a
     * SecondCategory.
     */
    public void loadMongoCategory(String mongoCategoryId, final ApiCallback<CommonCategoryMongo> callback) {
        Call<CommonCategoryMongo> call = api.getSimpleMongoCategoryInfo(mongoCategoryId);
        call.enqueue(new Callback<CommonCategoryMongo>() {
            @Override
            public void onResponse(Call<CommonCategoryMongo> call, Response<CommonCategoryMongo> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<CommonCategoryMongo> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    public void loadBbcSecondCategory(String categoryId, final ApiCallback<SecondCategory> callback) {
        // The zone id is read from CommonLibApp when the call is built, as in loadBbcPlatCategory.
        Call<SecondCategory> call = api.getBBCSimpleCategoryInfo(categoryId, CommonLibApp.getInstance().getZoneId());
        call.enqueue(new Callback<SecondCategory>() {
            @Override
            public void onResponse(Call<SecondCategory> call, Response<SecondCategory> response) {
                handleResponse(response, callback);
            }

            @Override
            public void onFailure(Call<SecondCategory> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Takes no arguments. getHomeVoucher is its alias.
     */
    public void loadPopupVouchers(final ApiCallback<HomeVoucherResponse> callback) {
        Call<HomeVoucherResponse> call = api.getPopupVouchers();
        call.enqueue(new Callback<HomeVoucherResponse>() {
            @Override
            public void onResponse(Call<HomeVoucherResponse> call, Response<HomeVoucherResponse> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<HomeVoucherResponse> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    public void getHomeVoucher(ApiCallback<HomeVoucherResponse> callback) {
        loadPopupVouchers(callback);
    }

    /**
     * getAboutInfo and getAgreementText both call loadStatement with the appId they are given, so
     * they send identical requests for the same appId.
     */
    public void getAboutInfo(String appId, ApiCallback<ResponseBody> callback) {
        loadStatement(appId, callback);
    }

    public void getAgreementText(String appId, ApiCallback<ResponseBody> callback) {
        loadStatement(appId, callback);
    }

    /**
     * Alias of loadShoppingCardExplain.
     */
    public void getShoppingCardExplain(ApiCallback<ResponseBody> callback) {
        loadShoppingCardExplain(callback);
    }

    /**
     * Alias of loadOfflineMessages. Note the argument order: limit comes before skip.
     */
    public void getMessages(int limit, int skip, String where, ApiCallback<MaxResponse<MessageInfo>> callback) {
        loadOfflineMessages(limit, skip, where, callback);
    }

    public void getMemberInfo(String userId, ApiCallback<ResponseBody> callback) {
        loadUser(userId, callback);
    }

    /**
     * Posts {"voucherId": id} as JSON. receiveBbcVoucher builds the identical body and differs
     * only in calling receiveVoucherBBC.
     */
    public void receiveVoucher(String voucherId, ApiCallback<ResponseBody> callback) {
        ToastUtils2.log("useVoucher voucherId : " + voucherId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("voucherId", voucherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<ResponseBody> call = api.receiveVoucher(body);
        call.enqueue(toCallback(callback));
    }

    public void receiveBbcVoucher(String voucherId, ApiCallback<ResponseBody> callback) {
        ToastUtils2.log("useVoucher voucherId : " + voucherId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("voucherId", voucherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<ResponseBody> call = api.receiveVoucherBBC(body);
        call.enqueue(toCallback(callback));
    }

    /**
     * Wraps the code in a JSON body {"code": code}. exchangeBbcVoucher below instead passes the
     * raw code straight to voucherExchangeBBC with no JSON.
     */
    public void exchangeVoucher(String code, final ApiCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<ResponseBody> call = api.voucherExchange(requestBody);
        call.enqueue(toCallback(callback));
    }

    public void exchangeBbcVoucher(String code, final ApiCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.voucherExchangeBBC(code);
        call.enqueue(toCallback(callback));
    }

    /**
     * Returns the raw body for userId. getMemberIntegral is its alias.
     */
    public void loadIntegralAndSetting(String userId, final ApiCallback<ResponseBody> callback) {
        Call<ResponseBody> call = api.getIntegralAndSetting(userId);
        call.enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments. getCashierDeskList is its alias.
     */
    public void loadCashierDesk(final ApiCallback<CashierDeskResponse> callback) {
        Call<CashierDeskResponse> call = api.getCashierDeskInfo();
        call.enqueue(new Callback<CashierDeskResponse>() {
            @Override
            public void onResponse(Call<CashierDeskResponse> call, Response<CashierDeskResponse> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<CashierDeskResponse> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * The three create methods pass the CashierCreateRequest object as is and differ only in the
     * service call. How the object becomes a request body depends on how the api service was
     * built.
     */
    public void createCashierOrder(CashierCreateRequest request, final ApiCallback<CashierCreateInfo> callback) {
        Call<CashierCreateInfo> call = api.postCashierOrder(request);
        call.enqueue(new Callback<CashierCreateInfo>() {
            @Override
            public void onResponse(Call<CashierCreateInfo> call, Response<CashierCreateInfo> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<CashierCreateInfo> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    public void createMallCashierOrder(CashierCreateRequest request, final ApiCallback<CashierCreateInfo> callback) {
        Call<CashierCreateInfo> call = api.postMallCashierOrder(request);
        call.enqueue(new Callback<CashierCreateInfo>() {
            @Override
            public void onResponse(Call<CashierCreateInfo> call, Response<CashierCreateInfo> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<CashierCreateInfo> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    public void createPayOrder(CashierCreateRequest request, final ApiCallback<CashierCreateInfo> callback) {
        Call<CashierCreateInfo> call = api.postPayOrder(request);
        call.enqueue(new Callback<CashierCreateInfo>() {
            @Override
            public void onResponse(Call<CashierCreateInfo> call, Response<CashierCreateInfo> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<CashierCreateInfo> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * languageType fills the {id} path segment: AddressDBInit passes 0 for "zh" and 1 for any
     * other language.
     */
    public void loadAddressJson(final int languageType, final ApiCallback<ResponseBody> callback){
        // Passes the int straight through as the path value; no other value is checked or mapped
        // here.
        api.getAddressJson(languageType).enqueue(toCallback(callback));
    }
    /**
     * Takes no arguments; the callback receives the raw body.
     */
    public void loadAddressUpdateTime(final ApiCallback<ResponseBody> callback){
        api.getAddressUpdateTime().enqueue(toCallback(callback));
    }

    /**
     * Takes member, order and logistics ids. loadExpressDetail is the non-BBC counterpart with the
     * same three ids.
     */
    public void loadBbcExpressDetail(String memId, String orderId, String logisticsId, final ApiCallback<ExpressDetail> callback) {
        Call<ExpressDetail> call = api.getBBCExpressDetail(memId, orderId, logisticsId);
        call.enqueue(new Callback<ExpressDetail>() {
            @Override
            public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<ExpressDetail> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * This is the same endpoint as loadBbcExpressDetail, called without a logistics id.
     */
    public void loadBbcExpressDetailShort(String memId, String orderId, final ApiCallback<ExpressDetail> callback) {
        Call<ExpressDetail> call = api.getBBCExpressDetail(memId, orderId);
        call.enqueue(new Callback<ExpressDetail>() {
            @Override
            public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<ExpressDetail> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Non-BBC counterpart of loadBbcExpressDetail.
     */
    public void loadExpressDetail(String memId, String orderId, String logisticsId, final ApiCallback<ExpressDetail> callback) {
        Call<ExpressDetail> call = api.getExpressDetail(memId, orderId, logisticsId);
        call.enqueue(new Callback<ExpressDetail>() {
            @Override
            public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                handleResponse(response, callback);
            }
            @Override
            public void onFailure(Call<ExpressDetail> call, Throwable t) {
                handleError(t, callback);
            }
        });
    }

    /**
     * Two-id variant of loadExpressDetail. It hands the callback to toCallback instead of an
     * anonymous Callback.
     */
    public void loadExpressDetailRaw(String memId, String orderId, final ApiCallback<ExpressDetail> callback) {
        Call<ExpressDetail> call = api.getExpressDetail(memId, orderId);
        call.enqueue(toCallback(callback));
    }
    public void uploadVideo(File file, ApiCallback<ResponseBody> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("video/*"), file);
        api.uploadVideo(body).enqueue(toCallback(callback));
    }

    /**
     * Passes url unchanged to downLoadImage. The callback gets the raw body, and the caller must
     * read the image bytes from it.
     */
    public void downloadImage(String url, ApiCallback<ResponseBody> callback) {
        api.downLoadImage(url).enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments; the parsed AdvConfig goes to the callback.
     */
    public void loadAdvConfig(ApiCallback<AdvConfig> callback) {
        api.getAdvConfig().enqueue(toCallback(callback));
    }

    public void loadTagGroups(ApiCallback<MaxResponse<TagGroup>> callback) {
        // Requests up to 1000 tag groups from offset 0 with an empty order string.
        // getProductTagGroups is its alias.
        api.getTagGroupList(0, 1000, "").enqueue(toCallback(callback));
    }

    public void getProductTagGroups(ApiCallback<MaxResponse<TagGroup>> callback) {
        loadTagGroups(callback);
    }

    /**
     * Asks for valid categories only. The filter {"valid":true} is encoded with ':' kept, giving
     * %7B%22valid%22:true%7D.
     */
    public void loadFirstCategories(boolean isBbc, ApiCallback<MaxResponse<FirstCategory>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // true uses the BBC category list and false the B2C one. Both get the same offset 0, limit
        // 1000, "+seq" order and filter.
        if (isBbc) {
            api.getBBCCategoryList(0, 1000, "+seq", Uri.encode(jsonObject.toString(), ":")).enqueue(toCallback(callback));
        } else {
            api.getB2CCategoryList(0, 1000, "+seq", Uri.encode(jsonObject.toString(), ":")).enqueue(toCallback(callback));
        }
    }

    /**
     * Passes billNum unchanged. The callback receives the raw body.
     */
    public void checkOffCommunityOrder(String billNum, ApiCallback<ResponseBody> callback) {
        api.checkOffCommunityOrder(billNum).enqueue(toCallback(callback));
    }

    /**
     * With orderSource 1, orderType 2 and {"a","b"}, the body is
     * {"orderSource":1,"orderType":2,"orderIds":["a","b"]}. An empty array sends "orderIds":[].
     */
    public void checkPrize(int orderSource, int orderType, String[] orderIds, final ApiCallback<Prize> callback) {
        JSONObject rootJson = new JSONObject();
        JSONArray orderIdArray = new JSONArray();
        try {
            rootJson.put("orderSource", orderSource);
            rootJson.put("orderType", orderType);

            // orderIds must not be null. A null would throw NullPointerException here, which the
            // JSONException catch does not handle, so it reaches the caller and no request is
            // sent.
            for (String orderId : orderIds) {
                orderIdArray.put(orderId);
            }
            rootJson.put("orderIds", orderIdArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), rootJson.toString());
        api.checkPrize(body).enqueue(toCallback(callback));
    }

    /**
     * sign and loadCheckSign take the same memberId and both return the raw body.
     */
    public void sign(String memberId, final ApiCallback<ResponseBody> callback) {
        api.sign(memberId).enqueue(toCallback(callback));
    }

    public void loadCheckSign(String memberId, final ApiCallback<ResponseBody> callback) {
        api.getCheckSign(memberId).enqueue(toCallback(callback));
    }

    /**
     * Takes no zone. loadZoneHpVisualConfig receives the zone id from its caller instead of
     * reading it from CommonLibApp.
     */
    public void loadHpVisualConfig(ApiCallback<HPVisualConfigBBC> callback) {
        api.getHPVisualConfigBBC().enqueue(toCallback(callback));
    }

    public void loadZoneHpVisualConfig(String zoneId, ApiCallback<HPVisualConfigBBC> callback) {
        api.getZoneHPVisualConfigBBC(zoneId).enqueue(toCallback(callback));
    }

    /**
     * Passes boardId unchanged. attention below sends the same id to a different call.
     */
    public void loadBoardById(String boardId, ApiCallback<ResponseBody> callback) {
        api.getBoardById(boardId).enqueue(toCallback(callback));
    }

    public void attention(String boardId, ApiCallback<ResponseBody> callback) {
        api.attention(boardId).enqueue(toCallback(callback));
    }

    /**
     * commentCount and replyCount are passed to getFeedPostDetail as given.
     */
    public void loadFeedPostDetail(String postId, int commentCount, int replyCount, ApiCallback<ResponseBody> callback) {
        api.getFeedPostDetail(postId, commentCount, replyCount).enqueue(toCallback(callback));
    }

    /**
     * Posts the coordinates as JSON numbers. org.json rejects NaN and infinite doubles with a
     * JSONException, so if latitude is NaN, neither key is put and "{}" is sent.
     */
    public void loadAddressByLocation(double latitude, double longitude, final ApiCallback<Address> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        api.getAddressByLocation(body).enqueue(toCallback(callback));
    }

    /**
     * Posts the free-text address as {"address": addressString}. A null string drops the key,
     * leaving "{}".
     */
    public void loadAddressByString(String addressString, final ApiCallback<Address> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address", addressString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        api.getAddressByString(body).enqueue(toCallback(callback));
    }

    /**
     * loadBbcSettings returns a BCAndBBCSetting and loadBbcPlatformSettings returns a BBCSetting.
     * Both take no arguments.
     */
    public void loadBbcSettings(ApiCallback<BCAndBBCSetting> callback) {
        api.getBBCSettings().enqueue(toCallback(callback));
    }

    public void loadBbcPlatformSettings(ApiCallback<BBCSetting> callback) {
        api.getBBCPlatformSettings().enqueue(toCallback(callback));
    }

    /**
     * Posts {"cardPwd": cardPwd} to bind a card. The callback receives the parsed ShoppingCard.
     */
    public void bindShoppingCard(String cardPwd, ApiCallback<ShoppingCard> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardPwd", cardPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        api.bindNewShoppingCard(body).enqueue(toCallback(callback));
    }

    public void loadSelectShoppingCards(boolean available, String mallId, int orderType, List<Long> selectedIds, ApiCallback<MaxResponse<ShoppingCard>> callback) {
        StringBuilder builder = new StringBuilder();
        if (selectedIds != null) {
            for (int i = 0; i < selectedIds.size(); ++i) {
                builder.append(String.valueOf(selectedIds.get(i)));
                // Adds a comma after every id except the last, so [3, 7, 12] becomes "3,7,12". A
                // null or empty list sends an empty string.
                if (i != selectedIds.size() - 1) {
                    builder.append(",");
                }
            }
        }
        // Always asks for offset 0, limit 1000 and order "-buildAt". available, orderType and
        // mallId are passed through unchanged.
        api.getSelectShoppingCardList(0, 1000, "-buildAt", available, orderType, mallId, builder.toString()).enqueue(toCallback(callback));
    }

    public void loadShoppingCards(int requestType, ApiCallback<MaxResponse<ShoppingCard>> callback) {
        String order = "-buildAt";
        // Only requestType 2 switches the sort to "-updatedAt". Every other value keeps "-buildAt".
        if (requestType == 2) {
            order = "-updatedAt";
        }
        // The final argument is always null here.
        api.getShoppingCardList(0, 1000, order, requestType, null).enqueue(toCallback(callback));
    }

    public void loadShoppingCardExplain(ApiCallback<ResponseBody> callback) {
        api.getShoppingCardExplain().enqueue(toCallback(callback));
    }

    /**
     * The caller controls paging through skip and limit. The order is fixed to "-createdAt".
     */
    public void loadShoppingCardUseRecords(long shoppingCardId, int skip, int limit, final ApiCallback<MaxResponse<ShoppingCardUseRecord>> callback) {
        api.getShoppingCardUseRecordList(shoppingCardId, skip, limit, "-createdAt").enqueue(toCallback(callback));
    }

    public void loadProductCheckList(boolean isBbc, String orderId, String itemId, int skip, int limit, final ApiCallback<MaxResponse<ProductCheckDetail>> callback) {
        // isBbc maps to cmsType 0, and false maps to 1.
        int cmsType = 1;
        if (isBbc) {
            cmsType = 0;
        }
        // The filter {"orderId":...,"itemId":...} is encoded with ':' kept. A null id drops its
        // key.
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            object.put("itemId", itemId);

        } catch (Exception error) {
        }
        api.getProductCheckList(cmsType, skip, limit, "-createdAt", Uri.encode(object.toString(), ":")).enqueue(toCallback(callback));
    }

    /**
     * Takes no mall id. loadMallPresellLaw is the per-mall version.
     */
    public void loadPresellLaw(ApiCallback<ResponseBody> callback) {
        api.getPresellLaw().enqueue(toCallback(callback));
    }

    /**
     * Uses the same endpoint as getPreSellRule.
     */
    public void loadMallPresellLaw(String mallId, ApiCallback<ResponseBody> callback) {
        api.getMallPresellLaw(mallId).enqueue(toCallback(callback));
    }

    public void loadBuyBalanceItems(ApiCallback<MaxResponse<BuyBalance>> callback) {
        // Always passes 2 to getBuyBalanceItems. The caller cannot choose another value.
        api.getBuyBalanceItems(2).enqueue(toCallback(callback));
    }

    public void loadSimpleProducts(String productIdJsonString, ApiCallback<MaxResponse<Product>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The argument is stored as a JSON string value, not parsed, so "[1,2]" is sent as
            // {"id":"[1,2]"} before encoding with ':' kept.
            jsonObject.put("id", productIdJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        api.getSimpleProducts(Uri.encode(jsonObject.toString(), ":")).enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments. loadOfflineMessages below fetches the messages themselves.
     */
    public void loadOfflineMessageCount(ApiCallback<MsgCount> callback) {
        api.getOfflineMessageCount().enqueue(toCallback(callback));
    }

    /**
     * Passes the int array unchanged to batchRead.
     */
    public void batchRead(int[] batchArray, ApiCallback<ResponseBody> callback) {
        api.batchRead(batchArray).enqueue(toCallback(callback));
    }

    /**
     * Shared by getAboutInfo and getAgreementText, so a change here affects both.
     */
    public void loadStatement(String appId, ApiCallback<ResponseBody> callback) {
        api.getStatement(appId).enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments. The callback receives the raw body.
     */
    public void loadSmsSetting(ApiCallback<ResponseBody> callback) {
        api.getSMSSetting().enqueue(toCallback(callback));
    }

    /**
     * Posts {"accessToken": accessToken} as JSON. A null token leaves "{}".
     */
    public void loginWithAliToken(String accessToken, ApiCallback<ResponseBody> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        api.loginWithAliToken(body).enqueue(toCallback(callback));
    }

    /**
     * Passes the pick-up code unchanged to offOrderByPickUpcode.
     */
    public void offOrderByPickUpCode(String pickUpCode, ApiCallback<ResponseBody> callback) {
        api.offOrderByPickUpcode(pickUpCode).enqueue(toCallback(callback));
    }

    public void loadMemberLevels(int limit, int skip, String where, ApiCallback<MaxResponse<MemberLevel>> callback) {
        // This call gives Uri.encode no allowed characters, so unlike the filters above a ':' in
        // where is sent as %3A. The fixed "-createdAt" is passed as a separate argument from the
        // caller's where.
        api.getMemberLevelListAll(limit, "-createdAt", skip, Uri.encode(where)).enqueue(toCallback(callback));
    }

    public void getMemberLevels(int limit, int skip, String where, ApiCallback<MaxResponse<MemberLevel>> callback) {
        loadMemberLevels(limit, skip, where, callback);
    }

    /**
     * Looks up one level by its int id.
     */
    public void loadMemberLevelById(int id, ApiCallback<MemberLevel> callback) {
        api.getMemberLevelById(id).enqueue(toCallback(callback));
    }

    /**
     * orderJson is sent exactly as given as the application/json body. It is not parsed or checked
     * here. buyMemberLevel is its alias.
     */
    public void createMemberLevelBuyOrder(String orderJson, ApiCallback<MemberLevelBuy> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), orderJson);
        api.createMemberLevelBuyOrder(body).enqueue(toCallback(callback));
    }

    public void buyMemberLevel(String orderJson, ApiCallback<MemberLevelBuy> callback) {
        createMemberLevelBuyOrder(orderJson, callback);
    }

    /**
     * The page size is fixed at 20, so callers advance skip in steps of 20, for example 0, 20, 40.
     * skip, limit and order go to the service as a map alongside the level id.
     */
    public void loadBargainGoodsByLevelId(int skip, int id, ApiCallback<MaxResponse<Product>> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("skip", skip);
        map.put("limit", 20);
        map.put("order", "-createdAt");
        api.getBargainGoodsByLevelId(id, map).enqueue(toCallback(callback));
    }

    /**
     * Builds the same map as loadBargainGoodsByLevelId and differs only in the service call.
     */
    public void loadExclusiveGoodsByLevelId(int skip, int id, ApiCallback<MaxResponse<Product>> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("skip", skip);
        map.put("limit", 20);
        map.put("order", "-createdAt");
        api.getExclusiveGoodsByLevelId(id, map).enqueue(toCallback(callback));
    }

    /**
     * Unlike the two goods loaders, the caller sets limit here. The callback receives a plain List
     * rather than a MaxResponse.
     */
    public void loadExclusiveVouchersByLevelId(int skip, int limit, int id, final ApiCallback<List<MemberVoucher>> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("skip", skip);
        map.put("limit", limit);
        map.put("order", "-createdAt");
        api.getExclusiveVoucherByLevelId(id, map).enqueue(toCallback(callback));
    }

    public void getLevelVouchers(int skip, int limit, int id, ApiCallback<List<MemberVoucher>> callback) {
        loadExclusiveVouchersByLevelId(skip, limit, id, callback);
    }

    /**
     * Builds the request body for a mini-app QR code, with a scene and, for known sources, a page.
     */
    public void loadMiniAppQr(String introducerId, String productId, String pickUpId, int source, final ApiCallback<ResponseBody> callback) {
        JSONObject rootJson = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            // Optional ids are put only when they are not empty. Note that the key is spelled
            // "pickupId".
            if (!TextUtils.isEmpty(introducerId))
                json.put("introducerId", introducerId);
            if (!TextUtils.isEmpty(pickUpId))
                json.put("pickupId", pickUpId);
            // productId is always put, although a null value drops the key.
            json.put("productId", productId);
            // scene is the inner object turned into a string, so the outer body holds escaped
            // JSON, for example "scene":"{\"productId\":\"p9\"}".
            rootJson.put("scene", json.toString());

            // Source 4 selects the bbc page and source 1 the bc page. Any other source sends no
            // page key at all.
            if (source == 4) {
                rootJson.put("page", "sub/p1/product/bbc/detail/index/page");
            } else if (source == 1) {
                rootJson.put("page", "sub/p1/product/bc/detail/index/page");
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), rootJson.toString());
        Call<ResponseBody> call = api.getMiniAppQR(requestBody);
        call.enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments. The callback receives the raw body.
     */
    public void loadConfigSwitch(final ApiCallback<ResponseBody> callback) {
        api.getConfigSwitch().enqueue(toCallback(callback));
    }

    /**
     * Posts the source, object id and installation id. The installation id goes under the key
     * "installations".
     */
    public void startVisitorBrowse(final int source, String objectId, String installationId, ApiCallback<ResponseBody> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("visitorBrowseSource", source);
            jsonObject.put("visitorBrowseObjectId", objectId);
            jsonObject.put("installations", installationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        api.startVisitorBrowse(body).enqueue(toCallback(callback));
    }

    /**
     * Ends browsing by a long record id alone, with no body.
     */
    public void endVisitorBrowse(long recordId, ApiCallback<ResponseBody> callback) {
        api.endVisitorBrowse(recordId).enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments; the parsed BarrageConfig goes to the callback.
     */
    public void loadBarrageConfig(final ApiCallback<BarrageConfig> callback) {
        api.getBarrageConfig().enqueue(toCallback(callback));
    }

    public void postBatchVoucher(List<String> voucherList, ApiCallback<ResponseBody> callback) {
        JSONObject rootJson = new JSONObject();
        JSONArray voucherIdArray = new JSONArray();
        try {
            // The loop sits inside a try that catches any Exception. A null voucherList therefore
            // ends with "{}" being sent, while an empty list sends {"voucherIds":[]}.
            for (String voucherId : voucherList) {
                voucherIdArray.put(voucherId);
            }
            rootJson.put("voucherIds", voucherIdArray);

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), rootJson.toString());
        api.postBatchVoucher(body).enqueue(toCallback(callback));
    }

    /**
     * Passes type and memberId unchanged. getInvoice is its alias.
     */
    public void loadMemberInvoiceInfo(String type, String memberId, final ApiCallback<Invoice> callback) {
        api.getMemberInvoiceInfo(type, memberId).enqueue(toCallback(callback));
    }

    public void loadOfflineMessages(int limit, int skip, String where, ApiCallback<MaxResponse<MessageInfo>> callback) {
        // The fixed "-createdAt" and the caller's where are passed as separate arguments.
        api.getOfflineMessage(limit, "-createdAt", skip, where).enqueue(toCallback(callback));
    }

    public void getShopReserveCategoryById(@Path("id") String id, final ApiCallback<ReserveCategory> callback) {
        // Passes id straight to the shop reserve category call.
        api.getShopReserveCategoryById(id).enqueue(toCallback(callback));
    }

    /**
     * Takes no arguments. The callback receives the raw body.
     */
    public void loadMemberLevelConfig(ApiCallback<ResponseBody> callback) {
        api.getMemberLevelConfig().enqueue(toCallback(callback));
    }

    /**
     * Passes voucherId unchanged; the callback receives a HomeNewPolicyVoucher.
     */
    public void loadPopupNextVoucher(String voucherId, ApiCallback<HomeNewPolicyVoucher> callback) {
        api.getPopupNextVoucher(voucherId).enqueue(toCallback(callback));
    }

    /**
     * The methods from here to the end only delegate, so each sends the same request as the method
     * it calls.
     */
    public void getAddress(String userId, String addressId, ApiCallback<Address> callback) {
        loadAddress(userId, addressId, callback);
    }

    public void getAddress(String userId, String addressId, String mallId, ApiCallback<Address> callback) {
        loadAddressDetail(userId, addressId, mallId, callback);
    }

    public void getAddressByLocation(double latitude, double longitude, ApiCallback<Address> callback) {
        loadAddressByLocation(latitude, longitude, callback);
    }

    public void getInvoice(String type, String memberId, ApiCallback<Invoice> callback) {
        loadMemberInvoiceInfo(type, memberId, callback);
    }

    public void getCashierDeskList(final ApiCallback<CashierDeskResponse> callback) {
        loadCashierDesk(callback);
    }

    public void getMemberIntegral(String userId, final ApiCallback<ResponseBody> callback) {
        loadIntegralAndSetting(userId, callback);
    }
}
