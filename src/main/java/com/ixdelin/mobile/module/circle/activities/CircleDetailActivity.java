/*
 * Shows a single circle post, loaded by the id passed in the launching intent, and lets the viewer
 * open its images or shared item, delete it, comment on it and like it. loadCircle requests the
 * post, parses it and stores it in the circle field, and only then does bindCircle fill the views
 * and attach every click handler. Those handlers share mutable state: the comment and like lists
 * inside circle, the current reply target, the viewer's own like, and the comment adapter.
 * Successful server calls update that state locally instead of reloading the post. findViews must
 * run before loadCircle, because it reads the intent extras and user id that the request needs.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.maxleap.social.DataHandler;
import com.maxleap.social.HermsException;
import com.maxleap.social.MLHermes;
import com.maxleap.social.entity.Relation;
import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.adapters.CommentAdapter;
import com.ixdelin.mobile.module.circle.api.CircleApi;
import com.ixdelin.mobile.module.circle.parser.CircleJsonParser;
import com.ixdelin.mobile.module.circle.models.Circle;
import com.ixdelin.mobile.module.circle.models.Comment;
import com.ixdelin.mobile.module.circle.models.User;
import com.ixdelin.mobile.module.circle.models.Zan;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapters.CircleImageAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.DateUtils;
import com.ixdelin.mobile.module.common.utils.FeatureUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.NavigationHelper;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 朋友圈话题内容打开页
 */
public class CircleDetailActivity extends CircleBaseActivity {

    /**
     * Shown while the detail request is in flight and hidden again on success, on parse failure
     * and on network failure.
     */
    private View progressBar;
    /**
     * Null until loadCircle succeeds. Every handler set up in bindCircle reads it, and the comment
     * and like callbacks add to or remove from its lists in place.
     */
    private Circle circle;
    /**
     * Taken from the intent extra. It is used for the detail request and as the shuoId of comments
     * and likes built locally after a successful send.
     */
    private String circleId;
    /**
     * May be empty when no user id is stored. It decides whether the delete button shows and
     * whether a uid parameter is added to web links.
     */
    private String currentUserId;
    private ImageView userIconView;
    private TextView userNameView;
    private TextView contentView;
    private NoScrollGridView imageGrid;

    private View shareArea;
    private ImageView shareImageView;
    private TextView shareTitleView;
    private TextView timeView;
    private TextView deleteButton;
    private View zansArea;
    private TextView zansView;
    private View zansCommentsLine;

    private ListView commentsList;
    private CommentAdapter commentAdapter;

    private ImageButton zanButton;

    private EditText commentEdit;
    private TextView sendButton;

    /**
     * Target of the next comment. It is reset to the post author after binding and after each
     * successful send, and is changed by tapping a comment row.
     */
    private User replyToUser;

    /**
     * The viewer's own like on this post, or null. It decides whether the like button removes a
     * like or creates one.
     */
    private Zan currentZan;
    /**
     * Read from the intent with a default of false, and forwarded to the detail, comment and like
     * requests.
     */
    private boolean isFriendCircle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, because findViews looks up views in it.
        setContentView(R.layout.mcircle_activity_circle_detail);
        init();
    }

    /**
     * Order matters: findViews sets circleId, isFriendCircle and currentUserId, and loadCircle
     * sends all three in its request.
     */
    private void init() {
        initToolbar();
        findViews();
        loadCircle();
    }

    /*初始化总toolbar*/
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_circle_detail_title);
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
     * Besides looking up views, this reads both intent extras and the stored user id, so it must
     * run before any request is made.
     */
    private void findViews() {
        progressBar = findViewById(R.id.progress_bar);
        circleId = getIntent().getStringExtra("intent_key_circle_id");
        isFriendCircle = getIntent().getBooleanExtra("intent_key_friend_circle", false);
        currentUserId = UserManager.getInstance().getUserId(CircleDetailActivity.this);
        userIconView = findViewById(R.id.circle_item_user_icon);
        userNameView = findViewById(R.id.circle_item_user_name);
        contentView = findViewById(R.id.circle_item_content);
        imageGrid = findViewById(R.id.circle_item_images);

        shareArea = findViewById(R.id.circle_item_share_area);
        shareImageView = findViewById(R.id.circle_item_share_img);
        shareTitleView = findViewById(R.id.circle_item_share_title);
        timeView = findViewById(R.id.circle_item_time);
        deleteButton = findViewById(R.id.circle_item_delete);
        zansArea = findViewById(R.id.circle_item_zans_area);
        zansView = findViewById(R.id.circle_item_zans);
        zansCommentsLine = findViewById(R.id.circle_item_zans_comments_line);
        commentsList = findViewById(R.id.circle_item_comments);
        zanButton = findViewById(R.id.circle_detail_zan_btn);

        commentEdit = findViewById(R.id.circle_detail_comment_edit);
        sendButton = findViewById(R.id.circle_detail_send);
    }

    /**
     * Requires circle to be non-null. It is called once, from the success path of loadCircle, and
     * wires all interaction for the page.
     */
    private void bindCircle() {
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getThumbnailUrl(CircleDetailActivity.this, circle.getUser().getIcon(), 45, 45))
                .placeholder(R.mipmap.ic_timeline_head)
                .error(R.mipmap.ic_timeline_head)
                .centerCrop(true)
                .build()
                .into(userIconView);
        // An empty nickname falls back to a placeholder string. The resulting text is reused later
        // as the default comment hint.
        userNameView.setText(TextUtils.isEmpty(circle.getUser().getNickname()) ? getString(R.string.activity_circle_no_name) : circle.getUser().getNickname());
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleDetailActivity.this, UserCircleActivity.class);
                intent.putExtra("intent_key_user", circle.getUser());
                startActivity(intent);
            }
        });
        contentView.setText(circle.getContent());

        // An empty share string means a plain post that may have images. Any share JSON turns the
        // post into a share card, and the image grid is hidden even if URLs exist.
        if (TextUtils.isEmpty(circle.getShare())) {
            shareArea.setVisibility(View.GONE);
            if (circle.getUrls() != null && circle.getUrls().size() > 0) {
                imageGrid.setVisibility(View.VISIBLE);

                imageGrid.setAdapter(new CircleImageAdapter(this, circle.getUrls()));
                imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(CircleDetailActivity.this, ImageSlideViewerActivity.class);
                        // The viewer gets the whole URL list plus the tapped grid position, so it
                        // opens on the tapped image and can swipe through the rest.
                        intent.putExtra("pics", circle.getUrls());
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
            } else {
                imageGrid.setVisibility(View.GONE);
            }
        } else {
            shareArea.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
            try {
                // getString throws if "cover" or "title" is missing. The catch below then hides
                // the whole share card, and the click listener is never attached.
                final JSONObject share = new JSONObject(circle.getShare());
                ImageLoader2.with(this)
                        .load(ImageUrlUtils.getThumbnailUrl(CircleDetailActivity.this, share.getString("cover"), 60, 60))
                        .centerCrop(true)
                        .placeholder(R.mipmap.def_item)
                        .error(R.mipmap.def_item)
                        .into(shareImageView);

                shareTitleView.setText(share.getString("title"));
                shareArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // optInt returns 0 when "type" is absent, so no case matches and the tap
                        // does nothing. In each case, a configured resource value below 1001 opens
                        // a native screen; any other value opens a web page under ShareHelper's
                        // base URL. For example, type 1 with id "42" and user "u7" opens base +
                        // "/product/42?uid=u7", and with no user id it opens base + "/product/42".
                        switch (share.optInt("type")) {
                            case 1:
                                if (getResources().getInteger(R.integer.product) < 1001) {
                                    NavigationHelper.openProduct((Context) CircleDetailActivity.this, share.optString("id"));
                                } else {
                                    String url = ShareHelper.getBaseUrl(CircleDetailActivity.this) + "/product/" + share.optString("id") + (TextUtils.isEmpty(currentUserId) ? "" : ("?uid=" + currentUserId));
                                    NavigationHelper.openWebPage(CircleDetailActivity.this, url);
                                }
                                break;
                            case 2:
                                if (getResources().getInteger(R.integer.gamble) < 1001) {
                                    NavigationHelper.openGamble(CircleDetailActivity.this, share.optString("id"));
                                } else {
                                    // The gamble URL already has a query string, so the user id is
                                    // joined with "&" rather than "?".
                                    String gambleUrl = ShareHelper.getBaseUrl(CircleDetailActivity.this) + "/gamble.html?gambleId=" + share.optString("id") + (TextUtils.isEmpty(currentUserId) ? "" : ("&uid=" + currentUserId));
                                    NavigationHelper.openWebPage(CircleDetailActivity.this, gambleUrl);
                                }
                                break;
                            case 3:
                                // Unlike the other types, the article case checks the module list:
                                // any module whose order is below 1001 selects the native article
                                // screen. With no module feature, or no such module, the web page
                                // is used.
                                boolean hasArticleModule = false;
                                if (FeatureUtils.hasModuleFeature(CircleDetailActivity.this)) {
                                    ArrayList<Module> modules = FeatureUtils.getModules(CircleDetailActivity.this);
                                    for (int i = 0; i < modules.size(); i++) {
                                        if (modules.get(i).getOrder() < 1001) {
                                            hasArticleModule = true;
                                            break;
                                        }
                                    }
                                }
                                if (hasArticleModule) {
                                    NavigationHelper.openArticle(CircleDetailActivity.this, share.optString("id"), share.optString("title"));
                                } else {
                                    String articleUrl = ShareHelper.getBaseUrl(CircleDetailActivity.this) + "/article.html?articleId=" + share.optString("id") + (TextUtils.isEmpty(currentUserId) ? "" : ("&uid=" + currentUserId));
                                    NavigationHelper.openWebPage(CircleDetailActivity.this, articleUrl);
                                }
                                break;
                            case 4:
                                if (getResources().getInteger(R.integer.business) < 1001) {
                                    NavigationHelper.openMallProduct(CircleDetailActivity.this, share.optString("id"));
                                } else {
                                    String mallProductUrl = ShareHelper.getBaseUrl(CircleDetailActivity.this) + "/mall/product/" + share.optString("id") + (TextUtils.isEmpty(currentUserId) ? "" : ("?uid=" + currentUserId));
                                    NavigationHelper.openWebPage(CircleDetailActivity.this, mallProductUrl);
                                }
                                break;
                            case 5:
                                if (getResources().getInteger(R.integer.business) < 1001) {
                                    NavigationHelper.openMall(CircleDetailActivity.this, share.optString("id"));
                                } else {
                                    String mallUrl = ShareHelper.getBaseUrl(CircleDetailActivity.this) + "/mall/" + share.optString("id") + (TextUtils.isEmpty(currentUserId) ? "" : ("?uid=" + currentUserId));
                                    NavigationHelper.openWebPage(CircleDetailActivity.this, mallUrl);
                                }
                                break;
                            case 6:
                                if (getResources().getInteger(R.integer.product) < 1001) {
                                    // Group products pass both the product id and groupId, and the
                                    // web fallback puts both into the path.
                                    NavigationHelper.openGroupProduct(CircleDetailActivity.this, share.optString("id"), share.optString("groupId"));
                                } else {
                                    String groupProductUrl = ShareHelper.getBaseUrl(CircleDetailActivity.this) + "/product/" + share.optString("id") + "/group/" + share.optString("groupId") + (TextUtils.isEmpty(currentUserId) ? "" : ("?uid=" + currentUserId));
                                    NavigationHelper.openWebPage(CircleDetailActivity.this, groupProductUrl);
                                }
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                // Reached on malformed share JSON or a missing required key. The share card is
                // hidden and the post shows only its text.
                ToastUtils2.logError("circlr item adapter share json format error");
                shareArea.setVisibility(View.GONE);
            }
        }

        timeView.setVisibility(View.VISIBLE);
        // The age is computed against the current clock once, at bind time, and does not refresh
        // while the page stays open.
        timeView.setText(DateUtils.getTimeAgo(this, System.currentTimeMillis(), circle.getCreatedAt()));

        // Shown only when a user id is stored and it equals the author's id. A GONE view receives
        // no clicks, so the listener below only matters for the author.
        deleteButton.setVisibility(!TextUtils.isEmpty(currentUserId) && currentUserId.equals(circle.getUser().getId()) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(CircleDetailActivity.this)
                        .setMessage(getString(R.string.activity_circle_del_dialog_message))
                        .setPositiveButton(getString(R.string.activity_circle_del_dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // On success the page closes, since the post no longer exists. On
                                // failure a toast is shown and the page stays.
                                MLHermes.getShuoShuoManager().deleteShuoShuo(currentUserId, circle.getObjectId(), new DataHandler<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        finish();
                                    }

                                    @Override
                                    public void onError(HermsException e) {
                                        ToastUtils2.showToast(CircleDetailActivity.this, R.string.activity_circle_delete_failed);
                                    }
                                });
                                // The dialog is dismissed right after the delete request is sent,
                                // without waiting for its result.
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.activity_circle_del_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });
        // A null or empty like list hides both the likes row and the divider.
        if (circle.getZans() != null && circle.getZans().size() > 0) {
            zansArea.setVisibility(View.VISIBLE);
            showZans(zansView, circle.getZans());
            zansCommentsLine.setVisibility(View.VISIBLE);
        } else {
            zansArea.setVisibility(View.GONE);
            zansCommentsLine.setVisibility(View.GONE);
        }
        if (circle.getComments() != null && circle.getComments().size() > 0) {
            commentsList.setVisibility(View.VISIBLE);
            // The adapter wraps the post's own comment list, so later additions to
            // circle.getComments() show up after notifyDataSetChanged.
            commentAdapter = new CommentAdapter(CircleDetailActivity.this, circle.getComments(), circle.getUser());
            commentsList.setAdapter(commentAdapter);
            commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a comment sets the hint to that commenter's name, or the
                    // placeholder. Replies go to that commenter, or to the post author when the
                    // commenter has no id.
                    String userNickName = TextUtils.isEmpty(circle.getComments().get(position).getUser().getNickname()) ? getString(R.string.activity_circle_no_name) : circle.getComments().get(position).getUser().getNickname();
                    commentEdit.setHint(String.format(getString(R.string.activity_circle_detail_forward), userNickName));
                    if (!TextUtils.isEmpty(circle.getComments().get(position).getUser().getId())) {
                        replyToUser = circle.getComments().get(position).getUser();
                    } else {
                        replyToUser = circle.getUser();
                    }
                }
            });
            zansCommentsLine.setVisibility(View.VISIBLE);
        } else {
            commentsList.setVisibility(View.GONE);
            zansCommentsLine.setVisibility(View.GONE);
        }

        // Runs after the comments block, so a freshly bound page always starts with the author as
        // hint and reply target.
        commentEdit.setHint(String.format(getString(R.string.activity_circle_detail_forward), userNameView.getText()));
        replyToUser = circle.getUser();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input is ignored, but a non-blank message is sent
                // untrimmed.
                if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    return;
                }
                // Sends the reply target's id and the post author's id. The local Comment built on
                // success records the same two users as toUser and hostUser.
                MLHermes.getCommentManager().createComment(currentUserId, circle.getObjectId(), commentEdit.getText().toString(), isFriendCircle, replyToUser.getId(), circle.getUser().getId(), new DataHandler<String>() {
                    @Override
                    public void onSuccess(String objectId) {
                        // The server only returns the new object id, so the comment is rebuilt
                        // locally from the current user's id and nickname and appended to the
                        // post's list.
                        User fromUser = new User();
                        fromUser.setId(currentUserId);
                        fromUser.setNickname(UserManager.getInstance().getNickname(CircleDetailActivity.this));

                        Comment comment = new Comment();
                        comment.setObjectId(objectId);
                        comment.setShuoId(circleId);
                        comment.setUser(fromUser);
                        comment.setToUser(replyToUser);
                        comment.setHostUser(circle.getUser());
                        // The text is read here, before the edit box is cleared below. Swapping
                        // these steps would store an empty comment.
                        comment.setContent(commentEdit.getText().toString());
                        circle.getComments().add(comment);
                        // the list has no adapter yet when the circle had no comments
                        if (commentAdapter == null) {
                            // Covers the case where the post had no comments at bind time: the
                            // list and adapter are created on the first successful comment.
                            commentAdapter = new CommentAdapter(CircleDetailActivity.this, circle.getComments(), circle.getUser());
                            commentsList.setAdapter(commentAdapter);
                            commentsList.setVisibility(View.VISIBLE);
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }

                        // After a send, the box, the hint and the reply target all return to the
                        // author defaults, even if the comment was a reply to someone else.
                        commentEdit.setText("");
                        commentEdit.setHint(String.format(getString(R.string.activity_circle_detail_forward), userNameView.getText()));
                        replyToUser = circle.getUser();

                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    @Override
                    public void onError(HermsException e) {
                        ToastUtils2.showToast(CircleDetailActivity.this, R.string.activity_circle_add_comment_failed);
                    }
                });
            }
        });

        // Finds the viewer's existing like. Entries without a user are skipped, and the first
        // match wins.
        for (int i = 0; i < circle.getZans().size(); i++) {
            if (circle.getZans().get(i).getUser() != null && circle.getZans().get(i).getUser().getId().equals(currentUserId)) {
                currentZan = circle.getZans().get(i);
                break;
            }
        }

        // The selected icon means a tap will remove the like, and the plain icon means a tap will
        // add one.
        if (currentZan != null) {
            zanButton.setBackgroundResource(R.mipmap.ic_favorite_selected_toolbar);
        } else {
            zanButton.setBackgroundResource(R.drawable.ic_favorite_toolbar);
        }
        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里是点赞功能
                if (currentZan != null) {
                    // Removes the like by its own object id. On success the same entry is removed
                    // from the list and the likes row is redrawn or hidden.
                    MLHermes.getCommentManager().deleteComment(currentZan.getObjectId(), new DataHandler<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            circle.getZans().remove(currentZan);
                            currentZan = null;
                            zanButton.setBackgroundResource(R.drawable.ic_favorite_toolbar);
                            if (circle.getZans() != null && circle.getZans().size() > 0) {
                                zansArea.setVisibility(View.VISIBLE);
                                showZans(zansView, circle.getZans());
                                zansCommentsLine.setVisibility(View.VISIBLE);
                            } else {
                                zansArea.setVisibility(View.GONE);
                                zansCommentsLine.setVisibility(View.GONE);
                            }
                        }

                        // On failure nothing changes: currentZan stays set and the icon stays
                        // selected, so another tap retries the delete.
                        @Override
                        public void onError(HermsException e) {

                        }
                    });
                } else {
                    // The author's id fills both user positions that the comment call uses for the
                    // reply target and the host.
                    MLHermes.getCommentManager().favoriteComment(currentUserId, circle.getObjectId(), isFriendCircle, circle.getUser().getId(), circle.getUser().getId(), new DataHandler<String>() {
                        @Override
                        public void onSuccess(String objectId) {
                            User fromUser = new User();
                            fromUser.setId(currentUserId);
                            fromUser.setNickname(UserManager.getInstance().getNickname(CircleDetailActivity.this));

                            // Built locally from the returned id and the viewer's id and nickname,
                            // then appended, so the likes row updates without reloading the post.
                            Zan zan = new Zan();
                            zan.setObjectId(objectId);
                            zan.setShuoId(circleId);
                            zan.setUser(fromUser);
                            circle.getZans().add(zan);
                            zansArea.setVisibility(View.VISIBLE);
                            showZans(zansView, circle.getZans());

                            currentZan = zan;
                            zanButton.setBackgroundResource(R.mipmap.ic_favorite_selected_toolbar);
                        }

                        @Override
                        public void onError(HermsException e) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the likes text from scratch: one clickable name per like, separated by a full-width
     * comma with none after the last. For example, likes from A, B and C give "A，B，C". Each name's
     * span opens that user, not the neighbouring text.
     */
    private void showZans(TextView textView, ArrayList<Zan> zans) {
        textView.setText("");
        for (int i = 0; i < zans.size(); i++) {
            // Captured as final per iteration, so each span's click handler uses its own liker.
            final User user = zans.get(i).getUser();
            String zanName = TextUtils.isEmpty(zans.get(i).getUser().getNickname()) ? getString(R.string.activity_circle_no_name) : zans.get(i).getUser().getNickname();
            SpannableString sp = new SpannableString(zanName);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws names in the app's blue without an underline, so they look like plain
                    // links.
                    ds.setColor(getResources().getColor(R.color.text_color_blue));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // A liker without an id cannot be opened, so a toast is shown instead.
                    if (TextUtils.isEmpty(user.getId())) {
                        ToastUtils2.showToast(CircleDetailActivity.this, R.string.activity_user_detail_to_user_detail_failed);
                        return;
                    }
                    // The viewer's own name opens their circle page directly, without a relation
                    // lookup.
                    if (currentUserId.equals(user.getId())) {
                        Intent intent = new Intent(CircleDetailActivity.this, UserCircleActivity.class);
                        intent.putExtra("intent_key_user", user);
                        startActivity(intent);
                        return;
                    }
                    // For other users, an existing relation opens their circle page. A null
                    // relation means the user profile is shown through the chat module instead.
                    MLHermes.getRelationManager().getRelation(currentUserId, user.getId(), new DataHandler<Relation>() {
                        @Override
                        public void onSuccess(Relation relation) {
                            if (relation != null) {
                                Intent intent = new Intent(CircleDetailActivity.this, UserCircleActivity.class);
                                intent.putExtra("intent_key_user", user);
                                startActivity(intent);
                            } else {
                                // A chat resource value of 1001 or more means no chat screen is
                                // available, so only a toast is shown.
                                if (getResources().getInteger(R.integer.im) >= 1001) {
                                    ToastUtils2.showToast(CircleDetailActivity.this, R.string.fragment_circle_no_im_module);
                                    return;
                                }
                                try {
                                    Intent intent = new Intent();
                                    // Uses an implicit intent whose URI scheme is the app_id
                                    // string. The user's fields are passed as a JSON string under
                                    // "member_gson".
                                    intent.setAction("ixdelin.action.goto");
                                    intent.setData(Uri.parse(getString(R.string.app_id) + "://module.im.userinfo"));
                                    JSONObject nickName = new JSONObject();
                                    nickName.put("id", user.getId());
                                    nickName.put("background", user.getBackground());
                                    nickName.put("icon", user.getIcon());
                                    nickName.put("nickName", user.getTrueNickName());
                                    nickName.put("signature", user.getSignature());
                                    nickName.put("remarkName", user.getRemarkname());
                                    intent.putExtra("member_gson", nickName.toString());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils2.showToast(CircleDetailActivity.this, R.string.fragment_circle_no_im_module);
                                }
                            }
                        }

                        @Override
                        public void onError(HermsException e) {
                            ToastUtils2.showToast(CircleDetailActivity.this, R.string.fragment_circle_response_error);
                        }
                    });
                }
            }, 0, zanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(sp);
            if (i < zans.size() - 1) {
                textView.append("\uff0c");
            }
        }
        // Without LinkMovementMethod, taps on the ClickableSpans would not be delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the progress bar, requests the post, and on success hands the parsed result to
     * bindCircle. Every failure path shows a toast and closes the page, so the page never stays
     * open without a circle.
     */
    private void loadCircle() {
        progressBar.setVisibility(View.VISIBLE);
        CircleApi.getInstance().getCircleDetail(currentUserId, circleId, isFriendCircle, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ResponseBody body = (ResponseBody) response;
                try {
                    // Decodes the body with the platform default charset. The catch below also
                    // covers read errors and parser exceptions.
                    String json = new String(body.bytes());
                    Circle circle = CircleJsonParser.parseCircle(json);
                    if (circle != null) {
                        // The local variable shadows the field, so the field is assigned through
                        // the outer instance before bindCircle reads it.
                        CircleDetailActivity.this.circle = circle;
                        bindCircle();
                    } else {
                        // A response that parses to null means the post does not exist, which gets
                        // its own message.
                        ToastUtils2.showToast(CircleDetailActivity.this, R.string.activity_circle_detail_not_exist);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils2.showToast(CircleDetailActivity.this, R.string.activity_circle_detail_get_failed);
                    finish();
                } finally {
                    // Hides the progress bar in all three outcomes of the success callback. onFail
                    // hides it separately.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showToast(CircleDetailActivity.this, R.string.activity_circle_detail_get_failed);
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }
}
