/*
 * Shows one store's details, fetched by the id given to newInstance, and ties each detail row to
 * an outside action. onCreateView reads the id and calls initViews. With an id, initViews fetches
 * the store through StoreRepository's asynchronous callback; without one it goes straight to
 * updateViews. updateViews is the one place that fills the screen: it shows the empty view while
 * storeId is empty or store is still null, and otherwise reveals the store layout and binds every
 * row. Phone taps go through showTelephoneChoice and dial, which share the telephones array that
 * updateViews fills.
 */
package com.ixdelin.mobile.module.store.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ixdelin.mobile.module.common.activities.StoreMapActivity;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.DateFormatter;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.activities.StoreDetailActivity;
import com.ixdelin.mobile.module.store.api.StoreRepository;
import com.ixdelin.mobile.module.store.models.Store;

public class StoreDetailFragment extends BaseFragment {

    private Context context;
    private String storeId;
    /**
     * Null until getStore succeeds; updateViews and getCurrentStore rely on this to tell a loaded
     * store from no store.
     */
    private Store store;
    /**
     * Numbers split from the store's comma-separated tels string. updateViews sets it, and the
     * phone row click and showTelephoneChoice read it; it stays null while no non-empty tels have
     * been seen.
     */
    private String[] telephones;

    private LinearLayout storeLayout;
    private RelativeLayout topLayout;
    private ImageView storeIcon;
    private TextView nameView, descView, addressView, telView, openTimeView;
    private TextView emailView, websiteView, timeNoticeView;
    private LinearLayout addressArea, telArea, shopArea;
    private LinearLayout emailArea, websiteArea;
    private View noticeLine;
    /**
     * Phone-choice dialog, built on the first call to showTelephoneChoice and reused on later
     * calls.
     */
    private Dialog dialog;

    private TextView emptyView;
    private ProgressBar progressBar;
    private TextView shopView;

    /**
     * Stores the id under the "id" argument key that onCreateView reads back. A null or empty id
     * makes the fragment show its empty view without a network request.
     */
    public static StoreDetailFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        StoreDetailFragment fragment = new StoreDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Assumes arguments were set, as newInstance does; the null default leaves storeId null
        // when no id was stored.
        storeId = getArguments().getString("id", null);

        View rootView = inflater.inflate(R.layout.mstore_fragment_store_detail, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        storeLayout = (LinearLayout) rootView.findViewById(R.id.ll_store);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        storeIcon = (ImageView) rootView.findViewById(R.id.store_detail_icon);
        nameView = (TextView) rootView.findViewById(R.id.store_detail_name);
        descView = (TextView) rootView.findViewById(R.id.store_detail_desc);
        addressView = (TextView) rootView.findViewById(R.id.store_detail_address);
        telView = (TextView) rootView.findViewById(R.id.store_detail_tel);
        openTimeView = (TextView) rootView.findViewById(R.id.store_detail_open_time);
        emailView = (TextView) rootView.findViewById(R.id.store_detail_email);
        websiteView = (TextView) rootView.findViewById(R.id.store_detail_website);
        addressArea = (LinearLayout) rootView.findViewById(R.id.store_detail_address_area);
        telArea = (LinearLayout) rootView.findViewById(R.id.store_detail_tel_area);
        emailArea = (LinearLayout) rootView.findViewById(R.id.store_detail_email_area);
        websiteArea = (LinearLayout) rootView.findViewById(R.id.store_detail_website_area);
        timeNoticeView = (TextView) rootView.findViewById(R.id.store_detail_time_notice);
        noticeLine = rootView.findViewById(R.id.line_notice);
        shopArea = (LinearLayout) rootView.findViewById(R.id.ll_shop);
        shopView = (TextView) rootView.findViewById(R.id.tv_shop);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

        // Gives the header a 2:1 shape whatever the layout file says: on a 1080-pixel-wide screen
        // its height becomes 540 pixels.
        ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
        lp.height = DensityUtils.getScreenWidth(getContext()) / 2;
        topLayout.setLayoutParams(lp);
        // Kept hidden until updateViews has a store, so the empty and loading states never show
        // unfilled rows.
        storeLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(storeId)) {
            updateViews();
        } else {
            getStore();
        }
    }

    /**
     * Returns null until the fetch has succeeded, so callers must check before use.
     */
    public Store getCurrentStore() {
        return store;
    }

    /**
     * The progress bar shows for the length of the request, and both outcomes hide it and call
     * updateViews. On failure store keeps its old value, so with no earlier store the empty view
     * appears along with the error toast.
     */
    private void getStore() {
        progressBar.setVisibility(View.VISIBLE);
        StoreRepository.getInstance().getStore(storeId, new StoreRepository.ResultCallback<Store>() {
            @Override
            public void onSuccess(Store result) {
                progressBar.setVisibility(View.GONE);
                store = result;
                updateViews();
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                updateViews();
                ToastUtils2.showToast(context, R.string.fragment_store_get_data_failed);
            }
        });
    }

    /**
     * Asks the host to show its share button only when the host is a StoreDetailActivity. Other
     * hosts, and a detached fragment with a null activity, are left alone.
     */
    private void notifyActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof StoreDetailActivity) {
            StoreDetailActivity storeDetailActivity = (StoreDetailActivity) activity;
            storeDetailActivity.showShareButton();
        }
    }

    private void updateViews() {
        // Covers both the no-id path from initViews and a failed fetch.
        if (TextUtils.isEmpty(storeId) || store == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Reached only with a loaded store, so the share button appears only when there is a store
        // to share.
        notifyActivity();
        emptyView.setVisibility(View.GONE);
        storeLayout.setVisibility(View.VISIBLE);

        // Prefers the front picture, cropped to fill the header. Without it, falls back to the
        // general picture, scaled without cropping; both cases use the same placeholder.
        if (!TextUtils.isEmpty(store.getFrontPic())) {
            ImageLoader2.with(context).load(ImageUrlUtils.getImageUrl(store.getFrontPic())).placeholder(R.mipmap.def_item).centerCrop().into(storeIcon);
        } else {
            ImageLoader2.with(context).load(ImageUrlUtils.getImageUrl(store.getPic())).placeholder(R.mipmap.def_item).into(storeIcon);
        }
        nameView.setText(store.getName());

        descView.setText(store.getDesc());
        addressView.setText(store.getAddress());
        // The click reads store when tapped, not when the listener is bound, so it uses whichever
        // store is current at that moment.
        addressArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, StoreMapActivity.class);
                intent.putExtra("intent_key_name", store.getName());
                intent.putExtra("intent_key_address", store.getAddress());

                intent.putExtra("intent_key_latitude", store.getLatitude());
                intent.putExtra("intent_key_longitude", store.getLongitude());
                startActivity(intent);
            }
        });

        // With no phone numbers the row shows a "none" text and gets no click listener, so tapping
        // it does nothing.
        if (TextUtils.isEmpty(store.getTels())) {
            telView.setText(context.getString(R.string.fragment_store_none));
        } else {
            // "123,456" yields two entries, so a tap opens the choice dialog; "123" yields one and
            // dials directly. String.split drops trailing empty pieces, so "123," also counts as
            // one number.
            telephones = store.getTels().split(",");
            telView.setText(store.getTels());
            telArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (telephones.length == 1) {
                        // With a single number the whole tels string goes to dial, and for one
                        // entry that string equals telephones[0].
                        dial(store.getTels());
                    } else {
                        showTelephoneChoice();
                    }
                }
            });
        }

        // The store's own duration text wins. Only when it is empty is the text built from the
        // open date and open time by DateFormatter.
        String time = store.getOpenDuration(getActivity());
        if (TextUtils.isEmpty(time)) {
            time = DateFormatter.formatOpenTime(context, store.getOpenDate(), store.getOpenTime());
            openTimeView.setText(time);
        } else {
            openTimeView.setText(time);
        }

        // Without a description, both the notice text and its separator line are hidden. With one,
        // the description is wrapped in parentheses, so "X" becomes "(X)".
        if (TextUtils.isEmpty(store.getOpenDurationDesc())) {
            timeNoticeView.setVisibility(View.GONE);
            noticeLine.setVisibility(View.GONE);
        } else {
            timeNoticeView.setText("(".concat(store.getOpenDurationDesc()).concat(")"));
        }


        if (!TextUtils.isEmpty(store.getEmail())) {
            emailArea.setVisibility(View.VISIBLE);
            emailView.setText(store.getEmail());
            emailArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI asks only email apps to handle the address.
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + store.getEmail()));
                    startActivity(data);
                }
            });
        } else {
            emailArea.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(store.getWebsite())) {
            websiteArea.setVisibility(View.VISIBLE);
            websiteView.setText(store.getWebsite());
            websiteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent(Intent.ACTION_VIEW);
                    data.setData(Uri.parse(store.getWebsite()));
                    // Exceptions such as no app being able to open the URI are caught and printed,
                    // so a website string nothing can open leaves the screen unchanged.
                    try {
                        startActivity(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            websiteArea.setVisibility(View.GONE);
        }

        // A store with a mall gets a row that opens the mall's shop page; without a mall the row
        // is hidden.
        if (store.getMall() != null) {
            shopView.setText(store.getMall().name);
            shopArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent data = new Intent();
                        // The URI scheme is the app_id string resource followed by
                        // "://module.business.shop". It is sent with the custom
                        // "ixdelin.action.goto" action and the mall's objectId as "id"; if nothing
                        // handles it, the exception is printed and ignored.
                        data.setData(Uri.parse(getString(com.ixdelin.mobile.module.common.R.string.app_id).concat("://module.business.shop")));
                        data.setAction("ixdelin.action.goto");
                        data.putExtra("id", store.getMall().objectId);
                        startActivity(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            shopArea.setVisibility(View.GONE);
        }

    }

    /**
     * Checks its own input: with no numbers it returns, and with exactly one it dials straight
     * away instead of opening the dialog.
     */
    private void showTelephoneChoice() {
        if (telephones == null) {
            return;
        }
        if (telephones.length == 1) {
            dial(telephones[0]);
            return;
        }
        // The list, adapter and click handler are created once, with the telephones array current
        // at that moment, and reused on later taps.
        if (dialog == null) {
            ListView listView = new ListView(context);
            listView.setDivider(null);
            listView.setAdapter(new ArrayAdapter<String>(context,
                    R.layout.mstore_item_dialog_tel_choose, telephones));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes the same array the adapter displays, so it dials
                    // the number shown in that row.
                    dial(telephones[position]);
                }
            });
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.fragment_store_dialog_tel_choose_title)
                    .setView(listView).create();
        }
        dialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. When no
     * app can take the intent, a failure toast is shown instead of a crash.
     */
    private void dial(String numbers) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + numbers);
            intent.setData(data);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils2.showToast(context, R.string.fragment_store_call_phone_failed);
        }
    }

}
