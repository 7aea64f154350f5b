/*
 * Picks the article (cms) modules out of the modules ActionUtil loads and reports whether there
 * are any.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.CmsModule;
import com.ixdelin.mobile.module.common.models.Module;

import java.util.ArrayList;

/**
 * The articles feature: the app's article (cms) modules, and whether it has any.
 */
public class FeatureUtils {

    public static ArrayList<Module> getModules(Context context) {
        ArrayList<Module> articles = new ArrayList<>();
        // Keeps loadModules order; the list is rebuilt on each call, so hasModuleFeature and
        // isEnabled reload the modules every time.
        for (Module module : ActionUtil.loadModules(context)) {
            if (module instanceof CmsModule) {
                articles.add(module);
            }
        }
        return articles;
    }

    public static boolean hasModuleFeature(Context context) {
        return !getModules(context).isEmpty();
    }

    public static boolean isEnabled(Context context) {
        return hasModuleFeature(context);
    }
}
