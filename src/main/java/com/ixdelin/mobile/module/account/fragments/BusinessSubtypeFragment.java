/*
 * Lists the subtypes passed in its arguments by their text and, on a tap, reports the chosen one
 * in two ways before finishing the host activity: an EventBus post and an activity result. Both
 * carry the subtype's value and a label made of the parent name, a slash and the subtype text.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.account.models.CategorySelectedEvent;
import com.ixdelin.mobile.module.account.models.MerchantType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The narrower kinds of business under one kind; picking one tells the settle-in form (a
 * CategorySelectedEvent, also handed back as the result "id" and "name") and closes the list.
 */
public class BusinessSubtypeFragment extends Fragment {

    /**
     * The list is stored in the arguments as a Serializable, so it is restored with the fragment.
     */
    public static BusinessSubtypeFragment newInstance(String parentName, ArrayList<MerchantType> subtypes) {
        BusinessSubtypeFragment fragment = new BusinessSubtypeFragment();
        Bundle args = new Bundle();
        args.putString("parent", parentName);
        args.putSerializable("subtypes", subtypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing list gives an empty screen rather than a null error.
        @SuppressWarnings("unchecked")
        final List<MerchantType> subtypes = getArguments().getSerializable("subtypes") == null ? new ArrayList<MerchantType>()
                : (List<MerchantType>) getArguments().getSerializable("subtypes");
        List<String> names = new ArrayList<>();
        for (MerchantType subtype : subtypes) {
            names.add(subtype.getText());
        }
        // The list view is built in code with no layout and is the fragment's whole view.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            MerchantType subtype = subtypes.get(position);
            // A parent "Food" and a subtype "Tea" give the label "Food/Tea".
            String name = getArguments().getString("parent") + "/" + subtype.getText();
            EventBus.getDefault().post(new CategorySelectedEvent(subtype.getValue(), name));
            // The result is set before finish so that it reaches the caller; listeners on the bus
            // get the same value and label without waiting for the activity to close.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("id", subtype.getValue()).putExtra("name", name));
            getActivity().finish();
        });
        return list;
    }
}
