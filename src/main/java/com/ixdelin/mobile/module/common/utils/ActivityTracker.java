/*
 * Records which activities exist, oldest first, in one shared list that addActivity appends to and
 * removeActivity takes from.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, oldest first, as the lifecycle callbacks report them.
 */
public class ActivityTracker {

    private static ActivityTracker instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // An activity that is not in the list leaves it unchanged.
        activities.remove(activity);
    }

    /**
     * Returns the list itself, not a copy, so later adds and removes show through it.
     */
    public List<Activity> getActivities() {
        return activities;
    }
}
