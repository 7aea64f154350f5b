/*
 * Stacks two pages for a product in a vertical pager: product details from ProductDetailFragment
 * first and the web description from ProductWebDetailFragment second. The arguments give the
 * product id, group id and group price for the first page, and the web content and short detail
 * for the second. On every page change, the page position is passed to the hosting
 * ProductDetailActivity through toggleTitleAndTabs, so this fragment must be hosted by that
 * activity.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.common.adapters.PageAdapter;
import com.ixdelin.mobile.module.common.widget.VerticalViewPager;

public class ProductInfoFragment extends Fragment {

    private View rootView;
    private VerticalViewPager viewPager;
    private FragmentActivity activity;
    private String productId;

    /**
     * Kept as a field for the first page; the web page is built locally.
     */
    private ProductDetailFragment infoFragment;

    private String webContent;
    private String simpleDetail;
    private int groupId;
    private int groupPrice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            productId = args.getString("productId");
            webContent = args.getString("webContent");
            simpleDetail = args.getString("simpleDetail");
            // getInt gives 0 for groupId or groupPrice when a key is missing.
            groupId = args.getInt("groupId");
            groupPrice = args.getInt("groupPrice");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached, so the pager and its pages are built once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_product_info, container, false);
            initViewPager(rootView);
        }

        return rootView;
    }

    private void initViewPager(View rootView) {
        activity = getActivity();
        viewPager = (VerticalViewPager) rootView.findViewById(BusinessResource.ViewIds.vertical_viewpager);
        // The child fragment manager is used because both pages are nested inside this fragment.
        PageAdapter pageAdapter = new PageAdapter(getChildFragmentManager());
        infoFragment = ProductDetailFragment.newInstance(productId, groupId, groupPrice, "", "");
        // The order of addFragment sets the page index: 0 is the details and 1 is the web
        // description, which returns to index 0 through its back-to-top button.
        pageAdapter.addFragment(infoFragment, "");
        ProductWebDetailFragment webDetailFragment = ProductWebDetailFragment.newInstance(webContent, simpleDetail);
        pageAdapter.addFragment(webDetailFragment, "");
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The activity cast means a page change in any other host throws ClassCastException.
            @Override
            public void onPageSelected(int position) {
                ((ProductDetailActivity) activity).toggleTitleAndTabs(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
