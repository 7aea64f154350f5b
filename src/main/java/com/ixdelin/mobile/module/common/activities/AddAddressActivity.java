/*
 * Collects a delivery address on a form and sends it to the server, creating it when no address
 * came in and updating the passed one otherwise. onCreate reads the incoming Address, fills the
 * text fields and lets initZones chain three spinners, so that choosing a province reloads the
 * cities and choosing a city reloads the districts from the district database. Each spinner keeps
 * its Level as its tag, which selected() reads back. save validates the form, copies it into the
 * Address and posts it through CommonApiManager; on success it records the default-address choice
 * with UserManager, and finishWith hands the address back to the caller.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.utils.AddressStore;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.tianma.yigou.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Adds a delivery address, or edits the one passed as "intent_address_key": receiver, phone,
 * province / city / district from the district database, street and door number, and whether it
 * is the default address. The saved address is returned (RESULT_OK, "intent_address_key").
 */
public class AddAddressActivity extends BaseActivity {

    /**
     * Null while adding. When editing, save writes into this same object and returns it.
     */
    private Address address;
    private EditText nameEdit, telEdit, streetEdit, streetNumEdit;
    private Spinner provinceSpinner, citySpinner, districtSpinner;
    private CheckBox defaultCheck;
    private Button saveButton;
    /**
     * Can be null. initZones then leaves the spinners without adapters, and save stops requiring a
     * zone.
     */
    private SQLiteDatabase database;
    private DistrictDbHelper dbHelper;

    /** One level of the district choice: its items' codes and names. */
    private static class Level {
        /**
         * Parallel lists: index i of codes belongs to index i of names. The adapter shows names,
         * and selected() reads either list at the spinner's position.
         */
        final List<String> codes = new ArrayList<>();
        final List<String> names = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_add_address);
        // Read before initZones runs, because initZones preselects the spinners from this
        // address's zone code.
        address = (Address) getIntent().getSerializableExtra("intent_address_key");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(address == null ? R.string.add_address_title : R.string.edit_address_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEdit = findViewById(R.id.add_address_name);
        telEdit = findViewById(R.id.add_address_tel);
        streetEdit = findViewById(R.id.add_address_street);
        streetNumEdit = findViewById(R.id.add_address_street_num);
        provinceSpinner = findViewById(R.id.add_address_province);
        citySpinner = findViewById(R.id.add_address_city);
        districtSpinner = findViewById(R.id.add_address_district);
        defaultCheck = findViewById(R.id.add_address_default);
        saveButton = findViewById(R.id.add_address_save);
        dbHelper = DistrictDbHelper.getInstance(this);
        database = dbHelper.getDatabase();
        initZones();
        if (address != null) {
            nameEdit.setText(address.getName());
            telEdit.setText(address.getTel());
            streetEdit.setText(address.getOnlyStreet());
            streetNumEdit.setText(address.getStreetNum());
            // Checked only when the edited address's id equals the locally stored default id, so a
            // new address starts unchecked.
            defaultCheck.setChecked(address.getId() != null && address.getId().equals(UserManager.getInstance().getDefaultAddressId(this)));
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The province spinner fills the city spinner, which fills the district spinner. */
    private void initZones() {
        // With no district database there is nothing to list, so the spinners stay empty.
        if (database == null) {
            return;
        }
        final Level provinces = new Level();
        for (com.ixdelin.mobile.module.common.widget.wheel.model.ProvinceItem item : dbHelper.getProvinces(database)) {
            provinces.codes.add(item.code);
            provinces.names.add(item.name);
        }
        // zonePath returns the codes from the root downwards: path[0] is the province, path[1] the
        // city and path[2] the district. A null selection makes bind pick the first item.
        final String[] path = address == null ? new String[0] : zonePath(String.valueOf(address.getZoneCode()));
        // path stays captured by the runnables. If the user moves to another province, path[1] is
        // not among that province's cities, so indexOf gives -1, bind clamps it to 0 and the first
        // city is chosen.
        bind(provinceSpinner, provinces, path.length > 0 ? path[0] : null, new Runnable() {
            @Override
            public void run() {
                final Level cities = new Level();
                for (com.ixdelin.mobile.module.common.widget.wheel.model.CityItem item
                        : dbHelper.getCities(database, provinces.codes.get(provinceSpinner.getSelectedItemPosition()))) {
                    cities.codes.add(item.code);
                    cities.names.add(item.name);
                }
                bind(citySpinner, cities, path.length > 1 ? path[1] : null, new Runnable() {
                    @Override
                    public void run() {
                        Level districts = new Level();
                        // An empty city list leaves no selection (position -1), so the district
                        // list stays empty too.
                        if (citySpinner.getSelectedItemPosition() >= 0) {
                            for (com.ixdelin.mobile.module.common.widget.wheel.model.DistrictItem item
                                    : dbHelper.getDistricts(database, cities.codes.get(citySpinner.getSelectedItemPosition()))) {
                                districts.codes.add(item.code);
                                districts.names.add(item.name);
                            }
                        }
                        // Districts are the last level, so nothing is chained below and no
                        // listener is attached.
                        bind(districtSpinner, districts, path.length > 2 ? path[2] : null, null);
                    }
                });
            }
        });
    }

    /**
     * Shows level.names in the spinner and stores level as its tag for selected(). It preselects
     * selectedCode, then fills the level below through onSelected.
     */
    private void bind(final Spinner spinner, final Level level, String selectedCode, final Runnable onSelected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, level.names);
        spinner.setTag(level);
        spinner.setAdapter(adapter);
        // A code missing from the list (indexOf -1) is clamped to 0. For example, the code of
        // another province's city selects the first item.
        int position = selectedCode == null ? 0 : Math.max(0, level.codes.indexOf(selectedCode));
        // An empty list has no position to select.
        if (!level.codes.isEmpty()) {
            spinner.setSelection(position);
        }
        if (onSelected != null) {
            // Runs once now so the level below matches the current choice before the user touches
            // anything. The listener then rebuilds it after every later selection.
            onSelected.run();
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    onSelected.run();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /** The codes from province down to zoneCode. */
    private String[] zonePath(String zoneCode) {
        List<String> path = new ArrayList<>();
        String code = zoneCode;
        // Each pass looks up the current code's parent_code, puts the code at the front and climbs
        // to the parent. The walk ends at an empty or null parent. For a district D under city C
        // under province P whose parent is empty, the result is [P, C, D].
        while (!TextUtils.isEmpty(code)) {
            android.database.Cursor cursor = database.query(AddressStore.TABLE, new String[]{"parent_code"}, "code = ?", new String[]{code}, null, null, null);
            try {
                // A code that is not in the table ends the walk without being added, so an unknown
                // zone code gives an empty path.
                if (!cursor.moveToFirst()) {
                    break;
                }
                path.add(0, code);
                code = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        return path.toArray(new String[0]);
    }

    private String selected(Spinner spinner, boolean code) {
        Level level = (Level) spinner.getTag();
        int position = spinner.getSelectedItemPosition();
        // Null when initZones set no tag (no database), when nothing is selected, or when the
        // position is outside the list.
        if (level == null || position < 0 || position >= level.codes.size()) {
            return null;
        }
        return code ? level.codes.get(position) : level.names.get(position);
    }

    /**
     * Refuses an empty receiver, a phone that is not 6 to 15 digits, no district (when the
     * district data is there) and an empty street; then posts or updates the address.
     */
    private void save() {
        String name = nameEdit.getText().toString().trim();
        String tel = telEdit.getText().toString().trim();
        String street = streetEdit.getText().toString().trim();
        // Falls back to the city code when the district list is empty, for example a city with no
        // districts in the table.
        String zone = selected(districtSpinner, true);
        if (zone == null) {
            zone = selected(citySpinner, true);
        }
        // The checks run in order; the first one that fails shows its toast and stops the save.
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, R.string.toast_add_address_name_empty);
            return;
        }
        if (!PhoneUtils.isValid(tel)) {
            ToastUtils2.showToast(this, R.string.toast_add_address_tel_invalid);
            return;
        }
        // A zone is only demanded when district data was loaded; without it the address can be
        // saved with no zone.
        if (database != null && zone == null) {
            ToastUtils2.showToast(this, R.string.toast_add_address_zone_empty);
            return;
        }
        if (TextUtils.isEmpty(street)) {
            ToastUtils2.showToast(this, R.string.toast_add_address_street_empty);
            return;
        }
        // Whether the id is null later decides between addAddress and updateAddress.
        final Address saved = address == null ? new Address() : address;
        saved.setName(name);
        saved.setTel(tel);
        saved.setStreet(street);
        saved.setStreetNum(streetNumEdit.getText().toString().trim());
        // With no zone chosen, the address keeps whatever zone code and zone text it already had.
        if (zone != null) {
            // Zone codes must be numeric strings for parseInt.
            saved.setZoneCode(Integer.parseInt(zone));
            // A missing district name is passed as "", so buildAddress gets only the province and
            // city.
            saved.setZoneAddress(AddressStore.buildAddress(this, selected(provinceSpinner, false),
                    selected(citySpinner, false), TextUtils.isEmpty(selected(districtSpinner, false)) ? "" : selected(districtSpinner, false)));
        }
        final String userId = UserManager.getInstance().getUserId(this);
        // Kept disabled while the request runs. Only the failure path enables it again, because
        // success closes the screen.
        saveButton.setEnabled(false);
        ApiCallbacks.ApiCallback<ResponseBody> callback = new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // Only a new address reads the response body, taking "id" and falling back to
                    // "objectId". An update keeps its existing id.
                    if (saved.getId() == null) {
                        JSONObject json = new JSONObject(body.string());
                        saved.setId(json.optString("id", json.optString("objectId")));
                    }
                } catch (Exception e) {
                    // A body that cannot be read or parsed is treated like a failed request: the
                    // button is enabled again and a toast is shown.
                    onFail(e);
                    return;
                }
                // The default is stored locally before the server call. If the server call fails,
                // an error is shown but the screen still closes, because the address itself was
                // already saved.
                if (defaultCheck.isChecked()) {
                    UserManager.getInstance().setDefaultAddressId(AddAddressActivity.this, saved.getId());
                    CommonApiManager.getInstance().updateDefaultAddress(userId, saved.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            finishWith(saved);
                        }

                        @Override
                        public void onFail(Throwable error) {
                            ToastUtils2.showError(AddAddressActivity.this, error);
                            finishWith(saved);
                        }
                    });
                } else {
                    // Unchecking the address that is currently the default clears the local
                    // default id. This branch makes no server call.
                    if (saved.getId().equals(UserManager.getInstance().getDefaultAddressId(AddAddressActivity.this))) {
                        UserManager.getInstance().setDefaultAddressId(AddAddressActivity.this, "");
                    }
                    finishWith(saved);
                }
            }

            @Override
            public void onFail(Throwable error) {
                saveButton.setEnabled(true);
                ToastUtils2.showToast(AddAddressActivity.this, R.string.toast_address_save_failed);
            }
        };
        if (saved.getId() == null) {
            CommonApiManager.getInstance().addAddress(userId, saved, callback);
        } else {
            CommonApiManager.getInstance().updateAddress(userId, saved, callback);
        }
    }

    /**
     * Returns the address under the same key the caller used to pass one in.
     */
    private void finishWith(Address saved) {
        setResult(RESULT_OK, new Intent().putExtra("intent_address_key", saved));
        finish();
    }
}
