/*
 * Searches the IM service for groups whose name matches a keyword and shows the results in a
 * RecyclerView. The results are converted into the app's Group model and stored in one list that
 * the adapter also holds. Tapping a row opens SearchedGroupActivity with that group's id, owner,
 * title and avatar. searchGroups relies on parrot and adapter, which are only set in onCreateView,
 * so it must be called after the view exists.
 */
package com.ixdelin.mobile.module.im.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.maxleap.im.DataListHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.ixdelin.mobile.module.common.listeners.OnItemClickListener;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.activities.SearchedGroupActivity;
import com.ixdelin.mobile.module.im.adapters.GroupSearchAdapter;
import com.ixdelin.mobile.module.im.models.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindGroupFragment extends Fragment implements OnItemClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private GroupSearchAdapter adapter;
    private ProgressBar progressBar;
    /**
     * The adapter is given this same list instance, so searches clear and refill it in place and
     * never replace it; notifyDataSetChanged is then enough for the adapter to show the new rows.
     */
    private List<Group> groups;
    private MLParrot parrot;

    public FindGroupFragment() {
        groups = new ArrayList<>();
    }

    /**
     * The Bundle is empty, and this fragment reads no arguments from it.
     */
    public static FindGroupFragment newInstance() {
        Bundle args = new Bundle();
        FindGroupFragment fragment = new FindGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mim_fragment_find_group, container, false);
        // This context is captured once and reused later by the adapter and by the toasts in the
        // search callbacks.
        context = getContext();
        initViews(view);
        parrot = MLParrot.getInstance();
        return view;
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new GroupSearchAdapter(context, groups, this);
        recyclerView.setAdapter(adapter);
    }

    public void searchGroups(String keyword) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("name", keyword);
        // Offset 0 and limit Integer.MAX_VALUE ask for every matching group in one response.
        parrot.searchGroups(conditions, "", 0, Integer.MAX_VALUE, new DataListHandler<com.maxleap.im.entity.Group>() {
            @Override
            public void onSuccess(List<com.maxleap.im.entity.Group> list) {
                ToastUtils2.log("searchGroups onSuccess list : " + list);
                // An empty or null result shows a toast but still falls through, so the clear
                // below removes the previous search's rows.
                if (list == null || list.isEmpty()) {
                    ToastUtils2.showToast(context, R.string.activity_add_friend_no_data_toast);
                }
                groups.clear();
                if (list != null) {
                    for(com.maxleap.im.entity.Group iter : list) {
                        Group group = new Group();
                        group.setOwner(iter.getOwner());
                        group.setId(iter.getId());
                        group.setMembers((ArrayList) iter.getMembers());
                        // Attributes are optional; without them the group keeps the model's
                        // default avatar and title. With them, optString returns an empty string
                        // for a missing "url" or "name" key instead of throwing.
                        if(iter.getAttributes() != null) {
                            group.setAvatar(iter.getAttributes().optString("url"));
                            group.setTitle(iter.getAttributes().optString("name"));
                        }
                        groups.add(group);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ParrotException e) {
                ToastUtils2.log("searchGroups fail : " + e.getLocalizedMessage());
                ToastUtils2.showToast(context, R.string.activity_add_friend_no_data_toast);
                // A failed search also empties the list, so stale results are not left on screen
                // next to the error toast.
                groups.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), SearchedGroupActivity.class);
        // Position is used directly as an index into groups, the same list the adapter renders.
        intent.putExtra("group_id", groups.get(position).getId());
        intent.putExtra("owner_id", groups.get(position).getOwner());
        intent.putExtra("group_name", groups.get(position).getTitle());
        intent.putExtra("group_pic", groups.get(position).getAvatar());
        getActivity().startActivity(intent);
    }

}
