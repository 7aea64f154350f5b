/*
 * Shows one store: the store id and title come from the launching intent's extras, the title goes
 * into the toolbar, and a StoreDetailFragment built from the id fills the content area. The share
 * and favour buttons start hidden; showShareButton reveals sharing, which reads the fragment's
 * current store and hands a link, a mini-program path and the store's name, description and
 * picture to ShareHelper. Network changes are forwarded to the fragment.
 */
package com.ixdelin.mobile.module.store.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.fragments.StoreDetailFragment;
import com.ixdelin.mobile.module.store.models.Store;

import java.util.HashMap;

public class StoreDetailActivity extends BaseStoreActivity {
    private ImageButton shareButton;
    private ImageView favorButton;
    private StoreDetailFragment detailFragment;
    private String title;
    private String storeId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mstore_activity_store_detail);
        // The launching intent must carry extras; a missing "id" or "title" key yields null rather
        // than an error.
        storeId = getIntent().getExtras().getString("id", null);
        title = getIntent().getExtras().getString("title", null);

        // initViews must run after the extras are read, since it sets the toolbar label from
        // title.
        initViews();
        initFragment();
    }

    private void initFragment() {
        // The user id is read once here and later appended to the share URL; an empty or null id
        // leaves the uid query off.
        userId = UserManager.getInstance().getUserId(this);
        detailFragment = StoreDetailFragment.newInstance(storeId);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.store_content, detailFragment);
        t.commit();
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        if (detailFragment != null) {
            detailFragment.onNetworkChanged(connected);
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.title)).setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton = (ImageButton) toolbar.findViewById(R.id.toolbar_share);
        favorButton = (ImageView) toolbar.findViewById(R.id.add_favor_icon);
        // Both start hidden; only showShareButton makes the share button visible again.
        shareButton.setVisibility(View.GONE);
        favorButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareStore();
            }
        });
        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Works only after onCreate, since shareButton is assigned in initViews.
     */
    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }


    private void shareStore() {
        // When the fragment has no current store the click does nothing.
        Store store = detailFragment.getCurrentStore();
        if (store != null) {
            // Example: store id 42 and user id 7 give <base>/shop/42?uid=7; with no user id it is
            // <base>/shop/42.
            String url = ShareHelper.getBaseUrl(this) + "/shop/" + store.getId() + (TextUtils.isEmpty(userId) ? "" : "?uid=" + userId);
            String path = ShareHelper.getMiniProgramPath(this, "/pages/shop/detail/index", "shop/" + store.getId());

            // A resource flag picks the mini-program path form: the default passes "shop/<id>",
            // the newer one passes a "shop_detail" key plus a map holding shopId and, when a user
            // id exists, introducerId read again at share time.
            boolean newRule = getResources().getBoolean(R.bool.mini_program_share_is_new);
            if (newRule) {
                HashMap<String, String> customParams = new HashMap<>();
                customParams.put("shopId", store.getId());
                String introducerId = UserManager.getInstance().getUserId(this);
                if (!TextUtils.isEmpty(introducerId)) {
                    customParams.put("introducerId", introducerId);
                }
                path = ShareHelper.getMiniProgramPath(this, "shop_detail", customParams);
            }

            ShareHelper.share(this, new ShareContent.Builder()
                    .title(store.getName())
                    .desc(store.getDesc())
                    .picUrl(store.getPic())
                    .shareUrl(url)
                    .circleShare(true)
                    .circleShareType(8)
                    .miniProgramPath(path)
                    .circleShareId(store.getId())
                    .build());
        }
    }
}
