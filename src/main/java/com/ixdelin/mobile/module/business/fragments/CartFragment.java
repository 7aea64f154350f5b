/*
 * Shows the cart screen as a two-page pager, with a deliver page and an express page under tabs.
 * The first time the view is inflated, it builds both child fragments and registers them with the
 * CartFragmentDataManager obtained for the host activity. It also sets a listener there that takes
 * the two item counts and decides whether tabs and swiping are on, which page shows, and which
 * edit control is visible. Each resume asks the manager to refresh cart data, and destruction
 * removes the manager instance for that activity.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.BusinessPagerAdapter;
import com.ixdelin.mobile.module.business.utils.CartFragmentDataManager;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

public class CartFragment extends Fragment {

    /**
     * Cached so that onCreateView returns the same hierarchy on later calls instead of inflating
     * and initialising it again.
     */
    private View rootView;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private BusinessPagerAdapter pagerAdapter;
    private DeliverFragment deliverFragment;
    private ExpressFragment expressFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and runs initViews, so the pager, listeners and child
        // fragments are set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_cart, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(final View v) {
        toolbar = v.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.title);

        NavBarUtils.setNavTitle(getActivity(), toolbarTitle, R.bool.hidden_nav_title_bcart, R.string.activity_main_tab_bcart, R.string.activity_main_nav_bcart);

        tabLayout = v.findViewById(R.id.tab_layout);
        viewPager = v.findViewById(R.id.view_pager);
        // Guards against creating a second adapter, second child fragments or a second data-check
        // listener if initViews runs again.
        if (pagerAdapter == null || deliverFragment == null || expressFragment == null) {
            pagerAdapter = new BusinessPagerAdapter(getChildFragmentManager());
            deliverFragment = new DeliverFragment();
            expressFragment = new ExpressFragment();
            pagerAdapter.addFragment(deliverFragment, getString(R.string.bbc_frag_cart_pager_title_deliver));
            pagerAdapter.addFragment(expressFragment, getString(R.string.bbc_frag_cart_pager_title_express));

            // The same activity is passed to removeInstance in onDestroy, so these registrations
            // last until this fragment is destroyed.
            CartFragmentDataManager.getInstance(getActivity()).setCartDeliverFragment(deliverFragment);
            CartFragmentDataManager.getInstance(getActivity()).setCartExpressFragment(expressFragment);
            CartFragmentDataManager.getInstance(getActivity()).setDataCheckListener(new CartFragmentDataManager.DataCheckListener() {
                @Override
                public void onDataChecked(int deliverNum, int expressNum) {
                    // Tabs are only shown and swipeable while both carts have items
                    if (deliverNum > 0 && expressNum > 0) {
                        viewPager.setScroll(true);
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        // For example, with deliverNum 0 and expressNum 3 the tabs are hidden,
                        // swiping stops and the pager jumps to page 1 without animation. With
                        // deliverNum 2 and expressNum 0, or both 0, it goes to page 0.
                        if (deliverNum == 0 || expressNum == 0) {
                            viewPager.setScroll(false);
                            tabLayout.setVisibility(View.GONE);
                        }
                        // Only express lines: the express page (1) is the one to show.
                        if (deliverNum == 0 && expressNum > 0) {
                            viewPager.setCurrentItem(1, false);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                    // Runs after any page change above, so the visible edit control always matches
                    // the page now showing: page 0 shows edit_deliver and any other page shows
                    // edit_express.
                    if (viewPager.getCurrentItem() == 0) {
                        v.findViewById(R.id.edit_express).setVisibility(View.GONE);
                        v.findViewById(R.id.edit_deliver).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.edit_deliver).setVisibility(View.GONE);
                        v.findViewById(R.id.edit_express).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps the edit controls in step when the user changes page by swiping or tapping a tab,
        // mirroring the check in the data listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    v.findViewById(R.id.edit_express).setVisibility(View.GONE);
                    v.findViewById(R.id.edit_deliver).setVisibility(View.VISIBLE);

                } else {
                    v.findViewById(R.id.edit_deliver).setVisibility(View.GONE);
                    v.findViewById(R.id.edit_express).setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Queued on the view's message queue, so it runs after the current setup finishes and
        // starts the screen on the deliver edit control, which matches page 0.
        v.post(new Runnable() {
            @Override
            public void run() {
                v.findViewById(R.id.edit_express).setVisibility(View.GONE);
                v.findViewById(R.id.edit_deliver).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fresh cart data each time the fragment resumes.
        CartFragmentDataManager.getInstance(getActivity()).updateCartData(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the manager tied to this activity, which also holds the two child fragments and
        // the listener registered in initViews.
        CartFragmentDataManager.removeInstance(getActivity());
    }
}
