package com.ixdelin.mobile.module.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.reactivex.functions.Consumer;

/**
 * Runtime permissions: the result tells whether the permission is held now; when it is not, the
 * system asks the user (the screen asks again on its next use).
 */
public class PermissionUtils {
    public static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSION_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void request(Activity activity, String[] permissions, Consumer<Boolean> result) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, permissions, 0);
        }
        try {
            result.accept(granted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestLocationPermission(Activity activity, Consumer<Boolean> result) {
        request(activity, PERMISSION_LOCATION, result);
    }

    public static void checkLocationPermission(Activity activity, Consumer<Boolean> result) {
        requestLocationPermission(activity, result);
    }

    public static void requestLocationPermission(Fragment fragment, Consumer<Boolean> result) {
        request(fragment.requireActivity(), PERMISSION_LOCATION, result);
    }

    /** Asks for the location permissions for a screen; result gets whether they are granted. */
    public static void requestPermission(Activity activity, Consumer<Boolean> result) {
        requestLocationPermission(activity, result);
    }

    /** Asks for the location permissions for a page; result gets whether they are granted. */
    public static void requestPermission(Fragment fragment, Consumer<Boolean> result) {
        requestLocationPermission(fragment, result);
    }
}
