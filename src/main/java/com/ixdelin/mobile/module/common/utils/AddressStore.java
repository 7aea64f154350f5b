package com.ixdelin.mobile.module.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local district database (provinces, cities, districts), file "district.db", table district
 * (code, name, parent_code, level: 1 province, 2 city, 3 district; top level has parent_code "").
 * It is filled from the platform's district JSON:
 * {"results":[{"code":"110000","name":"...","children":[{"code":...,"name":...,"children":[...]}]}]}.
 */
public class AddressStore {

    public static final String DB_NAME = "district.db";
    public static final String TABLE = "district";

    /**
     * Replaces the whole table with the tree in json, in one transaction, so readers see either
     * the old or the new data. Runs on the caller's thread; call it off the main thread.
     */
    public static void saveAddresses(Context context, JSONObject json) {
        File file = context.getDatabasePath(DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (code TEXT PRIMARY KEY, name TEXT, parent_code TEXT, level INTEGER)");
            db.beginTransaction();
            try {
                db.delete(TABLE, null, null);
                insertAll(db, json.optJSONArray("results"), "", 1);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    private static void insertAll(SQLiteDatabase db, JSONArray nodes, String parentCode, int level) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.optJSONObject(i);
            if (node == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("code", node.optString("code"));
            values.put("name", node.optString("name"));
            values.put("parent_code", parentCode);
            values.put("level", level);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            insertAll(db, node.optJSONArray("children"), node.optString("code"), level + 1);
        }
    }

    /**
     * The zone part of an address: province, city, district, written largest first in Chinese
     * and smallest first otherwise ("Nanshan, Shenzhen, Guangdong").
     */
    public static String buildAddress(Context context, String province, String city, String district) {
        if (LocationUtils.isChineseLocale(context)) {
            return province + city + district;
        }
        return district + ", " + city + ", " + province;
    }
}
