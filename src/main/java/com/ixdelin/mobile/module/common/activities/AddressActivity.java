/*
 * Lists the signed-in user's saved delivery addresses and lets the user delete one with a long
 * press, add or edit one in AddAddressActivity, or search through UserDeliverySearchActivity. In
 * choose mode it hands the picked address back to the caller. initPage reads the intent extras,
 * builds the views and adapter, then fetches; every server reply lands in addressCallback, which
 * refills the master addresses list and calls refreshList. refreshList derives inRangeAddresses,
 * which the adapter shows as rows, and outOfRangeAddresses, which createItemView renders into a
 * footer. Results from the screens it starts come back through onActivityResult under request
 * codes 1, 10 and 11.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.AddressListAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.DistScope;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.utils.ColorBackgroundSpan;
import com.ixdelin.mobile.module.common.utils.ConfigUtils;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * use addressList activity
 */
public class AddressActivity extends BaseActivity {

    private ProgressBar progressBar;
    private ListView addressListView;
    private TextView emptyView;
    private TextView searchEmptyView;
    /**
     * When true, tapping an in-range row or saving a new or edited address finishes this screen
     * with that address as RESULT_OK. It also turns on the range split in refreshList and is
     * passed to the adapter and to AddAddressActivity.
     */
    private boolean chooseMode;
    private String token;
    /**
     * Optional delivery area taken from intent_scope; while it is null or its DistScope list is
     * null or empty, refreshList treats every address as in range.
     */
    private MallScope mallScope;
    private LinearLayout footerView;
    private LinearLayout outOfRangeContainer;
    /**
     * Master copy of the addresses, filled from the server and then patched locally by add, edit
     * and delete; both display lists are rebuilt from it on every refreshList.
     */
    private ArrayList<Address> addresses;

    private boolean showSelected;
    private String selectedAddressId;
    /**
     * Passed to the adapter at construction, so it is only cleared and refilled, then followed by
     * notifyDataSetChanged, and never reassigned.
     */
    private ArrayList<Address> inRangeAddresses;
    private ArrayList<Address> outOfRangeAddresses;
    private AddressListAdapter adapter;

    private SQLiteDatabase database;
    private DistrictDbHelper dbHelper;

    private Context context;
    private String mallId;
    /**
     * Read only when freshLeadSupported is true, defaulting to 0; the value 2 switches both the
     * fetch endpoint and the range rule to the storage-based variants.
     */
    private int postType;
    private boolean freshLeadSupported;
    private String storageId;

    /**
     * One callback serves both plain loads and searches; it reads the searchKeyword that
     * fetchAddresses stored just before the request was sent.
     */
    ApiCallbacks.ApiCallback<AddressList> addressCallback = new ApiCallbacks.ApiCallback<AddressList>() {
        @SuppressLint("CheckResult")
        @Override
        public void onSuccess(AddressList addressList) {
            addresses.clear();
            ToastUtils2.log("fetchAddressData addressList : " + addressList);
            addresses.addAll(addressList.getResults());
            // A plain load with no results only empties the in-range list and skips refreshList,
            // so the footer is left as it was; a search with no hits still goes through
            // refreshList, which clears both lists.
            if (TextUtils.isEmpty(searchKeyword)) {
                if (addresses.isEmpty()) {
                    inRangeAddresses.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    refreshList();
                }
            } else {
                refreshList();
            }
            addressListView.setEmptyView(emptyView);
            // The empty text depends on whether this reply answered a search, so it has to be
            // chosen before searchKeyword is reset on the next line.
            emptyView.setText(getResources().getString(TextUtils.isEmpty(searchKeyword) ? R.string.activity_address_empty
                    : R.string.activity_address_search_empty));
            // Resetting the keyword here means a later reload through another path is not mistaken
            // for a search.
            searchKeyword = "";
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFail(Throwable tr) {
            // On failure the keyword is also reset, but the list keeps whatever it showed before.
            searchKeyword = "";
            ToastUtils2.showToast(AddressActivity.this, R.string.toast_address_get_failed);
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Declared after the callback but read only when the callback runs, so the order of field
     * initialisation does not matter.
     */
    private String searchKeyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_address);
        initPage();
    }

    private void initPage() {
        context = this;
        dbHelper = DistrictDbHelper.getInstance(context);
        database = dbHelper.getDatabase();
        initToolbar();
        // Must be read before readExtras, because postType and storageId are read only when this
        // flag is true; otherwise they stay 0 and null.
        freshLeadSupported = getResources().getBoolean(R.bool.fresh_lead_support);
        readExtras();
        initViews();
        loadAllAddresses();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to an empty id and false; both values go into the adapter's
            // constructor in initViews, so they must be known before it runs.
            selectedAddressId = bundle.getString("intent_selected_address_id", "");
            showSelected = bundle.getBoolean("intent_show_selected", false);
            if (freshLeadSupported) {
                postType = bundle.getInt("post_type", 0);
                storageId = bundle.getString("storage_id", "");
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("intent_title");
        // An explicit intent_title wins; otherwise a business resource value below 1001 selects
        // the business title, and every other case uses product_address_title.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        } else if (getResources().getInteger(R.integer.business) < 1001) {
            toolbar.setTitle(R.string.business_product_address_title);
        } else if (getResources().getInteger(R.integer.product) < 1001) {
            toolbar.setTitle(R.string.product_address_title);
        } else {
            toolbar.setTitle(R.string.product_address_title);
        }
        if (ConfigUtils.isAddressSearchEnabled()) {
            final ImageButton searchImageBtn = (ImageButton) findViewById(R.id.search);
            searchImageBtn.setVisibility(View.VISIBLE);
            searchImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddressActivity.this, UserDeliverySearchActivity.class);
                    // Request code 1 comes back in onActivityResult, where the returned search
                    // text is fetched as a keyword.
                    startActivityForResult(intent, 1);
                }
            });
        }

        /** toolbar setting */
        setSupportActionBar(toolbar);
        // getSupportActionBar is set by the line above. The back arrow finishes without calling
        // setResult, so a caller in choose mode receives no address.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        if (getIntent().getSerializableExtra("intent_scope") != null)
            mallScope = (MallScope) getIntent().getSerializableExtra("intent_scope");
        // This token is sent with every fetch and delete request from this screen.
        token = UserManager.getInstance().getToken(this);
        chooseMode = getIntent().getBooleanExtra("intent_choose_key", false);
        mallId = getIntent().getStringExtra("intent_mallid_key");
        progressBar = (ProgressBar) findViewById(R.id.address_progress_bar);
        addressListView = (ListView) findViewById(R.id.address_list);
        emptyView = (TextView) findViewById(R.id.address_empty_view);
        searchEmptyView = (TextView) findViewById(R.id.address_empty_view_search);
        findViewById(R.id.address_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", chooseMode);
                if (freshLeadSupported) {
                    intent.putExtra("post_type", postType);
                    intent.putExtra("storage_id", storageId);
                }
                // Request code 10 marks a newly added address; onActivityResult puts it at the top
                // of the list without reloading.
                startActivityForResult(intent, 10);
            }
        });
        // The footer is inflated once and reused. refreshList attaches or detaches it and refills
        // outOfRangeContainer with one row per out-of-range address.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mcommon_view_address_foot, null);
        outOfRangeContainer = (LinearLayout) footerView.findViewById(R.id.container);

        addresses = new ArrayList<>();
        inRangeAddresses = new ArrayList<>();
        outOfRangeAddresses = new ArrayList<>();
        // The adapter receives both display lists plus the preselection settings read from the
        // extras.
        adapter = new AddressListAdapter(this, inRangeAddresses, outOfRangeAddresses, showSelected, selectedAddressId);
        adapter.setShowSaveAndUse(chooseMode);
        addressListView.setAdapter(adapter);

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps on an empty list, or on the position just after the last in-range row, are
                // ignored; that position is the footer, so with 3 rows a tap at position 3 does
                // nothing. Outside choose mode a tap on a row also has no effect.
                if (inRangeAddresses.size() == 0 || position == inRangeAddresses.size()) return;
                if (chooseMode) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_address_key", inRangeAddresses.get(position));
                    setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                    finish();
                }
            }
        });

        addressListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A long press on the footer returns false, so the event is not consumed and no
                // delete dialog is shown.
                if (position >= inRangeAddresses.size()) return false;
                final Address target = inRangeAddresses.get(position);
                new AlertDialog.Builder(AddressActivity.this)
                        .setMessage(getString(R.string.address_del_dialog_message))
                        .setPositiveButton(getString(R.string.address_del_dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                progressBar.setVisibility(View.VISIBLE);
                                // The address is deleted on the server first; the local list
                                // changes only after that call succeeds.
                                CommonApiManager.getInstance().deleteAddress(token, target.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {

                                    @Override
                                    public void onSuccess(ResponseBody responseBody) {
                                        try {
                                            // The local cache is cleared, and the stored default
                                            // is reset if it pointed at this address. Any
                                            // exception is only printed, and the finally block
                                            // still removes the row from the list.
                                            UserManager.getInstance().removeAddress(AddressActivity.this, target.getId());
                                            if (target.getId().equals(UserManager.getInstance().getDefaultAddressId(AddressActivity.this))) {
                                                UserManager.getInstance().setDefaultAddressId(AddressActivity.this, "");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // The address is removed by object equality, then the
                                            // same empty or non-empty handling as in
                                            // addressCallback is applied.
                                            addresses.remove(target);
                                            if (addresses.isEmpty()) {
                                                inRangeAddresses.clear();
                                                addressListView.setEmptyView(emptyView);
                                                adapter.notifyDataSetChanged();
                                                progressBar.setVisibility(View.GONE);
                                            } else {
                                                refreshList();
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(Throwable tr) {
                                        // On failure nothing is removed; the user sees a toast and
                                        // the spinner is hidden.
                                        ToastUtils2.showToastMessage(AddressActivity.this, getString(R.string.toast_address_del_failed));
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.address_del_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    /**
     * Stores the keyword for addressCallback, then picks the endpoint: in storage mode (postType 2
     * with freshLeadSupported) storageId is sent along with the mall id, otherwise only the mall
     * id. An empty keyword loads the full list.
     */
    private void fetchAddresses(String keyWord) {
        searchKeyword = keyWord;
        if (postType == 2 && freshLeadSupported) {
            CommonApiManager.getInstance().loadAddressListWithFilters(token, mallId, storageId, keyWord, addressCallback);
        } else {
            CommonApiManager.getInstance().loadAddressListByFilter(token, mallId, keyWord, addressCallback);
        }
    }

    private void loadAllAddresses() {
        fetchAddresses("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-OK result is ignored, including a cancelled search or add.
        if (resultCode != RESULT_OK) return;
        Address address;
        switch (requestCode) {
            case 1:
                fetchAddresses(data.getExtras().getString("intent_key_result_txt"));
                break;
            case 10:
                if (data == null || data.getExtras() == null) return;
                address = (Address) data.getExtras().getSerializable("intent_address_key");
                // The new address goes to index 0 locally, with no refetch; in choose mode it is
                // returned to the caller at once.
                addresses.add(0, address);
                refreshList();
                if (chooseMode) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_address_key", address);
                    setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                    finish();
                }
                break;
            case 11:
                if (data == null || data.getExtras() == null) return;
                address = (Address) data.getExtras().getSerializable("intent_address_key");
                // An edit replaces the entry that has the same id at its existing index, so its
                // position is kept; if no id matches, the list is unchanged, but choose mode still
                // returns the address.
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).getId().equals(address.getId())) {
                        addresses.remove(i);
                        addresses.add(i, address);
                        break;
                    }
                }
                refreshList();
                if (chooseMode) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_address_key", address);
                    setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                    finish();
                }
                break;
        }
    }

    // splits addresses into deliverable ones and out-of-range ones shown in the footer
    private void refreshList() {
        // The footer is attached at the start when absent; it is removed again in the no-scope
        // branch, or later when nothing falls outside the range.
        if (addressListView.getFooterViewsCount() == 0) {
            addressListView.addFooterView(footerView);
        }
        // Storage mode relies on each address's own isInStorageRange flag and applies whether or
        // not choose mode or a scope is set.
        if (freshLeadSupported && postType == 2) {
            inRangeAddresses.clear();
            outOfRangeAddresses.clear();
            for (Address item : addresses) {
                if (item.isInStorageRange()) {
                    inRangeAddresses.add(item);
                } else {
                    outOfRangeAddresses.add(item);
                }
            }
        } else if (!chooseMode || mallScope == null || mallScope.getDistScope() == null || mallScope.getDistScope().isEmpty()) {
            inRangeAddresses.clear();
            inRangeAddresses.addAll(addresses);
            addressListView.removeFooterView(footerView);
            adapter.notifyDataSetChanged();
            return;
        } else {
            inRangeAddresses.clear();
            outOfRangeAddresses.clear();
            for (Address item : addresses) {
                DistScope itemPoint = new DistScope(item.getLatitude(), item.getLongitude());

                // Scope type 2 needs both LocationUtils.isInScope against the scope list and the
                // address's own isInRange flag. Any other type uses a radius check from the mall's
                // coordinates with the R of the first DistScope entry.
                if (mallScope.getDistScopeType() == 2) {
                    if (LocationUtils.isInScope(itemPoint, mallScope.getDistScope()) && item.isInRange()) {
                        inRangeAddresses.add(item);
                    } else {
                        outOfRangeAddresses.add(item);
                    }
                } else if (LocationUtils.isInRadius(
                        new LatLng(item.getLatitude(), item.getLongitude()),
                        new LatLng(mallScope.getLatitude(), mallScope.getLongitude()),
                        mallScope.getDistScope().get(0).getR())) {
                    inRangeAddresses.add(item);
                } else {
                    outOfRangeAddresses.add(item);
                }
            }
        }
        if (outOfRangeAddresses.size() > 0) {
            // The container is emptied before it is refilled, so repeated refreshes do not stack
            // duplicate rows.
            outOfRangeContainer.removeAllViews();
            for (Address address : outOfRangeAddresses)
                outOfRangeContainer.addView(createItemView(address));
            if (addressListView.getFooterViewsCount() == 0) {
                addressListView.addFooterView(footerView);
            }
        } else {
            addressListView.removeFooterView(footerView);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds one footer row outside the adapter: the name and phone are greyed, the selection mark
     * is hidden, and the edit button opens AddAddressActivity with request code 11.
     */
    private View createItemView(final Address address) {
        View view = LayoutInflater.from(this).inflate(R.layout.mcommon_item_address, null);

        view.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", chooseMode);
                intent.putExtra("intent_address_key", address);
                startActivityForResult(intent, 11);
            }
        });

        TextView nameTextView = (TextView) view.findViewById(R.id.address_name);
        TextView telTextView = (TextView) view.findViewById(R.id.address_tel);
        TextView addressTextView = (TextView) view.findViewById(R.id.address_street);
        ImageView ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
        nameTextView.setTextColor(getResources().getColor(R.color.normal_hint_color));
        telTextView.setTextColor(getResources().getColor(R.color.normal_hint_color));

        nameTextView.setText(address.getName());
        telTextView.setText(address.getTel());
        ivSelected.setVisibility(View.GONE);
        addressTextView.setText(address.getDetailAddress());

        String addressId = UserManager.getInstance().getDefaultAddressId(context);
        // The default badge appears only for the stored default address, and only while the
        // current_location_address resource is false.
        if (address.getId().equals(addressId)
                && !getResources().getBoolean(R.bool.current_location_address)) {
            String fullAddress = " ";
            fullAddress += context.getString(R.string.activity_address_default);
            fullAddress += "   ";
            fullAddress += addressTextView.getText().toString();
            SpannableString ss = new SpannableString(fullAddress);
            // The text is a leading space, the label, three spaces, then the street. The span ends
            // one past the first space after index 0; with a label of "Default" that space is at
            // index 8, so characters 0 to 8 are styled. A label that contains a space would be
            // styled only up to that space.
            int endLength = fullAddress.indexOf(" ", 1) + 1;
            ColorBackgroundSpan backgroundSpan = new ColorBackgroundSpan(context, R.color.text_color_high_light);
            ss.setSpan(backgroundSpan, 0, endLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            ss.setSpan(foregroundColorSpan, 0, endLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true flag makes 10 a size in dip rather than pixels.
            AbsoluteSizeSpan SizeSpan = new AbsoluteSizeSpan(10, true);
            ss.setSpan(SizeSpan, 0, endLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            addressTextView.setText(ss);
        }

        return view;
    }

}
