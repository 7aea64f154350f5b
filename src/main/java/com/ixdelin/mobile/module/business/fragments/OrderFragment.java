/*
 * Shows orders as tabbed pages, each an OrderItemFragment created with a status code, and resource
 * flags decide which optional tabs are added. An optional "index" argument picks the starting page
 * by pager position. A bottom sheet switches between all orders and self-pickup orders and pushes
 * the choice to every page: the visible page gets it at once and the others get it as pending. The
 * search button opens OrderSearchActivity with the current page's keyword, and the result under
 * request code 153 goes back to the page that launched the search. Connection starts are forwarded
 * to every child fragment.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderSearchActivity;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;

import java.util.List;

public class OrderFragment extends BaseFragment {
    private Toolbar toolbar;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;
    /**
     * Page position recorded when a search is launched, so onActivityResult delivers the result to
     * that page rather than to whichever page is current later.
     */
    private int selectedIndex;
    /**
     * -1 means no starting page was requested; only values from 0 to the page count minus 1 are
     * applied.
     */
    private int initialIndex = -1;
    private ImageView filterButton;
    private ImageButton searchButton;
    private BottomSheetDialog filterSheet;
    private TextView allOrderView;
    private TextView distOrderView;
    private TextView selectedTabView;

    /**
     * The index is a pager position, not a status code, and the optional tabs shift the positions.
     * For example, index 2 opens the group-wait tab when that tab is shown, and the paid tab when
     * it is hidden.
     */
    public static OrderFragment newInstance(int initialIndex) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("index", initialIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View v = inflater.inflate(R.layout.mbusiness_fragment_container, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("index")) {
                initialIndex = bundle.getInt("index");
            }
        }

        toolbar = v.findViewById(R.id.toolbar);
        TextView typeTitle = (TextView)toolbar.findViewById(R.id.title);

        NavBarUtils.setNavTitle(getActivity(), typeTitle, R.bool.hidden_nav_title_border, R.string.activity_main_tab_border, R.string.activity_main_nav_border);

        tabLayout = v.findViewById(R.id.tabs);
        viewPager = v.findViewById(R.id.container);
        searchButton = v.findViewById(R.id.search);

        // Tabs appear in the order they are added. The number passed to newInstance is a status
        // code, so 5 and 33 can sit between 1 and 2 or after 3.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        OrderItemFragment fragment0 = OrderItemFragment.newInstance(0);
        pagerAdapter.addFragment(fragment0, getString(R.string.morder_tab_title_all));

        //待付款
        OrderItemFragment fragment1 = OrderItemFragment.newInstance(1);
        pagerAdapter.addFragment(fragment1, getString(R.string.morder_tab_title_need_pay));

        //待成团
        if (context.getResources().getInteger(R.integer.hidden_bbc_wait_group_status) != 1) {
            OrderItemFragment fragment5 = OrderItemFragment.newInstance(5);
            pagerAdapter.addFragment(fragment5, getString(R.string.morder_tab_title_group_wait));
        }

        //已付款
        OrderItemFragment fragment2 = OrderItemFragment.newInstance(2);
        pagerAdapter.addFragment(fragment2, getString(R.string.morder_tab_title_need_deliver));

        //待收货
        OrderItemFragment fragment3 = OrderItemFragment.newInstance(3);
        pagerAdapter.addFragment(fragment3, getString(R.string.morder_tab_title_need_receive));

        //待提货
        if (context.getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
            OrderItemFragment fragment33 = OrderItemFragment.newInstance(33);
            pagerAdapter.addFragment(fragment33, getString(R.string.community_order_tab_title_wait_fetch));
        }

        //待评价
        if (context.getResources().getInteger(R.integer.business_order_is_comment_available) == 1) {
            OrderItemFragment fragment4 = OrderItemFragment.newInstance(4);
            pagerAdapter.addFragment(fragment4, getString(R.string.text_wait_comment));
        }

        // The failed-orders tab is always added, and always last.
        OrderItemFragment fragment6 = OrderItemFragment.newInstance(6);
        pagerAdapter.addFragment(fragment6, getString(R.string.morder_tab_title_fail));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        filterButton = (ImageView) v.findViewById(R.id.filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet, its two option views and the initial selection are created only on
                // the first tap. Later taps just show the same dialog, so the option listener can
                // rely on these fields being set.
                if (filterSheet == null) {
                    filterSheet = new BottomSheetDialog(context);
                    View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.mbusiness_order_fragment_bottom_sheet, null, false);
                    filterSheet.setContentView(bottomSheetView);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the option that is already selected does not push the filter
                            // to the pages again, but it still recolours the options and closes
                            // the sheet.
                            if(selectedTabView.getId() != view.getId()){
                                updateChildFilter(view.getId());
                            }
                            if (view.getId() == allOrderView.getId()) {
                                allOrderView.setTextColor(context.getResources().getColor(R.color.text_color_control));
                                distOrderView.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                                selectedTabView = allOrderView;
                            } else if (view.getId() == distOrderView.getId()) {
                                allOrderView.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                                distOrderView.setTextColor(context.getResources().getColor(R.color.text_color_control));
                                selectedTabView = distOrderView;
                            }
                            filterSheet.dismiss();
                        }
                    };
                    allOrderView = (TextView) bottomSheetView.findViewById(R.id.all_order);
                    allOrderView.setOnClickListener(listener);

                    distOrderView = (TextView) bottomSheetView.findViewById(R.id.dist_order);
                    distOrderView.setOnClickListener(listener);

                    // "All orders" is the selection when the sheet is first built, matching the
                    // unfiltered pages.
                    selectedTabView = allOrderView;
                }

                filterSheet.show();

            }
        });

        // An out-of-range index is ignored, and the pager stays on its first page.
        if (initialIndex >= 0 && initialIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(initialIndex);
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = viewPager.getCurrentItem();
                Intent intent = new Intent(getContext(), OrderSearchActivity.class);
                // Looks up the fragment at the current position. Only OrderItemFragment pages pass
                // a keyword, under the same "searchResult" key that the result is read back from.
                Fragment fragment = pagerAdapter.getFragments().get(selectedIndex);
                if (fragment instanceof OrderItemFragment) {
                    intent.putExtra("searchResult", ((OrderItemFragment)fragment).getKeyword());
                }
                // 153 identifies this search request; onActivityResult handles only that code
                // together with RESULT_OK.
                startActivityForResult(intent, 153);
            }
        });
    }

    /**
     * Sends toSelfPickup, which is true only for the dist option, to every page. The current page
     * gets setSelfPickup and all other pages get setSelfPickupPending. Every page added in
     * initViews is an OrderItemFragment, which the casts depend on.
     */
    private void updateChildFilter(int id) {

        boolean toSelfPickup = id == distOrderView.getId();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (viewPager.getCurrentItem() == i) {
                ((OrderItemFragment)pagerAdapter.getItem(i)).setSelfPickup(toSelfPickup);
            } else {
                ((OrderItemFragment)pagerAdapter.getItem(i)).setSelfPickupPending(toSelfPickup);
            }
        }
    }

    @Override
    public void onStartConn(boolean startConn) {
        super.onStartConn(startConn);
        if (startConn) {
            // Forwarded only when startConn is true. Each child fragment is cast to BaseFragment,
            // so every fragment in the child manager has to be one.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    ((BaseFragment)fragment).onStartConn(startConn);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or a different request code changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 153) {
            // Uses the position saved when the search was launched, so the keyword returns to the
            // page it was taken from.
            Fragment fragment = pagerAdapter.getFragments().get(selectedIndex);
            if (data != null) {
                String result = data.getStringExtra("searchResult");
                if (fragment instanceof OrderItemFragment) {
                    ((OrderItemFragment)fragment).searchKeyword(selectedIndex, result);
                }
            }
        }
    }
}
