/*
 * Shows the customer service list for a mall or the platform, or a sign-in prompt for visitors and
 * logged-out users. onCreate fetches mall info in the background; loadCustomerServices polls until
 * that finishes, then picks the mall or platform list, fills the shared customers list and lets
 * loadMessageHistory add last-message text and unread flags from MLParrot strangers. Presence
 * handlers registered in refreshState mark agents online or offline and are removed again in
 * onPause. When a hotline is set but no agents come back, a dial dialog replaces the list.
 */
package com.ixdelin.mobile.module.support.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.SimpleDataHandler;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.Stranger;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.TextViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ChatPreferences;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.activities.SupportActivity;
import com.ixdelin.mobile.module.support.adapters.CustomerServiceAdapter;
import com.ixdelin.mobile.module.support.api.SupportApiClient;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.CustomerServiceList;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 客服主列表
 */
public class SupportFragment extends BaseFragment {
    private Context context;
    private String userId;

    private String title;

    private CustomerServiceAdapter adapter;
    /**
     * The same list object is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<CustomerService> customers;

    private View emptyView;
    private View signInLayout;
    //有了会话列表后的用户界面
    private View imLayout;
    private ProgressBar progressBar;

    private MLParrot parrot;
    private String phoneNumber;
    private String mallId;
    /**
     * Set from the mall info response; when true the platform list is used even though a mallId
     * exists.
     */
    private boolean platformCustomSwitch = false;
    /**
     * Becomes true once mall info returns with success or error; loadCustomerServices waits on it.
     */
    private boolean mallInfoLoaded = false;

    public static SupportFragment newInstance(String mallId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("mallId", mallId);
        bundle.putString("title", title);
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come only from newInstance. Without a mallId no mall info is fetched and
        // mallInfoLoaded stays false, which does no harm because loadCustomerServices only waits
        // when mallId is set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mallId = bundle.getString("mallId");
            if (!TextUtils.isEmpty(mallId)) {
                // A support product stored for a different mall is dropped, so only a product for
                // this mall stays in CommonLibApp.
                if (CommonLibApp.getInstance().getSupportProduct() != null
                        && !mallId.equals(CommonLibApp.getInstance().getSupportProduct().getMallId())) {
                    CommonLibApp.getInstance().setSupportProduct(null);
                }
                SupportApiClient.getInstance().fetchMallInfo(mallId, new SupportApiClient.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody data) {
                        try {
                            // Any read or parse failure is swallowed and leaves
                            // platformCustomSwitch false, so the mall list is used.
                            JSONObject jsonObject = new JSONObject(new String(data.bytes()));
                            platformCustomSwitch = jsonObject.optBoolean("platformCustomSwitch", false);
                        } catch (Exception e) {
                        }

                        mallInfoLoaded = true;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mallInfoLoaded = true;
                    }
                });
            }
            title = bundle.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        parrot = MLParrot.getInstance();
        View view = inflater.inflate(R.layout.msupport_fragment_support, container, false);
        initViews(view);
        TextViewUtils.applyFont(context);
        return view;
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        setupToolbar(view);
        setupList(view);
        signInLayout = view.findViewById(R.id.sign_in_layout);
        signInLayout.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginNavigator.navigateToLogin(context);
            }
        });
    }

    /**
     * Removes the four handlers that refreshState registers, along with the change listener, so no
     * list updates arrive while paused; failures are only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (parrot != null) {
            try {
                parrot.offStrangerOffline(offlineHandler);
                parrot.offStrangerOnline(onlineHandler);
                parrot.offFriendOnline(onlineHandler);
                parrot.offFriendOffline(offlineHandler);
            } catch (Exception e) {
                ToastUtils2.log("onPause off stranger failed");
            }
        }
        CommonLibApp.getInstance().setChangeListener(null);
    }

    /**
     * Marks the first customer whose objectId equals the reported id as offline, then redraws; ids
     * not in the list still trigger a redraw.
     */
    private SimpleDataHandler<String> offlineHandler = new SimpleDataHandler<String>() {
        @Override
        public void onSuccess(String data) {
            setStatus(data);
        }

        public void setStatus(String userId) {
            for (CustomerService customer : customers) {
                if (customer.getObjectId().equals(userId)) {
                    customer.setOnline(false);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Same as offlineHandler, but sets online to true.
     */
    private SimpleDataHandler<String> onlineHandler = new SimpleDataHandler<String>() {
        @Override
        public void onSuccess(String data) {
            setStatus(data);
        }

        public void setStatus(String userId) {
            for (CustomerService customer : customers) {
                if (customer.getObjectId().equals(userId)) {
                    customer.setOnline(true);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        refreshState();
    }

    /**
     * Runs on each resume. For a signed-in, non-visitor user it shows the IM layout, shows the
     * spinner only if nothing is listed yet, initialises IM, reloads the list and registers
     * presence handlers plus a change listener that reloads again; otherwise only the sign-in
     * prompt is shown.
     */
    private void refreshState() {
        userId = UserManager.getInstance().getUserId(context);
        if (userId != null && !UserManager.getInstance().isVisitor(context)) {
            signInLayout.setVisibility(View.GONE);
            imLayout.setVisibility(View.VISIBLE);

            if (customers.isEmpty())
                progressBar.setVisibility(View.VISIBLE);

            CommonLibApp.getInstance().initIm();
            loadCustomerServices();
            if (parrot != null) {
                try {
                    parrot.onStrangerOffline(offlineHandler);
                    parrot.onStrangerOnline(onlineHandler);
                    parrot.onFriendOffline(offlineHandler);
                    parrot.onFriendOnline(onlineHandler);
                } catch (Exception e) {
                    ToastUtils2.log("onPause on stranger failed");
                }

                // Set only when parrot is not null; each CommonLibApp change triggers a full
                // reload until onPause clears the listener.
                CommonLibApp.getInstance().setChangeListener(new CommonLibApp.ChangeListener() {
                    @Override
                    public void onChanged() {
                        loadCustomerServices();
                    }
                });
            }
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            imLayout.setVisibility(View.GONE);
        }
    }

    /**
     * isPrepared comes from BaseFragment. A reload happens only for a non-visitor with an empty
     * list, so a filled list is not fetched again on each visibility change.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible && isPrepared) {
            if (!UserManager.getInstance().isVisitor(context) && customers.isEmpty()) {
                refreshState();
            }
        }
    }

    private void setupToolbar(View view) {
        Toolbar toolbar;
        toolbar = view.findViewById(R.id.toolbar);
        // Without a title the shared nav bar setup uses the support tab strings; a title that was
        // passed in is set directly.
        if (TextUtils.isEmpty(title)) {
            NavBarUtils.setup(getActivity(), toolbar,
                    R.bool.hidden_nav_title_support,
                    R.string.activity_main_tab_support,
                    R.string.activity_main_nav_support);
        } else {
            toolbar.setTitle(title);
        }
    }

    private void setupList(View view) {
        imLayout = view.findViewById(R.id.im_layout);

        RecyclerView recyclerView;
        recyclerView = view.findViewById(R.id.commu_recycle);

        // Both checks keep the existing list and adapter when the view is recreated, so loaded
        // agents stay shown.
        if (customers == null)
            customers = new ArrayList<>();

        if (adapter == null) {
            // phoneNumber is null when the adapter is first made, since only loadCustomerServices
            // sets it; the hotline reaches the adapter later through setHotline.
            adapter = new CustomerServiceAdapter(context, phoneNumber, customers, mallId);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void loadCustomerServices() {
        // wait for the mall info before choosing the mall or platform list
        if (!TextUtils.isEmpty(mallId) && !mallInfoLoaded) {
            // Retries every 1000 ms with no limit and stops once either mall info callback sets
            // mallInfoLoaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCustomerServices();
                }
            }, 1000);
            return;
        }

        // Example: mallId "m1" with platformCustomSwitch false gives the mall list for m1. With
        // the switch true, the adapter gets null and the client gets "", which selects the
        // platform list.
        adapter.setMallId(mallInfoLoaded && !platformCustomSwitch ? mallId : null);
        // Skip 0 and limit 1000 fetch everything in one page; there is no paging.
        SupportApiClient.getInstance().fetchCustomerServiceList(0, 1000, mallInfoLoaded && !platformCustomSwitch ? mallId : "", new SupportApiClient.ResultCallback<CustomerServiceList>() {
            @Override
            public void onSuccess(CustomerServiceList data) {
                progressBar.setVisibility(View.GONE);
                phoneNumber = data.getPhoneNumber();
                // A hotline with no agents shows a dial dialog. Either button closes the host when
                // it is a SupportActivity, and the return skips the list update.
                if (!TextUtils.isEmpty(phoneNumber) && (data.getResults() == null || data.getResults().size() == 0)) {
                    new AlertDialog.Builder(context).setMessage(phoneNumber)
                            .setPositiveButton(R.string.text_tel_call, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + phoneNumber);
                                    intent.setData(data);
                                    context.startActivity(intent);
                                    dialogInterface.dismiss();
                                    if (context instanceof SupportActivity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (context instanceof SupportActivity) {
                                ((Activity) context).finish();
                            }
                        }
                    }).show();
                    return;
                }
                adapter.setHotline(phoneNumber);
                if (data.getResults() != null && data.getResults().size() > 0) {
                    ToastUtils2.log("fetchFriendsData list : " + data.getResults());
                    // No notify here, because loadMessageHistory redraws on both success and error
                    // after adding message details.
                    customers.clear();
                    customers.addAll(data.getResults());
                    emptyView.setVisibility(View.GONE);
                    loadMessageHistory();
                } else {
                    // An empty result keeps the agents already listed; the empty view shows only
                    // if there are none.
                    if (customers.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.log("fetchFriendsData throwable : " + throwable.getMessage());
                // After clearing, the list is empty, so the empty view is shown on any error.
                customers.clear();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                if (customers.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                onLoadError();
            }
        });
    }

    /**
     * Matches each MLParrot stranger to customers by objectId and copies the last message's
     * timestamp, a preview text and an unread flag. Media codes 1, 2, 4, 5 and 6 map to the string
     * resources below, 0 uses the message body, and any other code keeps the old description.
     */
    private void loadMessageHistory() {
        parrot.listStrangers(new DataListHandler<Stranger>() {
            @Override
            public void onSuccess(List<Stranger> data) {
                for (Stranger stranger : data) {
                    for (CustomerService customerService : customers) {
                        if (stranger.getId().equals(customerService.getObjectId())) {
                            MessageHistory history = stranger.getMessageHistory();
                            // A stranger without history is skipped for this customer, and the
                            // inner loop goes on.
                            if (history == null)
                                continue;
                            customerService.setLastMessageTs(history.getTs());
                            if (history.getContent().getMedia() == 1) {
                                customerService.setDescription(context.getString(R.string.media_image_text));
                            } else if (history.getContent().getMedia() == 2) {
                                customerService.setDescription(context.getString(R.string.media_image_audio));
                            } else if (history.getContent().getMedia() == 4) {
                                customerService.setDescription(context.getString(R.string.media_file));
                            } else if (history.getContent().getMedia() == 5
                                    || history.getContent().getMedia() == 6) {
                                customerService.setDescription(context.getString(R.string.media_product));
                            } else if (history.getContent().getMedia() == 0) {
                                customerService.setDescription(history.getContent().getBody());
                            }
                            // ChatPreferences decides unread status from the stranger id and the
                            // last message timestamp.
                            customerService.setHasUnreadMessage(ChatPreferences.hasUnreadMessage(context, stranger.getId(), history.getTs()));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ParrotException e) {
                adapter.notifyDataSetChanged();
                e.printStackTrace();
            }
        });
    }
}
