/*
 * Shows CMS content as a ViewPager of category pages with tabs, and lets the user edit their
 * category list in a bottom-sheet dialog. onCreateView first copies the "module" argument into the
 * static CmsConfig, then builds the toolbar and the pager. setupTabs either seeds one entry with
 * an empty id or loads categories through CmsApi. Logged-in users get server-held "my" and
 * recommended lists; anonymous users get the full type list, merged with an order saved in
 * SharedPreferences. The dialog's handlers change cmsTypes itself and then notify both adapters;
 * dismissing the dialog restores the selected page, saves the list and uploads its ids.
 */
package com.ixdelin.mobile.module.cms.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.cms.R;
import com.ixdelin.mobile.module.cms.activities.SearchActivity;
import com.ixdelin.mobile.module.cms.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.cms.adapters.CmsPagerAdapter;
import com.ixdelin.mobile.module.cms.adapters.RecommendCategoryAdapter;
import com.ixdelin.mobile.module.cms.api.CmsApi;
import com.ixdelin.mobile.module.cms.config.CmsConfig;
import com.ixdelin.mobile.module.cms.models.AllCategories;
import com.ixdelin.mobile.module.cms.models.CategoryData;
import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.cms.models.CmsTypeList;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.widget.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class CmsFragment extends BaseFragment {

    /**
     * The user's current categories, in page order; when CmsConfig.isShowIndex() is set, index 0
     * holds an extra index entry with an empty id and the index title as its name.
     */
    private ArrayList<CmsType> cmsTypes;
    /**
     * Categories not in cmsTypes, shown in the dialog's lower grid; entries move between this list
     * and cmsTypes as the user deletes or adds them.
     */
    private ArrayList<CmsType> recommendCategories;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CmsPagerAdapter pagerAdapter;
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView typeMenu;
    private View tabContainer;
    private Context context;
    private CategoryAdapter categoryAdapter;
    private RecommendCategoryAdapter recommendAdapter;
    /**
     * Whether the dialog's grid is in drag/delete mode; showCategoryDialog resets it to false each
     * time the dialog is built.
     */
    private boolean editMode = false;
    /**
     * Computed once per view creation from a non-empty user id; it decides which endpoint
     * fetchCategories calls.
     */
    private boolean loggedIn;
    private final String cmsTypeKey = "cms_type_key";
    /**
     * Derived from the module name, so each module keeps its own saved category order.
     */
    private String prefsName;
    private CmsModule module;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ToastUtils2.log("CmsFragment onCreateView ");
        // Must run before the next line, because prefsName reads CmsConfig.getModule(), and
        // setupToolbar and setupTabs read module and the layout flags.
        initConfig();
        prefsName = CmsConfig.getModule() + "_file";
        context = getActivity();
        loggedIn = !TextUtils.isEmpty(UserManager.getInstance().getUserId(context));
        View view = inflater.inflate(R.layout.mcms_fragment_cms_main, container, false);
        setupToolbar(view);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        tabLayout = view.findViewById(R.id.sliding_tabs);
        viewPager = view.findViewById(R.id.viewpager);
        progressBar = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty);
        typeMenu = view.findViewById(R.id.type_menu);
        tabContainer = view.findViewById(R.id.tab_container);

        // The lists are created only on the first view creation; if this fragment instance builds
        // its view again, the loaded lists are kept and setupTabs does not fetch them again.
        if (cmsTypes == null) {
            cmsTypes = new ArrayList<>();
            recommendCategories = new ArrayList<>();
        }

        setupTabs();

    }

    /**
     * Chooses the tab mode. With layout 1 and showCategory on, the tab bar is shown and categories
     * are fetched if none are loaded yet. In every other case the tab bar stays hidden and
     * cmsTypes gets a single entry with an empty id.
     */
    private void setupTabs() {
        progressBar.setVisibility(View.GONE);
        if (CmsConfig.getLayout() == 1) {
            if (CmsConfig.isShowCategory()) {//是否显示分类
                tabContainer.setVisibility(View.VISIBLE);
                if (cmsTypes.isEmpty()) {
                    // The spinner stays up until one of the fetch callbacks hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    fetchCategories();
                }
            } else {
                tabContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (cmsTypes.isEmpty()) {
                    CmsType cmsType = new CmsType();
                    cmsType.setId("");
                    cmsTypes.add(cmsType);
                }
            }
        } else {
            tabContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (cmsTypes.isEmpty()) {
                CmsType cmsType = new CmsType();
                cmsType.setId("");
                cmsTypes.add(cmsType);
            }
        }
        // The adapter is built before any fetch finishes. The callbacks fill cmsTypes later and
        // call pagerAdapter.notifyDataSetChanged, so the adapter must already exist by then.
        pagerAdapter = new CmsPagerAdapter(getChildFragmentManager(), cmsTypes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps each CmsType's selected flag in step with the current page; the dialog and
                // its dismiss handler read that flag.
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        typeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category menu opens the edit dialog.
                showCategoryDialog();
            }
        });
    }

    /**
     * Both branches run asynchronously and then update the same views. The logged-in branch uses
     * the server's own order and recommendations. The anonymous branch reorders the server list
     * with mergeSavedCategories.
     */
    private void fetchCategories() {
        if (loggedIn) {
            CmsApi.getInstance().getAllCategories(new ApiCallbacks.ApiCallback<AllCategories>() {
                @Override
                public void onSuccess(AllCategories allCategories) {
                    onCategoriesLoaded(allCategories);
                }

                @Override
                public void onFail(Throwable error) {
                    // On failure, already loaded tabs stay visible; the empty view appears only if
                    // nothing was ever loaded.
                    progressBar.setVisibility(View.GONE);
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    onLoadFailed();
                }

                public void onCategoriesLoaded(AllCategories allCategories) {
                    if (allCategories != null) {
                        if (allCategories.getMyCategories() != null) {
                            // The server's "my" list replaces the current one, and the index entry
                            // is prepended when the response asks for it.
                            cmsTypes.clear();
                            cmsTypes.addAll(allCategories.getMyCategories());
                            // Stored globally because showCategoryDialog and mergeSavedCategories
                            // read it later to treat index 0 as the pinned index entry.
                            CmsConfig.setShowIndex(allCategories.isShowIndex());
                            if (CmsConfig.isShowIndex()) {
                                CmsType cmsType = new CmsType();
                                cmsType.setId("");
                                cmsType.setName(CmsConfig.getIndexTitle());
                                cmsTypes.add(0, cmsType);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // Recommendations are replaced only when the response carries them;
                        // otherwise the previous list is kept.
                        if (allCategories.getRecommendCategories() != null) {
                            recommendCategories.clear();
                            recommendCategories.addAll(allCategories.getRecommendCategories());
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    // Toggles between the tab bar and the empty view, depending on whether any
                    // category ended up in the list.
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        tabContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Anonymous users fetch the complete type list; their personal order lives only in
            // local preferences.
            CmsApi.getInstance().getCmsTypes(0, 1000, "sort", new ApiCallbacks.ApiCallback<CmsTypeList>() {
                @Override
                public void onSuccess(CmsTypeList cmsTypeList) {
                    onCmsTypesLoaded(cmsTypeList);
                }

                @Override
                public void onFail(Throwable error) {
                    progressBar.setVisibility(View.GONE);
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    onLoadFailed();
                }

                public void onCmsTypesLoaded(CmsTypeList cmsTypeList) {
                    ToastUtils2.log("fetchCmsTypes cmsTypeList : " + cmsTypeList);
                    ArrayList<CmsType> cms = (ArrayList<CmsType>) cmsTypeList.getResults();
                    if (cms != null) {
                        cmsTypes.clear();
                        cmsTypes.addAll(cms);
                        CmsConfig.setShowIndex(cmsTypeList.isShowIndex());
                        if (CmsConfig.isShowIndex()) {
                            CmsType cmsType = new CmsType();
                            cmsType.setId("");
                            cmsType.setName(CmsConfig.getIndexTitle());
                            cmsTypes.add(0, cmsType);
                        }
                        // Must run after the index entry is prepended, because the merge copies
                        // cmsTypes.get(0) as the index entry. It must also run before the adapter
                        // is notified, so the pager sees the merged order.
                        mergeSavedCategories();
                        pagerAdapter.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                    if (cmsTypes.isEmpty()) {
                        tabContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        tabContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Hidden transitions are ignored.
        if (!isVisibleToUser) return;
        if (CmsConfig.getLayout() == 1 && CmsConfig.isShowCategory()) {
            // needLoad is cleared first, so repeated visibility events do not start another fetch;
            // this retries the load when the first attempt left the list empty.
            if (needLoad && cmsTypes.isEmpty()) {//如果没有加载过数据
                needLoad = false;
                setupTabs();
            }
        } else {
            // In the other modes this fragment has nothing to load, so the visibility change is
            // passed to every child BaseFragment.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onVisibilityChanged(isVisibleToUser);
                    }
                }
            }
        }
    }

    /**
     * Copies the module settings into the static CmsConfig that the rest of the module reads. With
     * no arguments, the values already held by CmsConfig stay in effect.
     */
    private void initConfig() {
        Bundle args = getArguments();
        ToastUtils2.log("initConfig args : " + args);
        if (args != null) {
            module = (CmsModule) args.getSerializable("module");
            ToastUtils2.log("initConfig args module : " + module);
            CmsConfig.setModule(module.getModule());
            CmsConfig.setShowCategory(module.isShowCategory());
            CmsConfig.setLayout(module.getLayout());
            CmsConfig.setShowAlias(module.getShowAlias());
            CmsConfig.setTopLevelCategoryDisplay(module.isTopLevelCategoryDisplay());
            CmsConfig.setListLayout(module.getListLayout());
        }
        ToastUtils2.log(CmsConfig.getModule());
        ToastUtils2.log("" + CmsConfig.isShowCategory());
        ToastUtils2.log("" + CmsConfig.getLayout());
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // The layout's default title is kept unless the module supplies a non-empty nav title.
        if (!TextUtils.isEmpty(module.getNavTitle())) {
            TextView titleTv = (TextView) toolbar.findViewById(R.id.title);
            titleTv.setText(module.getNavTitle());
        }

        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    public void showCategoryDialog() {
        // Marks the current page as selected before the grid is built, so the dialog highlights
        // it.
        selectTab(viewPager.getCurrentItem());

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.mcms_view_all_category, null);
        dialogView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final View recommendLayout = dialogView.findViewById(R.id.recommend_category_layout);
        final DragListView dragListView = (DragListView) dialogView.findViewById(R.id.drag_list_view);
        // Both grids use four columns.
        dragListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        categoryAdapter = new CategoryAdapter(cmsTypes, new CategoryAdapter.OnCategoryDeleteListener() {

            @Override
            public void onCategoryDelete(CmsType cmsType) {
                // The last remaining category cannot be deleted. For example, with the index entry
                // plus one category the size is 2, so a delete is allowed and leaves only the
                // index entry.
                if (cmsTypes.size() == 1) {
                    ToastUtils2.showToast(context, R.string.mcms_category_dialog_delete_toast);
                    return;
                }

                // An item the adapter cannot find (position -1) is ignored. A deleted item goes to
                // the front of the recommendations, and that section is shown even if it was
                // hidden.
                if (categoryAdapter.getPosition(cmsType) > -1) {
                    cmsTypes.remove(categoryAdapter.getPosition(cmsType));
                    categoryAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                    recommendCategories.add(0, cmsType);
                    recommendLayout.setVisibility(View.VISIBLE);
                    recommendAdapter.notifyDataSetChanged();
                }
            }
        }, new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(CmsType cmsType) {
                // Tapping a category selects it and closes the dialog; the dismiss handler then
                // moves the pager to that category.
                selectTab(categoryAdapter.getPosition(cmsType));
                dialog.dismiss();
            }
        });
        dragListView.setAdapter(categoryAdapter, true);
        dragListView.setCanDragHorizontally(true);
        // Dragging stays off until the user enters edit mode.
        dragListView.setDragEnabled(false);
        dragListView.setCustomDragItem(null);

        editMode = false;
        final TextView editView = (TextView) dialogView.findViewById(R.id.edit);
        final TextView myCategoryTip = (TextView) dialogView.findViewById(R.id.my_category_tip);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    editMode = false;
                    editView.setText(R.string.mcms_category_dialog_edit);
                    myCategoryTip.setText(R.string.mcms_category_dialog_my_hint_hit);
                } else {
                    // Edit mode cannot be entered with a single category, since the only action
                    // there would be the delete refused above.
                    if (cmsTypes.size() == 1) {
                        ToastUtils2.showToast(context, R.string.mcms_category_dialog_delete_toast);
                        return;
                    }
                    editMode = true;
                    editView.setText(R.string.mcms_category_dialog_done);
                    myCategoryTip.setText(R.string.mcms_category_dialog_my_hint_drag);
                }

                dragListView.setDragEnabled(editMode);
                categoryAdapter.setEditMode(editMode);
            }
        });

        dragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int oldPosition, int newPosition) {
                // After a drag the pager adapter is notified, so its pages follow the new order.
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemDragging(int position, float x, float y) {

            }
        });

        // Keeps the index entry pinned: no item may be dragged above the top item.
        if (CmsConfig.isShowIndex()){
            dragListView.setCanNotDragAboveTopItem(true);
        }

        DragListView recommendListView = (DragListView) dialogView.findViewById(R.id.drag_list_view2);
        recommendListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The recommendation section is hidden when it has nothing to offer.
        if (recommendCategories.isEmpty()) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
        }
        recommendAdapter = new RecommendCategoryAdapter(recommendCategories, new RecommendCategoryAdapter.OnRecommendCategoryClickListener() {
            @Override
            public void onRecommendCategoryClick(CmsType cmsType) {
                // Clears the flag so the added category cannot override the dismiss handler's
                // choice of page; the category is appended to the end of the user's list.
                cmsType.setSelected(false);
                cmsTypes.add(cmsType);
                categoryAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
                // The adapter position is looked up before the item leaves the list, and the
                // section is hidden once the list becomes empty.
                recommendCategories.remove(recommendAdapter.getPosition(cmsType));
                if (recommendCategories.isEmpty()) {
                    recommendLayout.setVisibility(View.GONE);
                } else {
                    recommendLayout.setVisibility(View.VISIBLE);
                }

                recommendAdapter.notifyDataSetChanged();
            }
        });
        recommendListView.setAdapter(recommendAdapter, true);
        recommendListView.setCanDragHorizontally(true);
        recommendListView.setDragEnabled(false);
        recommendListView.setCustomDragItem(null);

        dialog.setContentView(dialogView);
        // Setting both the content height and the peek height to the screen height opens the sheet
        // fully expanded instead of half-collapsed.
        dialogView.getLayoutParams().height = DensityUtils.getScreenHeight(context);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) dialogView.getParent());
        behavior.setPeekHeight(DensityUtils.getScreenHeight(context));
        // The pager moves to the first category still marked selected. If the user deleted the
        // selected category, none is marked and the pager returns to page 0. The final list is
        // then saved locally and uploaded.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ToastUtils2.log(categoryAdapter.getCategories().toString());
                boolean hasSelected = false;
                for (CmsType cmsType : categoryAdapter.getCategories()) {
                    if (cmsType.isSelected()) {
                        hasSelected = true;
                        viewPager.setCurrentItem(categoryAdapter.getPosition(cmsType));
                        break;
                    }
                }
                if (!hasSelected) {
                    viewPager.setCurrentItem(0);
                }
                ArrayList<CmsType> myCategories = (ArrayList<CmsType>) categoryAdapter.getCategories();
                saveCmsTypes(myCategories);
                uploadMyCategories(myCategories);
            }
        });
        dialog.show();
    }

    /**
     * Reads the JSON list saved under cmsTypeKey. mergeSavedCategories treats a null or empty
     * result as no saved order.
     */
    private ArrayList<CmsType> loadSavedCmsTypes() {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String json = pref.getString(cmsTypeKey, "");
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<CmsType>>() {
        }.getType());
    }

    /**
     * Stores the whole CmsType objects, selected flag included, as one JSON string; apply() writes
     * in the background.
     */
    private void saveCmsTypes(ArrayList<CmsType> cmsTypes) {
        String json = new Gson().toJson(cmsTypes);
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(cmsTypeKey, json);
        editor.apply();
    }

    /**
     * Rebuilds cmsTypes in the saved order. Example: saved [index, A, B], server [index, B, C].
     * The index entry is copied first; then B is kept, because it is both saved and on the server
     * (A is dropped). C is not in the saved list, so it goes to recommendations. Result: cmsTypes
     * [index, B], recommendations [C]. Kept entries are the saved objects, so their saved fields
     * are used.
     */
    private void mergeSavedCategories() {
        if (cmsTypes.isEmpty()) return;//如果服务器没有返回新的categories时 忽略本地的
        ArrayList<CmsType> cmsTypeCache = loadSavedCmsTypes();
        // On the first run the server list itself becomes the saved order, so every server
        // category is kept and none is recommended.
        if (cmsTypeCache == null || cmsTypeCache.isEmpty()) {
            saveCmsTypes(cmsTypes);
            cmsTypeCache = loadSavedCmsTypes();
        }
        ArrayList<CmsType> newCmsTypes = new ArrayList<>();
        ArrayList<CmsType> recommendTypes = new ArrayList<>();
        if (CmsConfig.isShowIndex()){
            newCmsTypes.add(cmsTypes.get(0));
        }
        for (CmsType type : cmsTypeCache) {
            // An empty id is skipped here because the index entry was already added above, and it
            // must not appear twice.
            if (containsCategory(cmsTypes, type) && !TextUtils.isEmpty(type.getId())) {
                newCmsTypes.add(type);
            }
        }
        for (CmsType type : cmsTypes) {
            if (!containsCategory(cmsTypeCache, type)) {
                recommendTypes.add(type);
            }
        }

        // If no saved category survived (possible only when no index entry is shown), the server
        // list stays as it is and nothing is recommended.
        if (newCmsTypes.isEmpty()) {
            recommendCategories.clear();
        } else {
            cmsTypes.clear();
            cmsTypes.addAll(newCmsTypes);
            recommendCategories.clear();
            recommendCategories.addAll(recommendTypes);
        }
    }

    /**
     * Matches by id with equals, in a linear scan.
     */
    private boolean containsCategory(ArrayList<CmsType> cmsTypes, CmsType type) {
        for (CmsType item : cmsTypes) {
            if (item.getId().equals(type.getId())) return true;
        }
        return false;
    }

    /**
     * Clears every flag and then marks one entry; an index at or beyond the list size leaves all
     * entries unselected.
     */
    private void selectTab(int index) {
        for (CmsType type : cmsTypes) {
            type.setSelected(false);
        }

        if (index < cmsTypes.size()) {
            cmsTypes.get(index).setSelected(true);
        }
    }

    /**
     * Sends only non-empty ids, so the index entry is never uploaded; the module name goes along
     * as the model. The local copy is saved before this call, so a failed upload leaves the local
     * order in place.
     */
    private void uploadMyCategories(ArrayList<CmsType> cmsTypes) {
        CategoryData categoryData = new CategoryData();
        List<String> ids = new ArrayList<>();
        for (CmsType cmsType : cmsTypes) {
            if (!TextUtils.isEmpty(cmsType.getId())) {
                ids.add(cmsType.getId());
            }
        }
        categoryData.setMyCategories(ids);
        categoryData.setModel(CmsConfig.getModule());
        CmsApi.getInstance().updateMyCategories(categoryData, new ApiCallbacks.ApiCallback<okhttp3.ResponseBody>() {
            @Override
            public void onSuccess(okhttp3.ResponseBody responseBody) {
                onResponse(responseBody);
            }

            @Override
            public void onFail(Throwable error) {
                // Upload failures only show an error; the dialog's changes are not rolled back.
                ToastUtils2.showError(context, error);
            }

            public void onResponse(okhttp3.ResponseBody responseBody) {

            }
        });
    }
}
