package com.ixdelin.mobile.module.account.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Makes the region-order page of a module by its class name, so the account module does not link the
 * order modules: the page lists the orders of the agent's region (orderType 100).
 */
public class FragmentFactory {

    public static Fragment newFragment(String className) {
        try {
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            Bundle arguments = new Bundle();
            arguments.putInt("orderType", 100);
            fragment.setArguments(arguments);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no order page " + className, e);
        }
    }
}
