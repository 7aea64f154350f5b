/*
 * Shows the user's membership state for one shop through ShopMemberPresenter. checkMemberByMall
 * runs on every onResume and again after a successful join. Its result decides whether the join
 * button or the balance text and button are visible. The last MallMember received is kept and
 * passed to ShopMemberBalanceActivity along with the shop id as mallId.
 */
package com.ixdelin.mobile.module.business.fragments.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.shop.ShopMemberBalanceActivity;
import com.ixdelin.mobile.module.business.contract.ShopMemberContract;
import com.ixdelin.mobile.module.business.contract.presenter.ShopMemberPresenter;
import com.ixdelin.mobile.module.business.models.MallMember;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

import okhttp3.ResponseBody;

/**
 * The member tab of the custom-layout shop home: whether the signed-in member belongs to the
 * shop's membership; he joins it here, and a member sees his stored value and opens the balance
 * screen (top up, history).
 */
public class MemberFragment extends BaseFragment implements ShopMemberContract.IView {

    private String shopId;
    private ShopMemberPresenter presenter;
    /**
     * Last result of checkMemberByMall. It is null until a check succeeds and is the value handed
     * to the balance screen.
     */
    private MallMember mallMember;
    private TextView statusText;
    private TextView balanceText;
    private View joinButton;
    private View balanceButton;

    public static MemberFragment newInstance(String shopId) {
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = getArguments() != null ? getArguments().getString("shopId") : null;
        presenter = new ShopMemberPresenter();
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_custom_member, container, false);
        statusText = view.findViewById(R.id.tv_member_status);
        balanceText = view.findViewById(R.id.tv_member_balance);
        joinButton = view.findViewById(R.id.btn_join_member);
        balanceButton = view.findViewById(R.id.btn_member_balance);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply arrives in onJoinMemberSucc, which checks membership again so the
                // screen switches to the member view.
                presenter.joinMember(shopId);
            }
        });
        balanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShopMemberBalanceActivity.class);
                intent.putExtra("mallId", shopId);
                // Sends the MallMember from the latest successful check, which is null if none has
                // arrived yet.
                intent.putExtra("mallMember", mallMember);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Again on coming back, so that a top-up shows in the balance.
        presenter.checkMemberByMall(shopId);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onJoinMemberSucc(ResponseBody result) {
        // Joining changes nothing on screen by itself; the fresh check does.
        presenter.checkMemberByMall(shopId);
    }

    @Override
    public void onJoinMemberFail(Throwable e) {
        ToastUtils2.showError(getContext(), e);
    }

    @Override
    public void onCheckMemberByMallSuccess(MallMember member) {
        // A null member leaves the previous state on screen, and a reply received while isPrepared
        // is false is dropped.
        if (!isPrepared || member == null) {
            return;
        }
        mallMember = member;
        statusText.setText(member.isBind() ? R.string.mbusiness_shop_member_joined : R.string.mbusiness_shop_member_not_joined);
        // The balance text is filled even for non-members, from formatPrice of the balance, but it
        // is shown only when isBind() is true.
        balanceText.setText(getString(R.string.account_shop_deposit, DensityUtils.formatPrice(member.getBalance())));
        balanceText.setVisibility(member.isBind() ? View.VISIBLE : View.GONE);
        balanceButton.setVisibility(member.isBind() ? View.VISIBLE : View.GONE);
        // Bound members see the balance and its button, and unbound users see only the join
        // button; the two groups are never visible together.
        joinButton.setVisibility(member.isBind() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCheckMemberByMallFail(Throwable e) {
        if (isPrepared) {
            ToastUtils2.showError(getContext(), e);
        }
    }
}
