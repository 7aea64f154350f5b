/*
 * Shows the profile of a circle user passed in under the intent extra "intent_key_user" and lets
 * the current user open the avatar full size, set a remark name, delete the relation and toggle
 * blacklist status. The remark is written into the same User object that finish() returns to the
 * caller, so edits reach the previous screen. The blacklist button's label doubles as its state.
 * It is first set from the local BlackListUtils list and then overwritten by the server relation
 * from MLHermes. Clicks compare the label to decide the action, and updateRelation flips the label
 * on success.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.maxleap.social.DataHandler;
import com.maxleap.social.HermsException;
import com.maxleap.social.MLHermes;
import com.maxleap.social.entity.Relation;
import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.api.CircleApi;
import com.ixdelin.mobile.module.circle.models.User;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.BlackListUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

public class UserDetailActivity extends CircleBaseActivity {

    /**
     * Profile being shown, read from the launching intent; its remark name is changed in place and
     * it is returned as the result in finish().
     */
    private User user;
    /**
     * Set at the start of initContent, before any click handler or relation request that reads it
     * can run.
     */
    private String currentUserId;
    private ImageView iconView;
    private TextView nameView;
    private TextView signatureView;
    private TextView remarkView;
    private TextView friendActionView;
    private TextView ignoreView;
    /**
     * Both labels are loaded once in initContent; comparing the ignore view's text against them is
     * how the code tells whether this user is currently blacklisted.
     */
    private String ignoreText;
    private String cancelIgnoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcircle_activity_user_detail);
        initToolbarAndContent();
    }

    private void initToolbarAndContent() {
        initToolbar();
        initContent();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_user_detail_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both the toolbar arrow and a successful relation delete end here, so the caller receives
     * RESULT_OK with the possibly edited user.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("intent_key_user", user));
        super.finish();
    }

    private void initContent() {
        currentUserId = UserManager.getInstance().getUserId(this);
        user = (User) getIntent().getSerializableExtra("intent_key_user");
        //Icon
        iconView = (ImageView) findViewById(R.id.user_detail_icon);
        // Asks for a 56 by 56 resized variant of the icon URL, drawn as a circle, with def_item
        // shown while loading and on error.
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getResizedUrl(this, user.getIcon(), 56, 56))
                .circle(true)
                .centerCrop()
                .placeholder(R.drawable.def_item)
                .error(R.drawable.def_item)
                .into(iconView);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-size viewer is opened only when the user has an icon URL, with a
                // one-element list under "pics".
                if (!TextUtils.isEmpty(user.getIcon())) {
                    //显示图片
                    Intent intent = new Intent(
                            UserDetailActivity.this, ImageSlideViewerActivity.class);
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(user.getIcon());
                    intent.putExtra("pics", strings);
                    startActivity(intent);
                }
            }
        });
        //name
        nameView = (TextView) findViewById(R.id.user_detail_name);
        // Falls back to a placeholder string when the user has no nickname.
        String originName = TextUtils.isEmpty(user.getTrueNickName()) ? getString(R.string.activity_circle_no_name) : user.getTrueNickName();
        nameView.setText(originName);
        //signature
        signatureView = (TextView) findViewById(R.id.user_detail_signature);
        signatureView.setText(user.getSignature());
        //remark
        remarkView = (TextView) findViewById(R.id.user_detail_remark_name);
        // With no remark the view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(user.getRemarkname())) {
            remarkView.setText(user.getRemarkname());
        }
        findViewById(R.id.user_detail_remark_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input dialog is prefilled with the current remark name.
                ToastUtils.showInputDialog(UserDetailActivity.this,
                        getString(R.string.activity_user_detail_set_remark),
                        getString(R.string.activity_user_detail_remark_dialog_hint),
                        user.getRemarkname(),
                        new ToastUtils.OnInputListener() {
                            @Override
                            public void onConfirm(final String text) {
                                // Empty input is ignored, so this dialog cannot clear an existing
                                // remark.
                                if (!TextUtils.isEmpty(text)) {
                                    final String userId = UserManager.getInstance().getUserId(UserDetailActivity.this);
                                    CircleApi.getInstance().setRemarkName(userId, user.getId(), text, new ApiCallbacks.ApiCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody body) {
                                            // The model is updated before the view so the new
                                            // remark also travels back through finish().
                                            user.setRemarkname(text);
                                            remarkView.setText(text);
                                            ToastUtils2.show(UserDetailActivity.this, R.string.activity_user_detail_remark_success);
                                        }

                                        @Override
                                        public void onFail(Throwable e) {
                                            ToastUtils2.show(UserDetailActivity.this, R.string.activity_user_detail_remark_fail);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        //关系
        friendActionView = (TextView) findViewById(R.id.user_detail_friend_action);
        friendActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the relation needs confirmation through this dialog; Cancel only
                // dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(UserDetailActivity.this)
                        .setMessage(R.string.user_info_dialog_content)
                        .setPositiveButton(R.string.group_info_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CircleApi.getInstance().deleteRelation(currentUserId, user.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                                    @Override
                                    public void onSuccess(ResponseBody body) {
                                        // After a successful delete the screen closes and returns
                                        // the user to the caller.
                                        finish();
                                    }

                                    @Override
                                    public void onFail(Throwable e) {
                                        ToastUtils2.show(UserDetailActivity.this, getString(R.string.activity_userinfo_delete_relation_fail));
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.group_info_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        //黑名单
        ignoreView = findViewById(R.id.user_detail_ignore);
        ignoreText = getString(R.string.activity_user_detail_ignore_btn);
        cancelIgnoreText = getString(R.string.activity_user_detail_ignore_cancel_btn);
        // The default label means "not blacklisted"; the local list may switch it below.
        ignoreView.setText(ignoreText);
        // Checks the locally cached blacklist: with ids ["a", "b"] and user id "b", the loop
        // matches on "b" and the cancel label is shown.
        List<String> ids = BlackListUtils.getBlackList(this);
        if (ids != null && ids.size() > 0) {
            for (String id :
                    ids) {
                if (id.equals(user.getId())) {
                    ignoreView.setText(cancelIgnoreText);
                    break;
                }
            }
        }
        // The label text chooses the call: the cancel label unblocks (false) and the ignore label
        // blocks (true); text matching neither does nothing.
        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置黑名单
                if (ignoreView.getText().toString().equals(cancelIgnoreText)) {
                    updateRelation(false);
                } else if (ignoreView.getText().toString().equals(ignoreText)) {
                    updateRelation(true);
                }

            }
        });

        // The server relation replaces the label set from the local list; a null relation or an
        // error leaves the local choice in place.
        MLHermes.getRelationManager().getRelation(currentUserId, user.getId(), new DataHandler<Relation>() {
            @Override
            public void onSuccess(Relation object) {
                if (object != null) {
                    if (object.isBlack()) {
                        ignoreView.setText(cancelIgnoreText);
                    } else {
                        ignoreView.setText(ignoreText);
                    }
                }
            }

            @Override
            public void onError(HermsException exception) {
            }
        });
    }

    /**
     * Sets the blacklist flag for this user to isOn on the server through the relation manager,
     * then mirrors it in the label and the local list.
     */
    private void updateRelation(final boolean isOn) {
        MLHermes.getRelationManager().createOrUpdateRelation(currentUserId, user.getId(), true, isOn, new DataHandler<JSONArray>() {
            @Override
            public void onSuccess(JSONArray object) {
                //成功
                if (ignoreView.getText().toString().equals(cancelIgnoreText)) {
                    ignoreView.setText(ignoreText);
                } else if (ignoreView.getText().toString().equals(ignoreText)) {
                    ignoreView.setText(cancelIgnoreText);
                }
                // Keeps the local blacklist in step so the next opening of this screen shows the
                // same state before the server replies.
                BlackListUtils.updateBlackList(UserDetailActivity.this, user.getId(), isOn);
            }

            @Override
            public void onError(HermsException exception) {
                //失败
                ToastUtils2.show(UserDetailActivity.this, String.format(getString(R.string.activity_user_detail_action_failed), ignoreView.getText().toString()));
            }
        });
    }
}
