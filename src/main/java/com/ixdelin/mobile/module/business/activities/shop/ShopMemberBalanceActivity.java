/*
 * Shows a shop member's stored balance and a grid of recharge tiers, and lets the user pick a tier
 * and start a recharge that ends on the payment screen. initViews reads mallId and a serialized
 * MallMember from the intent, shows the balance, and asks the presenter for the recharge
 * agreement; loadData asks for the tier list. Presenter callbacks build the agreement link and the
 * grid, and after a successful order they open PayActivity with request code 1. An OK result from
 * that screen re-checks the member, which refreshes the balance text. The selected tier is stored
 * as a flag on the MemberRechargeLevel objects in levels, which the grid click and the recharge
 * button both use.
 */
package com.ixdelin.mobile.module.business.activities.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.shop.RechargeMoneyAdapter;
import com.ixdelin.mobile.module.business.contract.ShopMemberBalanceContract;
import com.ixdelin.mobile.module.business.contract.presenter.ShopMemberBalancePresenter;
import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.business.models.MallRecharge;
import com.ixdelin.mobile.module.business.models.MemberRechargeLevel;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.base.activity.BasePresenterActivity;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * 店铺标准会员预充值界面
 */

public class ShopMemberBalanceActivity extends BasePresenterActivity<ShopMemberBalancePresenter> implements View.OnClickListener, ShopMemberBalanceContract.View {

    private Toolbar toolbar;
    private CardView memberCard;
    private ConstraintLayout levelLayout;
    private TextView balanceInstructionLabel;
    private TextView currentBalanceLabel;
    private TextView shopBalanceText;
    private FrameLayout detailLayout;
    private RecyclerView topUpRecycler;
    private RechargeMoneyAdapter rechargeAdapter;
    private TextView agreementButton;
    private LinearLayout agreementLayout;
    private CheckBox agreementCheck;
    private TextView agreementText;
    /**
     * Kept wrapped in 《 and 》: the span in updateAgreementText assumes the title is the tail of
     * the formatted sentence, and the link click strips one character from each end to get the
     * plain title.
     */
    private String agreementTitle = "《店铺会员余额协议》";

    /**
     * Set in initViews and cleared in onDestroy; presenter callbacks test it for null so that late
     * results do nothing once the screen is gone.
     */
    private Context context;
    private String mallId;
    /**
     * Comes from the agreement request or, when that yields null or fails, from mallMember's own
     * setting. It feeds both the agreement page and the balance-instructions page, so either may
     * open without content.
     */
    private MallMember.MallMemberSetting setting;
    /**
     * The activity's own copy of the first tier list received. The adapter is built on this same
     * list, so adapter positions index it directly.
     */
    private List<MemberRechargeLevel> levels;

    /**
     * Starts as the intent extra and is replaced by each non-null result of checkMemberByMall.
     */
    private MallMember mallMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_activity_shop_member_balance;
    }

    @Override
    protected void initToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(CommonResources.IdResources.toolbar);
        String shopMemberBalance = getResources().getString(BusinessResource.StringIds.shop_member_balance);
        toolbar.setTitle(shopMemberBalance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        context = this;
        mallId = getIntent().getStringExtra("mallId");
        // Must be present: the balance text below and the fallback in updateAgreementText read
        // from it.
        mallMember = (MallMember) getIntent().getSerializableExtra("mallMember");

        // 获取控件信息
        toolbar = this.findViewById(BusinessResource.ViewIds.toolbar);
        memberCard = this.findViewById(BusinessResource.ViewIds.ppiv_member_card);
        levelLayout = this.findViewById(BusinessResource.ViewIds.layout_item_member_level);
        balanceInstructionLabel = this.findViewById(BusinessResource.ViewIds.tv_label_balance_instruction);
        currentBalanceLabel = this.findViewById(BusinessResource.ViewIds.tv_label_current_balance);
        shopBalanceText = this.findViewById(BusinessResource.ViewIds.tv_shop_member_balance);
        detailLayout = this.findViewById(BusinessResource.ViewIds.layout_detail);

        topUpRecycler = this.findViewById(BusinessResource.ViewIds.recycler_top_up);

        agreementButton = this.findViewById(BusinessResource.ViewIds.btn_agreement);
        agreementLayout = this.findViewById(BusinessResource.ViewIds.layout_agreement);
        agreementCheck = this.findViewById(BusinessResource.ViewIds.check_member_agreement);
        agreementText = this.findViewById(BusinessResource.ViewIds.tv_member_agreement);

        // 赋值店铺信息
        shopBalanceText.setText(String.format(getString(BusinessResource.StringIds.account_shop_deposit), DensityUtils.formatPrice(mallMember.getBalance())));
        DensityUtils.styleAmountText(shopBalanceText,false);

        // 获取充值协议和充值活动列表
        presenter.getMallRechargeAgreement(mallId);

        // 设置监听器
        balanceInstructionLabel.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        presenter.getMemberByMallRechargeList(mallId);
    }

    @Override
    protected void createPresenter() {
        // The presenter must exist before initViews runs, because initViews already calls it.
        presenter = new ShopMemberBalancePresenter();
    }

    @Override
    public void onGetMallRechargeAgreementSuccess(MallMember.MallMemberSetting setting) {
        this.setting = setting;
        updateAgreementText();
    }

    /**
     * Formats agree_top_up_rules with agreementTitle and makes the last agreementTitle.length()
     * characters a highlighted, un-underlined link. For example, with alias 储值协议 the title is
     * 《储值协议》 (6 chars), and a sentence of length L gets its span on [L-6, L). This needs the
     * format string to end with the title placeholder.
     */
    private void updateAgreementText() {
        // 未获取到协议设置时使用会员自带的设置
        if (this.setting == null) {
            // This fallback runs only while setting is null, so a setting received from the
            // agreement request is never overwritten here.
            this.setting = mallMember.getMallMemberSetting();
        }
        if (this.setting != null && !TextUtils.isEmpty(this.setting.getRechargeAgreementAlias())) {
            agreementTitle = "《" + this.setting.getRechargeAgreementAlias() + "》";
        }

        String agreementArticle = String.format(getString(BusinessResource.StringIds.agree_top_up_rules), agreementTitle);
        agreementText.setText(agreementArticle);
        // The span is built on the string the TextView actually holds, so the offsets match the
        // displayed text.
        agreementArticle = agreementText.getText().toString();
        SpannableString agreement = new SpannableString(agreementArticle);
        ClickableSpan agreementLinkClick = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                // 跳转至协议
                Intent intent = new Intent(ShopMemberBalanceActivity.this, WebViewActivity.class);
                if (ShopMemberBalanceActivity.this.setting != null) {
                    intent.putExtra("intent_key_content", ShopMemberBalanceActivity.this.setting.getRechargeAgreement());
                }
                // Drops the first and last characters. For 《储值协议》 (length 6), subSequence(1, 6)
                // gives 储值协议》 and subSequence(0, 4) then gives 储值协议.
                intent.putExtra("intent_key_title", agreementTitle.subSequence(1, agreementTitle.length()).subSequence(0, agreementTitle.length() - 2));
                ShopMemberBalanceActivity.this.startActivity(intent);
            }
        };
        agreement.setSpan(agreementLinkClick, agreementArticle.length() - agreementTitle.length(),
                agreementArticle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(agreement);
        // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onGetMallRechargeAgreementFail(Throwable error) {
        updateAgreementText();
    }

    @Override
    public void onGetMemberByMallRechargeListSuccess(MaxResponse<MemberRechargeLevel> response) {
        // A null response, null results or an empty list hides the recharge card, the recharge
        // button and the agreement row.
        if (response != null && response.getResults() != null && !response.getResults().isEmpty()) {
            showLevels(response.getResults());
        } else {
            findViewById(BusinessResource.ViewIds.card_recharge).setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.btn_agreement).setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.layout_agreement).setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetMemberByMallRechargeListFail(Throwable error) {
        ToastUtils2.showError(context, error);
    }

    @Override
    public void onPostMemberRechargeByMallSuccess(MallRecharge mallRecharge) {
        if (context == null) {
            return;
        }
        hideProgress();
        // 支付操作
        Intent payIntent = new Intent(context, PayActivity.class);
        // Both bilNum puts use the same key, so the serial number put last replaces the random
        // UUID and is the value PayActivity receives.
        payIntent.putExtra("payType", 32);
        payIntent.putExtra("bilNum", UUID.randomUUID().toString());
        payIntent.putExtra("order_subject", "店铺余额充值");
        payIntent.putExtra("order_price", mallRecharge.getRechargePrice());
        payIntent.putExtra("bilNum", mallRecharge.getSerialNumber());
        // Request code 1 is what onActivityResult matches to trigger the balance refresh.
        startActivityForResult(payIntent, 1);
    }

    @Override
    public void onPostMemberRechargeByMallFail(Throwable error) {
        // Ends the progress shown by the recharge click, as the success callback also does.
        hideProgress();

        // For HTTP errors, the message comes from the errorMessage field of the JSON error body.
        // An unreadable body, malformed JSON or a missing field throws and falls back to the
        // generic error toast. Any other error type shows a fixed participation-limit message.
        if (error instanceof retrofit2.HttpException) {
            // 类型转换
            retrofit2.HttpException httpException = (retrofit2.HttpException) error;
            String responseBody = null;
            try {
                responseBody = httpException.response().errorBody().string();
                JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
                ToastUtils2.showToast(context, jsonObject.get("errorMessage").getAsString());
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                ToastUtils2.showError(context, error);
            }
        } else {
            ToastUtils2.showToast(context, "当前充值活动的可参与次数已达上限!");
        }

    }

    @Override
    public void onCheckMemberByMallSuccess(MallMember mallMember) {
        if (context==null){
            return;
        }
        // A null member keeps the previous data and balance text unchanged.
        if (mallMember==null){
            return;
        }
        this.mallMember = mallMember;

        // 赋值店铺信息
        shopBalanceText.setText(String.format(getString(BusinessResource.StringIds.account_shop_deposit),DensityUtils.formatPrice(this.mallMember.getBalance())));
        DensityUtils.styleAmountText(shopBalanceText,false);

    }

    @Override
    public void onCheckMemberByMallFail(Throwable error) {
        if (context==null){
            return;
        }
        ToastUtils2.showError(context,error);
    }

    /**
     * Creates the adapter, list copy and click handler only on the first call. Later calls leave
     * levels as it is and only set visibility and refresh.
     */
    private void showLevels(List<MemberRechargeLevel> results) {
        if (rechargeAdapter == null) {
            levels = new ArrayList<>();
            levels.addAll(results);
            rechargeAdapter = new RechargeMoneyAdapter(BusinessResource.LayoutIds.mbusiness_item_mall_member_recharge, levels);
            // Tiers are shown three per row.
            topUpRecycler.setLayoutManager(new GridLayoutManager(context, 3));
            topUpRecycler.setAdapter(rechargeAdapter);
            rechargeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Both branches do the same thing: clear every flag, then set the tapped one.
                    // This keeps at most one tier selected, which the recharge button relies on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        levels.stream()
                                .forEach(new Consumer<MemberRechargeLevel>() {
                                    @Override
                                    public void accept(MemberRechargeLevel level) {
                                        level.setSelect(false);
                                    }});
                        levels.get(position).setSelect(true);
                    } else {
                        for (MemberRechargeLevel level : levels) {
                            level.setSelect(false);
                        }
                        levels.get(position).setSelect(true);
                    }

                    // A full refresh is needed because the tile that was selected before also
                    // changed.
                    rechargeAdapter.notifyDataSetChanged();
                }
            });
        }

        if (levels.size() ==0){
            findViewById(BusinessResource.ViewIds.card_recharge).setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.btn_agreement).setVisibility(View.GONE);
            findViewById(BusinessResource.ViewIds.layout_agreement).setVisibility(View.GONE);
        }else{
            findViewById(BusinessResource.ViewIds.card_recharge).setVisibility(View.VISIBLE);
            findViewById(BusinessResource.ViewIds.btn_agreement).setVisibility(View.VISIBLE);
            findViewById(BusinessResource.ViewIds.layout_agreement).setVisibility(View.VISIBLE);
        }

        rechargeAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == BusinessResource.ViewIds.tv_label_balance_instruction) {
            Intent intent = new Intent(this, WebViewActivity.class);
            if (this.setting != null) {
                intent.putExtra("intent_key_content", this.setting.getBalanceInstructions());
            }
            intent.putExtra("intent_key_title", getString(BusinessResource.StringIds.balance_instruction));
            startActivity(intent);

        } else if (id == BusinessResource.ViewIds.layout_detail) {
            // 跳转余额变更详情界面
            Intent intent = new Intent(context,MemberInMallBalanceDetail.class);
            intent.putExtra("mallId",mallId);
            startActivity(intent);

        } else if (id == BusinessResource.ViewIds.btn_agreement) {
            // 点击充值
            if (levels == null || levels.isEmpty()) {
                ToastUtils2.showToast(context, "当前没有可支付项");
                return;
            }
            if (!agreementCheck.isChecked()) {
                ToastUtils2.showToast(context, "请同意《店铺会员余额协议》");
                return;
            }

            // A one-element array lets the anonymous Consumer write the result, since captured
            // locals must be effectively final. The stream branch keeps the last flagged tier and
            // the loop keeps the first; these match because at most one tier is flagged.
            final MemberRechargeLevel[] selected = new MemberRechargeLevel[1];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                levels.stream().forEach(new Consumer<MemberRechargeLevel>() {
                    @Override
                    public void accept(MemberRechargeLevel level) {
                        if (level.isSelect()) {
                            selected[0] = level;
                        }
                    }
                });

            } else {
                for (MemberRechargeLevel level : levels) {
                    if (level.isSelect()) {
                        selected[0] = level;
                        break;
                    }
                }
            }

            MemberRechargeLevel selectedLevel = selected[0];
            // Nothing is selected until the user taps a tile, so a fresh list always stops here.
            if (selectedLevel == null) {
                ToastUtils2.showToast(context, "当前没有可支付项");
                return;
            }

            showProgress();
            // The tier id is sent as a string together with the current user id and the shop id;
            // the result arrives in onPostMemberRechargeByMallSuccess or
            // onPostMemberRechargeByMallFail.
            presenter.postMemberRechargeByMall(String.valueOf(selectedLevel.getId()), UserManager.getInstance().getUserId(context), mallId);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing context makes any later presenter callback return early instead of touching
        // views.
        if (context != null) {
            context = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the payment screen started with code 1 re-syncs the
        // member; onCheckMemberByMallSuccess then rewrites the balance.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // 重新同步会员信息
            presenter.checkMemberByMall(this.mallId);
        }

    }
}
