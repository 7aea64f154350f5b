/*
 * Shows a product's reviews behind five filter tabs: all, with pictures, good, normal and bad.
 * Building the view starts a count request and wires the tabs. When the counts arrive,
 * updateCounts writes them into the tab labels, selects the all tab and puts a
 * ProductReviewFragment of type 100 into the container. A tap on a tab selects it and swaps in a
 * child fragment of that tab's type: 100 all, 3 pictures, 2 good, 1 normal, 0 bad. The productId
 * from the arguments goes to the count request and to every child fragment.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class ProductCommentFragment extends Fragment implements View.OnClickListener {
    private String productId;
    private View rootView;
    private FragmentActivity activity;
    /**
     * Looked up in initViews; onClick, clearSelection and updateCounts all use these fields.
     */
    private TextView allTab, picTab, goodTab, normalTab, badTab;

    public static ProductCommentFragment newInstance(String mProductId) {
        ProductCommentFragment fragment = new ProductCommentFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putString("productId", mProductId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            productId = args.getString("productId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_product_comment, container, false);
        activity = getActivity();
        fetchCommentCount();
        initViews();

        return rootView;
    }

    private void initViews() {
        allTab = ((TextView) rootView.findViewById(BusinessResource.ViewIds.all));
        picTab = ((TextView) rootView.findViewById(BusinessResource.ViewIds.pic));
        goodTab = ((TextView) rootView.findViewById(BusinessResource.ViewIds.good));
        normalTab = ((TextView) rootView.findViewById(BusinessResource.ViewIds.normal));
        badTab = ((TextView) rootView.findViewById(BusinessResource.ViewIds.bad));

        allTab.setOnClickListener(this);
        picTab.setOnClickListener(this);
        goodTab.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        badTab.setOnClickListener(this);
    }

    // 清除所有选中状态
    private void clearSelection() {
        allTab.setSelected(false);
        picTab.setSelected(false);
        goodTab.setSelected(false);
        normalTab.setSelected(false);
        badTab.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        // Every tab is cleared first, so after a tap only the tapped tab is selected.
        clearSelection();
        if (view.getId() == BusinessResource.ViewIds.all) {
            allTab.setSelected(true);
            // commitAllowingStateLoss lets the swap go through even after the host has saved its
            // state; the swap may then be lost when the state is restored.
            getChildFragmentManager().beginTransaction()
                    .replace(BusinessResource.ViewIds.container, ProductReviewFragment.newInstance(productId, 100))
                    .commitAllowingStateLoss();
        } else if (view.getId() == BusinessResource.ViewIds.pic) {
            picTab.setSelected(true);
            getChildFragmentManager().beginTransaction()
                    .replace(BusinessResource.ViewIds.container, ProductReviewFragment.newInstance(productId, 3))
                    .commitAllowingStateLoss();
        } else if (view.getId() == BusinessResource.ViewIds.good) {
            goodTab.setSelected(true);
            getChildFragmentManager().beginTransaction()
                    .replace(BusinessResource.ViewIds.container, ProductReviewFragment.newInstance(productId, 2))
                    .commitAllowingStateLoss();
        } else if (view.getId() == BusinessResource.ViewIds.normal) {
            normalTab.setSelected(true);
            getChildFragmentManager().beginTransaction()
                    .replace(BusinessResource.ViewIds.container, ProductReviewFragment.newInstance(productId, 1))
                    .commitAllowingStateLoss();
        } else if (view.getId() == BusinessResource.ViewIds.bad) {
            badTab.setSelected(true);
            getChildFragmentManager().beginTransaction()
                    .replace(BusinessResource.ViewIds.container, ProductReviewFragment.newInstance(productId, 0))
                    .commitAllowingStateLoss();
        }
    }

    private void fetchCommentCount() {
        // 100 is the same type the all tab passes to its review list.
        BusinessApiManager.getInstance().getCommentCount(productId, 100, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleCommentCount((ResponseBody) data);
            }

            // On failure nothing changes: the tabs keep their layout text, and no review list
            // appears until a tab is tapped.
            @Override
            public void onFail(Throwable e) {

            }

            public void handleCommentCount(ResponseBody responseBody) {
                JSONObject jsonObject;
                try {
                    // The whole body is read into a string in the platform's default charset and
                    // parsed as one JSON object keyed by review type.
                    jsonObject = new JSONObject(new String(responseBody.bytes()));
                    ToastUtils2.log("fetchCommentNum jsonObject : " + jsonObject);

                    // The keys are the type numbers as strings, and optInt gives 0 for a missing
                    // key. For example, {"0":1,"1":2,"2":5,"3":4} gives pic 4, good 5, normal 2,
                    // bad 1 and all 8.
                    int pic = jsonObject.optInt(String.valueOf(3));
                    int good = jsonObject.optInt(String.valueOf(2));
                    int normal = jsonObject.optInt(String.valueOf(1));
                    int bad = jsonObject.optInt(String.valueOf(0));

                    // 图片评论不单独计入总数
                    int all = good + normal + bad;

                    updateCounts(all, pic, good, normal, bad);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills each tab label from its format string resource and then shows the all list as the
     * default.
     */
    private void updateCounts(int all, int pic, int good, int normal, int bad) {
        // The counts may arrive after the screen has gone: no tabs or reviews are left to show.
        if (!isAdded()) {
            return;
        }
        // Each string resource is a format pattern that takes one integer. activity was captured
        // in onCreateView.
        allTab.setText(String.format(activity.getString(BusinessResource.StringIds.mproduct_activity_review_all), all));
        picTab.setText(String.format(activity.getString(BusinessResource.StringIds.mproduct_activity_review_pic), pic));
        goodTab.setText(String.format(activity.getString(BusinessResource.StringIds.activity_review_greate), good));
        normalTab.setText(String.format(activity.getString(BusinessResource.StringIds.activity_review_normal), normal));
        badTab.setText(String.format(activity.getString(BusinessResource.StringIds.activity_review_bad), bad));

        allTab.setSelected(true);
        // This replace uses the same type and container as a tap on the all tab, so the default
        // list matches that tab.
        getChildFragmentManager().beginTransaction()
                .replace(BusinessResource.ViewIds.container, ProductReviewFragment.newInstance(productId, 100))
                .commitAllowingStateLoss();
    }
}
