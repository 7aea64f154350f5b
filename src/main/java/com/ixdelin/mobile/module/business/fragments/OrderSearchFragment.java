/*
 * Hosts an order tab and a product tab in one child container, with a search bar that works on the
 * order list and a scan button. The RadioGroup listener swaps the child fragment with replace, and
 * currentTab stops a tab from being replaced by itself. The search icon reveals the search bar in
 * place of the tabs, and the keyboard search action sends the trimmed keyword to the order
 * fragment. Visible hints received by this fragment are passed on to its child fragments.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.List;

public class OrderSearchFragment extends BaseFragment {
    private RadioGroup tabGroup;
    private View searchLayout;
    private ImageView searchIcon;
    private ImageView clearSearchIcon;
    private EditText searchInput;
    /**
     * Both child fragments are created once in initViews and reused on every tab switch.
     */
    private OrderListFragment orderFragment;
    private ProductListFragment productFragment;
    /**
     * Passed on to OrderListFragment.newInstance; stays 0 when the argument is missing.
     */
    private int index = 0;
    /**
     * 1 while the order tab is shown, 2 for the product tab; initViews starts it at 1.
     */
    private int currentTab;

    public static OrderSearchFragment newInstance(int index) {
        OrderSearchFragment fragment = new OrderSearchFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_container2, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index", 0);
        }
        orderFragment = OrderListFragment.newInstance(index);
        productFragment = ProductListFragment.newInstance();
        tabGroup = (RadioGroup) view.findViewById(BusinessResource.ViewIds.group_group);
        RadioButton radioNearby = (RadioButton) view.findViewById(BusinessResource.ViewIds.radio_order);
        RadioButton radioProvince = (RadioButton) view.findViewById(BusinessResource.ViewIds.radio_product);
        searchLayout = view.findViewById(BusinessResource.ViewIds.layout_search);
        searchIcon = (ImageView) view.findViewById(BusinessResource.ViewIds.iv_search);
        searchInput = (EditText) view.findViewById(BusinessResource.ViewIds.search);
        clearSearchIcon = (ImageView) view.findViewById(BusinessResource.ViewIds.iv_search_clear);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == BusinessResource.ViewIds.radio_order) {
                    searchIcon.setVisibility(View.VISIBLE);
                    // Choosing the tab already shown does nothing, so its fragment is not replaced
                    // and rebuilt.
                    if (currentTab != 1) {
                        // commitAllowingStateLoss lets the swap commit even after state has been
                        // saved, at the cost of it not being kept if that state is restored.
                        getChildFragmentManager().beginTransaction().replace(BusinessResource.ViewIds.fl_content, orderFragment, "order").commitAllowingStateLoss();
                    }
                    currentTab = 1;
                } else if (checkedId == BusinessResource.ViewIds.radio_product) {
                    searchIcon.setVisibility(View.GONE);
                    if (currentTab != 2) {
                        getChildFragmentManager().beginTransaction().replace(BusinessResource.ViewIds.fl_content, productFragment, "product").commitAllowingStateLoss();
                    }
                    currentTab = 2;
                }
            }
        });

        view.findViewById(BusinessResource.ViewIds.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("fromWhere", 5);
                    // Builds the target URI from the app_id string plus "://app.scan" and sends it
                    // as an implicit intent with fromWhere 5; any failure, such as no matching
                    // activity, is caught and printed.
                    intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://app.scan")));
                    intent.setAction("ixdelin.action.goto");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the search bar hides the tabs and the icon; nothing in this class
                // reverses that, and the getters below expose these same three views.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                    tabGroup.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                }
            }
        });


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of spaces only still hides the clear icon.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearSearchIcon.setVisibility(View.GONE);
                } else {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                clearSearchIcon.setVisibility(View.GONE);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // IME_NULL covers an Enter key press; when a key event is attached, only its
                // ACTION_DOWN searches, and the other event is consumed so that one press searches
                // once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    String keyword = searchInput.getText().toString().trim();
                    // An empty or all-space keyword shows a toast and no search runs.
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtils2.showToast(getContext(), getString(BusinessResource.StringIds.search_empty));
                    } else {
                        if (orderFragment != null) {
                            // The keyword goes only to the order list; the product tab hides the
                            // search icon.
                            orderFragment.search(searchInput, keyword);
                        }
                    }
                    return true;
                }

                return false;
            }
        });
        // Set before the first commit, so checking the order radio later does not replace the
        // fragment a second time.
        currentTab = 1;
        getChildFragmentManager().beginTransaction().replace(BusinessResource.ViewIds.fl_content, orderFragment, "order").commitAllowingStateLoss();
    }

    public View getSearchLayout() {
        return searchLayout;
    }

    public View getTabGroup() {
        return tabGroup;
    }

    public View getSearchIcon() {
        return searchIcon;
    }

    /**
     * Only a visible hint is passed on; each child is cast to BaseFragment, so every child added
     * to this manager must be one.
     */
    @Override
    public void dispatchUserVisibleHint(boolean isVisibleToUser) {
        super.dispatchUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment f : fragments) {
                    ((BaseFragment) f).dispatchUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }
}
