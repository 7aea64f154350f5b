/*
 * Builds its layout in code, loads the article by the id extra through CommonApiManager, and only
 * then shows the favorite button and asks CmsApi whether this member already saved it. favorId is
 * the shared state: null means not saved, otherwise it holds the id of the saved record. The
 * button label and the add and remove calls all follow favorId. Once the article is loaded,
 * onResume checks again, so a sign-in done elsewhere shows when the member comes back.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.api.CmsApi;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * An article (extra "id"), read from GET cms/client/{id}; a signed-in member can add it to or
 * remove it from his favorite articles, a guest is sent to sign in.
 */
public class CmsDetailActivity extends BaseActivity {

    private TextView title;
    private TextView content;
    private Button favorButton;
    private Cms cms;
    private String favorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        content = new TextView(this);
        favorButton = new Button(this);
        // Hidden until the article arrives, because toggleFavor and loadFavor both need cms.
        favorButton.setVisibility(View.GONE);
        layout.addView(title);
        layout.addView(favorButton);
        layout.addView(content);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavor();
            }
        });
        CommonApiManager.getInstance().loadCms(getIntent().getStringExtra("id"), new ApiCallbacks.ApiCallback<Cms>() {
            @Override
            public void onSuccess(Cms result) {
                cms = result;
                title.setText(cms.getTitle());
                // A null body is shown as empty text instead of being passed to Html.fromHtml.
                content.setText(Html.fromHtml(cms.getContent() == null ? "" : cms.getContent()));
                favorButton.setVisibility(View.VISIBLE);
                loadFavor();
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(CmsDetailActivity.this, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first load finishes cms is null, and onSuccess does the first check instead.
        if (cms != null) {
            loadFavor();
        }
    }

    private void loadFavor() {
        // The label is set before the sign-in check, so a guest still gets a label from whatever
        // favorId holds.
        showFavor();
        if (!UserManager.getInstance().isLogin(this)) {
            return;
        }
        CmsApi.getInstance().getFavors(cms.getObjectId(), new ApiCallbacks.ApiCallback<CmsApi.Page<CmsApi.Favor>>() {
            @Override
            public void onSuccess(CmsApi.Page<CmsApi.Favor> page) {
                List<CmsApi.Favor> favors = page.getResults();
                // The query is filtered by this article, so the first result, if any, is this
                // member's saved record for it; an empty or missing list means not saved.
                favorId = favors == null || favors.isEmpty() ? null : favors.get(0).getObjectId();
                showFavor();
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(CmsDetailActivity.this, error);
            }
        });
    }

    private void showFavor() {
        favorButton.setText(favorId == null ? R.string.mcms_favor : R.string.mcms_favored);
    }

    private void toggleFavor() {
        // A guest is sent to sign in instead, and onResume rereads the favorite state on return.
        if (!UserManager.getInstance().isLogin(this)) {
            LoginNavigator.openLogin(this);
            return;
        }
        if (favorId == null) {
            CmsApi.getInstance().favor(cms, new ApiCallbacks.ApiCallback<CmsApi.Favor>() {
                @Override
                public void onSuccess(CmsApi.Favor favor) {
                    // The id the server gives the new record is kept so the next tap can delete
                    // it.
                    favorId = favor.getObjectId();
                    showFavor();
                }

                @Override
                public void onFail(Throwable error) {
                    ToastUtils2.showError(CmsDetailActivity.this, error);
                }
            });
        } else {
            // Deletes by the stored record id, not by the article id.
            CmsApi.getInstance().unfavor(favorId, new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody body) {
                    favorId = null;
                    showFavor();
                }

                @Override
                public void onFail(Throwable error) {
                    ToastUtils2.showError(CmsDetailActivity.this, error);
                }
            });
        }
    }
}
