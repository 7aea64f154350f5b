/*
 * Shows a Module list passed in the fragment arguments. It uses a plain vertical RecyclerView
 * built in code and reuses ModuleAdapter in list mode.
 */
package com.ixdelin.mobile.appmaker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.appmaker.adapters.ModuleAdapter;
import com.ixdelin.mobile.module.common.models.Module;

import java.util.ArrayList;

/**
 * The "more" tab: the modules past the fourth tab (argument "key"), as a list.
 */
public class MoreTabFragment extends Fragment {

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment has no arguments. The "key" entry must hold an
        // ArrayList of Module; a missing entry gives null here, which fails once the adapter asks
        // for its size.
        ArrayList<Module> modules = (ArrayList<Module>) requireArguments().getSerializable("key");
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new ModuleAdapter(inflater.getContext(), modules, 5));
        return list;
    }
}
