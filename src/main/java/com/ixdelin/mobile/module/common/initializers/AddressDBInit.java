/*
 * Keeps the locally stored address data in step with the server. init first asks the server for
 * the data's latest update time. It compares that time, and the current app language, with the
 * time and language saved in the "address_db" preferences. When either differs, it downloads the
 * full address JSON for that language and passes it to AddressStore on a new background thread.
 * The new time and language are saved only after saveAddresses returns, so a save that does not
 * finish leaves the old values, and the next check downloads again.
 */
package com.ixdelin.mobile.module.common.initializers;

import android.content.Context;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.AddressStore;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AddressDBInit {

    public void init(Context context) {
        initAddressDB(context);
    }

    private void initAddressDB(final Context context) {
        CommonApiManager.getInstance().loadAddressUpdateTime(new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    long updateTime = jsonObject.optLong("updateTime");
                    // A missing saved time reads as 0, so any positive server time triggers a
                    // download. For example, a saved 5 against a server 7 updates, while a saved 7
                    // against 7 updates only if the language changed. optLong gives 0 when
                    // "updateTime" is absent.
                    long oldTime = PrefUtil.getLong(context, "address_db", "updateTime", 0L);
                    String language = PrefUtil.getString(context, "address_db", "language", "zh");
                    if (oldTime < updateTime || !language.equals(LocaleUtils.getLanguage(context))) {
                        // Only "zh" maps to type 0; any other language, such as "en", requests
                        // type 1.
                        int languageType = "zh".equals(LocaleUtils.getLanguage(context)) ? 0 : 1;
                        updateAddressDB(context, languageType, updateTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }

    private void updateAddressDB(final Context context, int languageType, final long updateTime) {
        CommonApiManager.getInstance().loadAddressJson(languageType, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    // A body that fails to parse is caught below, and nothing is stored or
                    // flagged.
                    final JSONObject jsonAll = new JSONObject(new String(response.bytes()));

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.debug("address_db   :   本地数据正在更新中");
                            // isUploadAddress is true from here until the last step. If
                            // saveAddresses throws, the run stops, the flag stays true, and the
                            // time and language are not written.
                            PrefUtil.putBoolean(context, "address_db", "isUploadAddress", true);
                            AddressStore.saveAddresses(context, jsonAll);
                            PrefUtil.putLong(context, "address_db", "updateTime", updateTime);
                            PrefUtil.putString(context, "address_db", "language", LocaleUtils.getLanguage(context));
                            ToastUtils2.debug("address_db   :   本地数据正在更新完成");
                            PrefUtil.putBoolean(context, "address_db", "isUploadAddress", false);
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }
}
