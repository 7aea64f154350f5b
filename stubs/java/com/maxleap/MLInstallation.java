// Stand-in for the MaxLeap SDK (not served): this install's id, a random UUID kept in shared preferences once
// MaxLeap.initialize has given a context (in memory before that).
package com.maxleap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MLInstallation {

    private static MLInstallation current;
    private final String installationId;

    private MLInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized MLInstallation getCurrentInstallation() {
        if (current == null) {
            current = new MLInstallation(loadInstallationId());
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    private static String loadInstallationId() {
        Context context = MaxLeap.getApplicationContext();
        if (context == null) {
            return UUID.randomUUID().toString();
        }
        SharedPreferences prefs = context.getSharedPreferences("maxleap_installation", Context.MODE_PRIVATE);
        String id = prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installationId", id).apply();
        }
        return id;
    }
}
