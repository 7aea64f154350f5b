/*
 * Lets the user find people in two ways: by importing phone contacts or by keyword search. For an
 * import, READ_CONTACTS is requested and a loader reads every phone number. The user's friend list
 * is then fetched, and friends' numbers are removed in batches of up to 100 ids. The remaining
 * numbers are resolved to members, which are shown in a ListView with a letter side bar.
 * searchMembers replaces the same members list with the results of a nickname or phone query. A
 * floating letter overlay is added to the window in initViews and removed in onDestroyView, and
 * the privacy text is fetched in the background for the privacy link.
 */
package com.ixdelin.mobile.module.im.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.Friend;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.activities.UserInfoActivity;
import com.ixdelin.mobile.module.im.adapters.MemberAdapter;
import com.ixdelin.mobile.module.im.api.ImApiManager;
import com.ixdelin.mobile.module.im.models.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPersonFragment extends Fragment {

    private Context context;
    private ListView listView;
    private SideBar sideBar;
    private Button importContactButton;
    private View importContractView;
    private ProgressBar progressBar;
    private MemberAdapter adapter;
    /**
     * Backs MemberAdapter. Because the ListView has a header row, the list index is always the
     * ListView position minus one.
     */
    private List<Member> members;
    /**
     * Stays null until loadPrivacy succeeds, so tapping the privacy link earlier sends a null
     * content extra.
     */
    private String privacyContent;
    /**
     * Added straight to the WindowManager rather than the fragment's layout, and handed to the
     * side bar as its text view.
     */
    private TextView mDialogText;

    public FindPersonFragment() {
        members = new ArrayList<>();
    }

    public static FindPersonFragment newInstance() {
        Bundle args = new Bundle();
        FindPersonFragment fragment = new FindPersonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mim_fragment_find_person, container, false);
        context = getContext();
        initViews(view);
        loadPrivacy();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The overlay belongs to the window, not the fragment's view, so it must be removed here
        // or it outlives the view. Nulling the field keeps the removal from running twice.
        if (mDialogText != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mDialogText);
            mDialogText = null;
        }
    }

    private void initViews(View view) {
        importContactButton = view.findViewById(R.id.import_contract_btn);
        importContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactsPermission();
            }
        });
        importContractView = view.findViewById(R.id.import_contract);
        View privacy = view.findViewById(R.id.privacy_layout);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("intent_key_content", privacyContent);
                intent.putExtra("intent_key_title", getString(R.string.activity_about_privacy));
                startActivity(intent);
            }
        });
        progressBar = view.findViewById(R.id.progress_bar);
        listView = view.findViewById(R.id.friend_list_view);
        sideBar = view.findViewById(R.id.sideBar);
        sideBar.setListView(listView);
        // The overlay is not touchable and not focusable, so touches pass through to the list
        // beneath it; it is sized to its content with a translucent format.
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDialogText = (TextView) LayoutInflater.from(context).inflate(
                R.layout.mim_contract_list_position, null);
        // Starts invisible, so the overlay shows nothing until it is used.
        mDialogText.setVisibility(View.INVISIBLE);
        windowManager.addView(mDialogText, windowManagerParams);
        sideBar.setTextView(mDialogText);
        sideBar.setVisibility(View.GONE);
        // This header occupies position 0 and shifts every row by one, which is why the click
        // handler subtracts one.
        View header = LayoutInflater.from(context).inflate(R.layout.mim_listview_head_empty, null);
        listView.addHeaderView(header);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.mim_layout_empty_view, null);
        listView.setEmptyView(emptyView);
        sideBar.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                // Position 0 is the list header
                if (position == 0) {
                    return;
                }
                intent.putExtra("member", (Serializable) members.get(position - 1));
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the agreement text for this app's id and keeps its "privacy" field. A parse failure
     * is only logged and a network failure is ignored; in both cases privacyContent keeps its
     * previous value.
     */
    private void loadPrivacy() {
        CommonApiManager.getInstance().getAgreementText(getString(R.string.app_id), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    privacyContent = jsonObject.getString("privacy");
                } catch (Exception e) {
                    ToastUtils2.log("getAgreementText json error");
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    /**
     * CheckResult is suppressed because the subscription's Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    private void requestContactsPermission() {
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    // Loader id 78 lives in the activity's loader manager. initLoader reuses an
                    // existing loader with that id, so pressing the button again does not start a
                    // fresh query.
                    getActivity().getSupportLoaderManager().initLoader(78, new Bundle(), contactsLoaderCallbacks);
                } else {
                    ToastUtils2.showToast(context, getString(R.string.activity_contract_list_permission_error));
                }
            }
        });
    }

    private LoaderManager.LoaderCallbacks<Cursor> contactsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only name and number are read. A null selection returns every phone row, sorted by
            // display name in ascending order.
            String[] columns = new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            CursorLoader cursorLoader = new CursorLoader(
                    context,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    columns,
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            // Members are cleared before any network call, so the old rows go away even if later
            // steps fail.
            members.clear();
            final int phoneColumnIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final ArrayList<String> phones = new ArrayList<>();
            while (data.moveToNext()) {
                // Spaces are stripped so the numbers can be compared with members' phones; for
                // example, "555 0100" becomes "5550100". A contact with several numbers adds one
                // entry for each.
                String phone = data.getString(phoneColumnIndex).replaceAll(" ", "");
                phones.add(phone);
            }
            progressBar.setVisibility(View.VISIBLE);
            // ownId is sent with every lookup below as the requesting user.
            final String ownId = UserManager.getInstance().getUserId(context);
            MLParrot.getInstance().listFriends(new DataListHandler<Friend>() {
                @Override
                public void onSuccess(List<Friend> list) {
                    // With no friends there is nothing to filter, so every contact number goes
                    // straight to the member lookup.
                    if (list == null || list.isEmpty()) {
                        loadContactMembers(ownId, phones);
                        return;
                    }
                    // Look up existing friends in batches of at most 100 ids
                    final int[] pending = {(list.size() + 99) / 100};
                    final int[] succeeded = {0};
                    // Entries are taken from the head of list until it is empty, so the friend
                    // list passed in is used up by this loop.
                    while (list.size() > 0) {
                        ArrayList<String> friendIds = new ArrayList<>();
                        while(list.size() > 0 && friendIds.size() < 100) {
                            friendIds.add(list.get(0).getId());
                            list.remove(0);
                        }
                        // The batch callbacks run independently and share phones. Each callback
                        // removes its friends' numbers, and contacts are reloaded once, with
                        // whatever remains, after every batch has answered.
                        ImApiManager.getInstance().getMembersByIds(ownId, friendIds.toArray(new String[]{}), 0, friendIds.size(), new ApiCallbacks.ApiCallback<MaxResponse<Member>>() {
                            @Override
                            public void onSuccess(MaxResponse<Member> response) {
                                // Drop contacts that are already friends
                                List<String> existPhones = new ArrayList<>();
                                // Matching is exact string equality against the space-stripped
                                // contact numbers.
                                for(Member member : response.getResults()) {
                                    if(phones.contains(member.getPhone())) {
                                        existPhones.add(member.getPhone());
                                    }
                                }
                                // removeAll drops every copy of a number, so duplicate contact
                                // entries for the same friend are all removed.
                                phones.removeAll(existPhones);
                                pending[0]--;
                                succeeded[0]++;
                                // Only the final batch to answer loads contacts and hides the
                                // import button and the progress bar.
                                if(pending[0] == 0) {
                                    loadContactMembers(ownId, phones);
                                    importContactButton.setVisibility(View.GONE);
                                    if(members.size() == 0) {
                                        sideBar.setVisibility(View.GONE);
                                    } else {
                                        sideBar.setVisibility(View.VISIBLE);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                }
                                importContractView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFail(Throwable e) {
                                // A failed batch still hides the import view. Only the final batch
                                // to answer turns off the progress bar and side bar.
                                pending[0]--;
                                if(pending[0] == 0) {
                                    progressBar.setVisibility(View.GONE);
                                    sideBar.setVisibility(View.GONE);
                                    // If every batch failed, succeeded is still 0 and no contact
                                    // lookup runs. If some batches succeeded, the lookup runs with
                                    // numbers pruned by those batches only; for example, with
                                    // three batches and one failure, only two batches' friends are
                                    // removed.
                                    if(succeeded[0] > 0) {
                                        loadContactMembers(ownId, phones);
                                    }
                                }
                                importContractView.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onError(ParrotException e) {
                    // When the friend list cannot be fetched, the error message is shown and no
                    // contact lookup is made.
                    ToastUtils2.showToast(context, e.getMessage());
                    progressBar.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    importContractView.setVisibility(View.GONE);
                }
            });

        }

        // No cursor is kept beyond onLoadFinished, so there is nothing to release here.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Resolves all remaining numbers to members in one request (limit Integer.MAX_VALUE). On
     * success it replaces members and installs a new adapter, rather than notifying the existing
     * one.
     */
    private void loadContactMembers(String ownId, ArrayList<String> phones) {
        ImApiManager.getInstance().getMembersByPhones(ownId, phones, 0, Integer.MAX_VALUE, new ApiCallbacks.ApiCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> response) {
                importContactButton.setVisibility(View.GONE);
                if(response.getResults().size() == 0) {
                    sideBar.setVisibility(View.GONE);
                } else {
                    sideBar.setVisibility(View.VISIBLE);
                }

                // The list is rebuilt from the response, so this result replaces whatever the
                // previous import or search showed.
                members.clear();
                members.addAll(response.getResults());
                adapter = new MemberAdapter(context, members);
                listView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                importContractView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Throwable e) {
                progressBar.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                importContractView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a JSON query that excludes the user's own id and does a substring match with %
     * wildcards. A digits-only keyword searches phone: "123" becomes {"$like":"%123%"}. Any other
     * keyword, such as "ann", searches nickName. TextUtils.isDigitsOnly returns true for an empty
     * string, so an empty keyword queries phone with "%%".
     */
    public void searchMembers(String keyword) {
        final String ownId = UserManager.getInstance().getUserId(context);
        JSONObject query = new JSONObject();
        try {
            query.put("id", new JSONObject().put("$ne", ownId));
            if(TextUtils.isDigitsOnly(keyword)) {
                query.put("phone", new JSONObject().put("$like", "%" + keyword + "%"));
            } else {
                query.put("nickName", new JSONObject().put("$like", "%" + keyword + "%"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImApiManager.getInstance().queryMembers(ownId, query.toString(), 0, Integer.MAX_VALUE, new ApiCallbacks.ApiCallback<MaxResponse<Member>>() {
            @Override
            public void onSuccess(MaxResponse<Member> response) {
                // An empty result keeps the list visible so its empty view shows, and a toast is
                // added. A non-empty result hides the import button and shows the side bar. In
                // both cases members is replaced below.
                if(response.getResults().size() == 0) {
                    sideBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    ToastUtils2.showToast(context, R.string.activity_add_friend_no_data_toast);
                } else {
                    importContactButton.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
                members.clear();
                members.addAll(response.getResults());
                adapter = new MemberAdapter(context, members);
                listView.setAdapter(adapter);
                importContractView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Throwable e) {
                progressBar.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                importContractView.setVisibility(View.GONE);
            }
        });
    }
}
