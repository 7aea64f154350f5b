/*
 * Shows one forum board: it loads the board by the id passed in the launching intent, fills a
 * header with icon, title, follower and post counts and brief, and builds a tabbed pager with two
 * fixed tabs plus one tab per board theme. A toolbar button follows or unfollows the board; its
 * label text doubles as the current follow state, so the click handler reads the label to pick the
 * request. The write button checks login, then asks the server whether the user may post, checks
 * the board's point cost against the user's points, and opens a chooser dialog that starts the
 * theme-post or vote-post screen. When either screen returns OK, the board counts are fetched
 * again and the affected tabs are refreshed.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.utils.ForumLoginHelper;
import com.ixdelin.mobile.module.forum.fragments.BoardAllFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardHotFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardThemeFragment;
import com.ixdelin.mobile.module.forum.fragments.base.FindPersonFragment;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.BoardTheme;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Every network callback here runs its UI updates directly, so ForumApi is expected to deliver
 * results on the main thread.
 */
public class NewBoardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key holding the board id; loadBoard and refreshBoardStats read it.
     */
    public static final String INTENT_KEY_BOARD_ID = "intent_key_board_id";
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a returned
     * theme post from a returned vote post.
     */
    private static final int INTENT_KEY_SEND_THEME = 0x0001;
    private static final int INTENT_KEY_SEND_VOTE = 0x0002;

    ImageView boardIcon;
    TextView boardTitle;
    TextView boardFollowNum;
    TextView boardPostNum;
    TextView boardBrief;
    TextView titleView;
    TextView followButton;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    ImageButton writePostButton;
    /**
     * Null until the first getBoard response is handled; the header, the pager and the posting
     * checks all depend on it.
     */
    private Board board;
    private String boardId;
    private FragmentTabAdapter pagerAdapter;
    private boolean posting = false;
    /**
     * Built on first use by showWriteDialog and reused for later opens.
     */
    private Dialog writeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_new_activity_board);
        // Views must be bound before loadBoard, whose callback writes into them.
        bindViews();
        setupToolbar();
        // loadBoard sets boardId synchronously before its request is sent, so it must run before
        // loadFollowStatus, which sends boardId as soon as it is called.
        loadBoard();
        loadFollowStatus();
    }

    private void bindViews(){
        boardIcon = (ImageView) findViewById(R.id.board_icon);
        boardTitle = (TextView) findViewById(R.id.board_title);
        boardFollowNum = (TextView) findViewById(R.id.board_follow_no);
        boardPostNum = (TextView) findViewById(R.id.board_post_no);
        boardBrief = (TextView) findViewById(R.id.board_brief);
        titleView = (TextView) findViewById(R.id.title);
        followButton = (TextView) findViewById(R.id.follow);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_viewpager);
        viewPager = (ViewPager) findViewById(R.id.pager);
        writePostButton = (ImageButton) findViewById(R.id.ib_write_post);
        writePostButton.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void setupToolbar() {
        // Re-finds the toolbar title and follow views inside the toolbar, replacing the references
        // bindViews took from the whole layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewBoardActivity.this.finish();
            }
        });
        followButton = (TextView) toolbar.findViewById(R.id.follow);
        followButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An empty user id means no session, so the user is sent to log in and no follow
                // request is made.
                String userId = UserManager.getInstance().getUserId(NewBoardActivity.this);
                if (TextUtils.isEmpty(userId)) {
                    ForumLoginHelper.toLogin(NewBoardActivity.this);
                } else {
                    // The label is the follow state: the follow-board text means not following.
                    // The button is switched to the following look before the request (optimistic
                    // update) and switched back if the request fails.
                    if (followButton.getText().toString().equals(getString(R.string.activity_board_info_follow_board))) {
                        showFollowButton();
                        ForumApi.getInstance().followBoard(boardId, new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                handleFollowResponse((ResponseBody) response);
                            }

                            @Override
                            public void onFail(Throwable e) {
                                ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_follow_failed);
                                showUnfollowButton();
                            }

                            // A response counts as success only when it has an "attention" field
                            // equal to "success". Unreadable bodies, invalid JSON or any other
                            // value fall through to the failure toast and revert the button.
                            private void handleFollowResponse(ResponseBody body) {
                                try {
                                    String bodyString = new String(body.bytes());
                                    JSONObject jsonObject = new JSONObject(bodyString);
                                    if (jsonObject.has("attention") && jsonObject.getString("attention").equals("success")) {
                                        // Tells other screens that listen on the default EventBus
                                        // that the follow state changed, then reloads the counts
                                        // so the follower number matches the server.
                                        EventBus.getDefault().post(new AMEvent.ForumFollowStatusChanged());
                                        ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_follow_success);
                                        refreshBoardStats();
                                        return;
                                    }
                                } catch (Exception e) {
                                    // treated as a failed request below
                                }
                                ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_follow_failed);
                                showUnfollowButton();
                            }
                        });
                    } else if(followButton.getText().toString().equals(getString(R.string.activity_board_info_unfollow_board))) {
                        // Mirror of the follow branch: the button shows the not-following look at
                        // once and goes back to the following look if the unfollow fails.
                        showUnfollowButton();
                        ForumApi.getInstance().unfollowBoard(boardId, new ApiCallbacks.ApiCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                handleFollowResponse((ResponseBody)response);
                            }

                            @Override
                            public void onFail(Throwable e) {
                                ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_unfollow_failed);
                                showFollowButton();
                            }

                            private void handleFollowResponse(ResponseBody body) {
                                try {
                                    String bodyString = new String(body.bytes());
                                    JSONObject jsonObject = new JSONObject(bodyString);
                                    // Success needs an "unAttention" field equal to "success";
                                    // anything else, including an exception, is handled as failure
                                    // below.
                                    if (jsonObject.has("unAttention") && jsonObject.getString("unAttention").equals("success")) {
                                        EventBus.getDefault().post(new AMEvent.ForumFollowStatusChanged());
                                        ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_unfollow_success);
                                        refreshBoardStats();
                                        return;
                                    }
                                } catch (Exception e) {
                                    // treated as a failed request below
                                }
                                ToastUtils2.showToast(NewBoardActivity.this, R.string.activity_board_info_unfollow_failed);
                                showFollowButton();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sets the not-following look: the label becomes the follow-board text, which the click
     * handler reads to send a follow request next.
     */
    private void showUnfollowButton() {
        followButton.setText(R.string.activity_board_info_follow_board);
        followButton.setBackgroundResource(R.drawable.bg_toolbar_follow_btn);
        followButton.setTextColor(getResources().getColor(R.color.navigation_bar_fc));
    }

    /**
     * Sets the following look: the label becomes the unfollow text, so the next click sends an
     * unfollow request.
     */
    private void showFollowButton() {
        followButton.setText(R.string.activity_board_info_unfollow_board);
        followButton.setBackgroundResource(R.drawable.bg_toolbar_unfollow_btn);
        followButton.setTextColor(getResources().getColor(R.color.text_color_high_light));
    }

    /**
     * Builds the pager with the two fixed tabs at indexes 0 and 1; theme tabs are appended later
     * by bindBoardInfo, which needs pagerAdapter to exist first.
     */
    private void setupViewPager() {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(BoardAllFragment.newInstance(board), getString(R.string.activity_board_all));
        pagerAdapter.addFragment(BoardHotFragment.newInstance(board), getString(R.string.activity_board_hot));
        // Setting the offscreen limit to the page count keeps every tab's fragment alive, so tabs
        // are not recreated when the user swipes away.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindBoardInfo() {
        // bind views
        titleView.setText(board.getTitle());
        // Requests the board picture resized to 86 by 86 through ImageUrlUtils and shows a
        // placeholder until it loads.
        ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this,board.getPic(),86,86)).placeholder(R.mipmap.def_item).into(boardIcon);
        titleView.setText(board.getTitle());
        String followNumString = getString(R.string.activity_board_info_follow_num) + board.getFollowNum();
        // Highlights only the number after the label prefix: start is the prefix length and end
        // the full length. For a 4-character prefix and 128 followers the string has 7 characters
        // and characters 4 to 7, "128", are colored.
        boardFollowNum.setText(SpanUtils.highlight(this, followNumString, R.color.text_color_high_light, getString(R.string.activity_board_info_follow_num).length(), followNumString.length()));
        String postNumString = getString(R.string.activity_board_info_post_num) + board.getPostNum();
        boardPostNum.setText(SpanUtils.highlight(this, postNumString, R.color.text_color_high_light, getString(R.string.activity_board_info_post_num).length(), postNumString.length()));
        boardBrief.setText(board.getBrief());

        // add themes tabs
        if(board.getThemes() != null && board.getThemes().size() > 0){
            // With two or more themes there are at least four tabs, so the tab bar is made
            // scrollable; with one theme the three tabs keep the default mode.
            if(board.getThemes().size() > 1){
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            for(int index = 0 ; index < board.getThemes().size() ; index++){
                // Each theme tab is built from the board and that theme's object id and uses the
                // theme title as its label. The adapter is notified and the offscreen limit raised
                // after each addition, so all tabs stay loaded.
                pagerAdapter.addFragment(BoardThemeFragment.newInstance(board,board.getThemes().get(index).getObjectId()), board.getThemes().get(index).getTitle());
                pagerAdapter.notifyDataSetChanged();
                viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            }
        }
    }

    private void loadBoard() {
        // boardId is read from the intent here, before the request, and is later shared by the
        // follow, unfollow, status and refresh requests.
        boardId = getIntent().getStringExtra(INTENT_KEY_BOARD_ID);
        ForumApi.getInstance().getBoard(boardId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleBoardLoaded((Board)response);
            }

            @Override
            public void onFail(Throwable e) {

            }

            // A null board changes nothing, so the header stays empty and only the two fixed tabs
            // are never created; the pager is built before the header binding because
            // bindBoardInfo appends to pagerAdapter.
            private void handleBoardLoaded(Board loadedBoard) {
                if (loadedBoard != null) {
                    board = loadedBoard;
                    setupViewPager();
                    bindBoardInfo();
                }
            }
        });
    }

    /**
     * Fetches the board again only to update counts; the pager and tabs are not rebuilt.
     */
    private void refreshBoardStats() {
        // Falls back to the intent extra if boardId is still empty, and returns without a request
        // if neither gives an id.
        if (TextUtils.isEmpty(boardId)) {
            boardId = getIntent().getStringExtra(INTENT_KEY_BOARD_ID);
            if (TextUtils.isEmpty(boardId)) {
                return;
            }
        }
        ForumApi.getInstance().getBoard(boardId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleBoardLoaded((Board)response);
            }

            @Override
            public void onFail(Throwable e) {

            }

            private void handleBoardLoaded(Board loadedBoard) {
                // Counts are copied only when the first load has already set board; otherwise this
                // response is ignored.
                if (loadedBoard != null && board != null) {
                    // The new counts are stored on the held board as well, so later code that
                    // reads board sees the same numbers as the header.
                    board.setFollowNum(loadedBoard.getFollowNum());
                    board.setPostNum(loadedBoard.getPostNum());
                    String followNumString = getString(R.string.activity_board_info_follow_num) + loadedBoard.getFollowNum();
                    boardFollowNum.setText(SpanUtils.highlight(NewBoardActivity.this, followNumString, R.color.text_color_high_light, getString(R.string.activity_board_info_follow_num).length(), followNumString.length()));
                    String postNumString = getString(R.string.activity_board_info_post_num) + loadedBoard.getPostNum();
                    boardPostNum.setText(SpanUtils.highlight(NewBoardActivity.this, postNumString, R.color.text_color_high_light, getString(R.string.activity_board_info_post_num).length(), postNumString.length()));
                    boardBrief.setText(board.getBrief());
                }
            }
        });
    }

    private void loadFollowStatus() {
        ForumApi.getInstance().checkBoardFollowed(boardId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleFollowResponse((ResponseBody)response);
            }

            @Override
            public void onFail(Throwable e) {

            }

            // Sets the button from the server's "isAttentionBoard" flag. If the field is missing
            // or the body cannot be parsed, the label keeps whatever text the layout set.
            private void handleFollowResponse(ResponseBody body) {
                try {
                    String bodyString = new String(body.bytes());
                    JSONObject dataObject = new JSONObject(bodyString);
                    if (dataObject.has("isAttentionBoard")) {
                        if (dataObject.getBoolean("isAttentionBoard")){
                            showFollowButton();
                        }else{
                            showUnfollowButton();
                        }
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Flow is login check, server permission check, then a point-cost check, ending in the write
     * chooser or one of two dialogs.
     */
    private void checkPostPermission() { // 检查是否允许发帖并且符合条件
        if (UserManager.getInstance().needLogin(this)) {
            LoginNavigator.toLogin(this);
        } else {
            // The permission request is sent with the user id from UserManager; a failed request
            // shows an error toast only when canShowMessage allows it.
            ForumApi.getInstance().checkCanPost(UserManager.getInstance().getUserId(this), new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleCanPostResponse((ResponseBody)response);
                }

                @Override
                public void onFail(Throwable e) {
                    if (NewBoardActivity.this.canShowMessage(true)) {
                        ToastUtils2.showError(NewBoardActivity.this, e);
                    }
                }

                private void handleCanPostResponse(ResponseBody body) {
                    // A body without "canPost", invalid JSON or an exception all count as not
                    // allowed and lead to the level-limit dialog.
                    boolean verdict = false;
                    try {
                        String bodyString = body.string();
                        JSONObject data = new JSONObject(bodyString);
                        verdict = data.optBoolean("canPost", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        verdict = false;
                    }
                    if (verdict) { //是否符合发帖条件
                        // board is null if the board has not loaded yet; then nothing is shown,
                        // even though permission was granted.
                        if (board == null) {
                            return;
                        }
                        if (board.isPostingConsumeIntegral()) { //判断是否消耗积分
                            // The stored points are parsed from a string and compared with the
                            // board's cost. With 30 points and a cost of 20 the user may go on;
                            // with 10 points the not-enough dialog is shown instead.
                            if (Integer.valueOf(UserManager.getInstance().getIntegral(NewBoardActivity.this)) >= board.getPostingConsumeIntegralNum()) { //判断积分是否足够
                                showIntegralDialog(true);
                            } else {
                                showIntegralDialog(false);
                            }
                        } else {
                            showWriteDialog();//弹出对话框选择发布
                        }
                    } else {
                        showLevelLimitDialog();
                    }
                }
            });
        }
    }

    /**
     * Non-cancelable dialog shown when the server refuses posting; its positive button opens the
     * level purchase screen.
     */
    public void showLevelLimitDialog() {
        new AlertDialog.Builder(NewBoardActivity.this)
                .setTitle(R.string.mcommon_level_limit_dialog_title)
                .setMessage(R.string.forum_post_need_higher_level)
                .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Deep link whose scheme is the app_id string, delivered through the
                        // custom action "ixdelin.action.goto".
                        intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.levelbuy")));
                        intent.setAction("ixdelin.action.goto");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * One dialog serves both cases: thresholdWeMet picks the message and positive button label,
     * and both messages are formatted with the board's point cost. When met, confirm opens the
     * write chooser; when not met, it opens the point purchase screen through the same deep-link
     * action used for the level purchase.
     */
    public void showIntegralDialog(final boolean thresholdWeMet) {
        new AlertDialog.Builder(this)
                .setMessage(thresholdWeMet ? String.format(getString(R.string.forum_post_send_integral), board.getPostingConsumeIntegralNum()) : String.format(getString(R.string.forum_post_send_integral_not_enough), board.getPostingConsumeIntegralNum()))
                .setPositiveButton(thresholdWeMet ? R.string.dialog_confirm : R.string.forum_post_buy_integral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (thresholdWeMet) { // 满足条件
                            showWriteDialog();
                        } else {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.buy.integral")));
                            intent.setAction("ixdelin.action.goto");
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showWriteDialog(){
        // The dialog is built and wired only on first use; later calls just show it again.
        if (writeDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.mforum_dialog_write_post, null);//获取界面
            writeDialog = new Dialog(this, R.style.Dialog_Fullscreen);//dialog样式
            // The dialog is shown before its animation and content view are set.
            writeDialog.show();
            writeDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            writeDialog.setContentView(view);
            view.findViewById(R.id.send_theme_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewBoardActivity.this,SendPostActivity.class);
                    // The loaded board is passed under the "board" extra, so the posting screen
                    // knows which board to post to.
                    intent.putExtra("board",board);
                    startActivityForResult(intent,INTENT_KEY_SEND_THEME);
                    writeDialog.dismiss();
                }
            });
            view.findViewById(R.id.send_vote_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewBoardActivity.this,SendVoteActivity.class);
                    intent.putExtra("board",board);
                    startActivityForResult(intent,INTENT_KEY_SEND_VOTE);
                    writeDialog.dismiss();
                }
            });
            // One dismiss listener serves the cancel button and the dialog's root view, so tapping
            // outside the two choices closes the chooser.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writeDialog.dismiss();
                }
            };
            view.findViewById(R.id.send_cancel).setOnClickListener(listener);
            view.setOnClickListener(listener);
        } else {
            writeDialog.show();
        }
    }

    /**
     * Returns null until the first board load has finished.
     */
    public Board getBoard(){
        return board;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed posting screens leave the counts and tabs
        // unchanged.
        if(resultCode == -1 ){
            // After a new theme post, the counts are reloaded and the tab fragments are cast to
            // FindPersonFragment and refreshed. Tab 0, the all tab, is always refreshed; if
            // another tab is showing it is refreshed too. For example, with tab 2 current, tabs 0
            // and 2 refresh; with tab 0 current, tab 0 refreshes once.
            if(requestCode == INTENT_KEY_SEND_THEME){
                DebugLog.debug("INTENT_KEY_SEND_THEME-->"+viewPager.getCurrentItem());
                refreshBoardStats();
                if(viewPager.getCurrentItem()!=0) {//新帖子加入fragment显示
                    ((FindPersonFragment) pagerAdapter.getItem(0)).refresh();
                }
                ((FindPersonFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).refresh();
            }else if(requestCode == INTENT_KEY_SEND_VOTE){
                DebugLog.debug("INTENT_KEY_SEND_VOTE");
                refreshBoardStats();
                if(viewPager.getCurrentItem()!=0) {//新帖子加入fragment显示
                    ((FindPersonFragment) pagerAdapter.getItem(0)).refresh();
                }
                ((FindPersonFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).refresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the write-post button is registered with this listener, in bindViews; other ids are
        // ignored.
        if(v.getId() == R.id.ib_write_post)
            checkPostPermission();
    }
}
