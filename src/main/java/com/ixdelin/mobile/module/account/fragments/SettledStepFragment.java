/*
 * Builds one page of the merchant application from the step in its arguments, showing only that
 * step's section and labelling the button submit on step 3 and next otherwise. On next, onClick
 * checks the step's required inputs and writes them into the draft held by
 * MerchantSettledActivity. upload then sends each picture picker of the step in turn and records
 * the returned addresses before moving the activity on. Step 3 instead needs the agreement box
 * checked and calls submitSettled. The business range comes back from BusinessRangeActivity
 * through onActivityResult.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.activities.BusinessRangeActivity;
import com.ixdelin.mobile.module.account.activities.MerchantSettledActivity;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.CategorySelectedEvent;
import com.ixdelin.mobile.module.account.models.MerchantSettled;
import com.ixdelin.mobile.module.account.models.ShopProtocol;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One step of the shop application form of MerchantSettledActivity, writing into its draft:
 * 0 shop name, description, logo and photos; 1 business range (BusinessRangeActivity), the
 * located address and the street; 2 contact person, phone, business licence and ID card; 3 the
 * platform's agreement, which must be accepted before the form is submitted. A step with an empty
 * field does not go on; pictures are sent as they are chosen, and may be left out.
 */
public class SettledStepFragment extends Fragment implements View.OnClickListener {

    /**
     * Indexed by step, so step must be 0 to 3; only the section at that index is made visible.
     */
    private static final int[] SECTIONS = {R.id.ll_settled_step_shop, R.id.ll_settled_step_range,
            R.id.ll_settled_step_contact, R.id.ll_settled_step_protocol};
    private int step;
    private View root;
    /**
     * Set only in onActivityResult; step 1 will not go on while it is null.
     */
    private CategorySelectedEvent range;
    /**
     * Pickers of steps 0 and 2, in the order upload reads their results: logo then shop photos, or
     * licence then ID card. Steps 1 and 3 leave it null.
     */
    private PicRecyclerView[] pictures;

    public static SettledStepFragment newInstance(int step) {
        SettledStepFragment fragment = new SettledStepFragment();
        Bundle args = new Bundle();
        args.putInt("step", step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        step = getArguments().getInt("step");
        root = inflater.inflate(R.layout.maccount_fragment_settled_step, container, false);
        root.findViewById(SECTIONS[step]).setVisibility(View.VISIBLE);
        TextView next = (TextView) root.findViewById(R.id.btn_settled_next);
        next.setText(step == 3 ? R.string.settled_submit : R.string.settled_next);
        next.setOnClickListener(this);
        if (step == 0) {
            // Maximum pictures: logo 1 and shop photos 4 here; licence 1 and ID card 2 on step 2.
            pictures = new PicRecyclerView[]{picker(R.id.prv_settled_logo, 1, R.string.settled_logo),
                    picker(R.id.prv_settled_pics, 4, R.string.settled_shop_pics)};
        } else if (step == 2) {
            pictures = new PicRecyclerView[]{picker(R.id.prv_settled_licence, 1, R.string.settled_licence),
                    picker(R.id.prv_settled_identity, 2, R.string.settled_identity)};
        } else if (step == 1) {
            root.findViewById(R.id.tv_settled_range).setOnClickListener(this);
            // The located address is read once, when the view is built. If there is none, the text
            // view keeps its layout text, and step 1 copies that text into the draft.
            if (MerchantSettledActivity.lastLocation != null) {
                text(R.id.tv_settled_address).setText(MerchantSettledActivity.lastLocation.getAddress());
            }
        } else if (step == 3) {
            AccountApi.getInstance().getShopProtocol(new ApiCallbacks.ApiCallback<ShopProtocol>() {
                @Override
                public void onSuccess(ShopProtocol protocol) {
                    // A null protocol leaves the agreement text empty but the button usable.
                    if (protocol != null && root != null) {
                        text(R.id.tv_settled_protocol).setText(protocol.getContent());
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    if (root != null) {
                        // When the agreement cannot be loaded, the submit button is disabled, so
                        // the form cannot be sent from this step.
                        root.findViewById(R.id.btn_settled_next).setEnabled(false);
                    }
                }
            });
        }
        return root;
    }

    private PicRecyclerView picker(int id, int maxSize, int name) {
        PicRecyclerView picker = (PicRecyclerView) root.findViewById(id);
        picker.setMaxSize(maxSize);
        picker.setUploadName(getString(name));
        picker.setUploadAfterChoose(true);
        picker.setupAdapter();
        return picker;
    }

    private TextView text(int id) {
        return (TextView) root.findViewById(id);
    }

    private String input(int id) {
        return ((EditText) root.findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_settled_range) {
            // Request code 3 is the one onActivityResult accepts.
            startActivityForResult(new Intent(getActivity(), BusinessRangeActivity.class), 3);
            return;
        }
        // The host must be MerchantSettledActivity; the draft lives there and is shared by all
        // four steps.
        MerchantSettledActivity activity = (MerchantSettledActivity) getActivity();
        MerchantSettled draft = activity.getDraftSettled();
        if (step == 0) {
            if (TextUtils.isEmpty(input(R.id.et_settled_shop_name)) || TextUtils.isEmpty(input(R.id.et_settled_shop_desc))) {
                ToastUtils2.showToast(activity, getString(R.string.settled_fill_all));
                return;
            }
            draft.setShopName(input(R.id.et_settled_shop_name));
            draft.setShopDesc(input(R.id.et_settled_shop_desc));
        } else if (step == 1) {
            if (range == null || TextUtils.isEmpty(input(R.id.et_settled_detail_address))) {
                ToastUtils2.showToast(activity, getString(R.string.settled_fill_all));
                return;
            }
            draft.setSellScope(range.getName());
            // The single chosen category becomes the whole category list of the draft.
            draft.setMallCategories(new ArrayList<>(Arrays.asList(range)));
            draft.setShopAddress(text(R.id.tv_settled_address).getText().toString());
            draft.setDetailedAddress(input(R.id.et_settled_detail_address));
        } else if (step == 2) {
            if (TextUtils.isEmpty(input(R.id.et_settled_operator)) || TextUtils.isEmpty(input(R.id.et_settled_phone))) {
                ToastUtils2.showToast(activity, getString(R.string.settled_fill_all));
                return;
            }
            draft.setOperator(input(R.id.et_settled_operator));
            draft.setPhoneNumber(input(R.id.et_settled_phone));
        } else {
            if (!((CheckBox) root.findViewById(R.id.cb_settled_agree)).isChecked()) {
                ToastUtils2.showToast(activity, getString(R.string.settled_agree_first));
                return;
            }
            activity.submitSettled();
            return;
        }
        // Steps 0 to 2 reach here after their text is stored, and start the picture chain with no
        // results yet.
        upload(new ArrayList<List<String>>());
    }

    /**
     * Sends the pictures of this step's pickers, one picker after another (those already sent when
     * chosen are not sent again), puts their addresses into the draft and goes on. A failed upload
     * stays on this step; the picker has told why.
     */
    private void upload(final List<List<String>> urls) {
        // urls.size() is the index of the next picker. Each success adds one entry and calls
        // upload again, so with two pickers it runs three times: send picker 0, send picker 1,
        // then fill the draft. On step 1, pictures is null and it goes straight on.
        if (pictures != null && urls.size() < pictures.length) {
            pictures[urls.size()].uploadPictures(new PicRecyclerView.UploadCallback() {
                @Override
                public void onUploadSucceeded(List<String> sent) {
                    urls.add(new ArrayList<>(sent));
                    // onUploadFailed adds nothing and calls nothing, so the chain stops and the
                    // page stays on this step.
                    upload(urls);
                }

                @Override
                public void onUploadFailed() {
                }
            });
            return;
        }
        MerchantSettledActivity activity = (MerchantSettledActivity) getActivity();
        MerchantSettled draft = activity.getDraftSettled();
        if (step == 0) {
            // An empty logo or licence list stores null. The photo and ID card lists are stored
            // whole, even when empty.
            draft.setLogo(urls.get(0).isEmpty() ? null : urls.get(0).get(0));
            draft.setShopPics(urls.get(1));
        } else if (step == 2) {
            draft.setBusinessLicense(urls.get(0).isEmpty() ? null : urls.get(0).get(0));
            draft.setIdentityCard(urls.get(1));
        }
        // Step 2 moves the activity to step 3, the agreement page.
        activity.setCurrentStep(step + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data or with any other code is ignored, keeping the earlier range.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            range = new CategorySelectedEvent(data.getStringExtra("id"), data.getStringExtra("name"));
            text(R.id.tv_settled_range).setText(range.getName());
        }
    }
}
