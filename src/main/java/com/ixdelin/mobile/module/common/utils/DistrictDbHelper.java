/*
 * Reads province, city and district rows from the address table of the database that AddressStore
 * downloads. getInstance hands out one helper bound to the application context, and getDatabase
 * opens the file read-only. The caller passes that handle to the list methods, which all go
 * through query and its code-ordered code and name pairs. getZoneName climbs the same table from a
 * zone up through its parents to build a full place name.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.DistrictItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.ProvinceItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the district database that AddressStore fills (provinces, cities, districts by zone
 * code). getDatabase() is null until the first download has filled it.
 */
public class DistrictDbHelper {

    private static DistrictDbHelper instance;
    private final Context context;

    private DistrictDbHelper(Context context) {
        // Keeps the application context so the long-lived singleton does not hold an activity; the
        // context passed on later getInstance calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized DistrictDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DistrictDbHelper(context);
        }
        return instance;
    }

    /**
     * Opens a new read-only connection on each call and keeps no reference to it. Null means the
     * file is not on disk yet, and the list methods would fail on a null handle, so callers must
     * check first.
     */
    public SQLiteDatabase getDatabase() {
        File file = context.getDatabasePath(AddressStore.DB_NAME);
        if (!file.exists()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public List<ProvinceItem> getProvinces(SQLiteDatabase db) {
        List<ProvinceItem> items = new ArrayList<>();
        // Provinces are the rows whose parent_code equals the empty argument, in code order.
        for (String[] row : query(db, "parent_code = ?", "")) {
            ProvinceItem item = new ProvinceItem();
            item.code = row[0];
            item.name = row[1];
            items.add(item);
        }
        return items;
    }

    public List<CityItem> getCities(SQLiteDatabase db, String provinceCode) {
        return cities(query(db, "parent_code = ?", provinceCode));
    }

    public List<DistrictItem> getDistricts(SQLiteDatabase db, String cityCode) {
        List<DistrictItem> items = new ArrayList<>();
        for (String[] row : query(db, "parent_code = ?", cityCode)) {
            DistrictItem item = new DistrictItem();
            item.code = row[0];
            item.name = row[1];
            items.add(item);
        }
        return items;
    }

    /** Every city of every province. */
    public List<CityItem> queryCities(SQLiteDatabase db) {
        // Unlike getCities, this ignores parentage and selects rows by level, still ordered by
        // code.
        return cities(query(db, "level = ?", "2"));
    }

    /** The names from province down to the zone, e.g. "Guangdong Shenzhen Nanshan"; "" when unknown. */
    public static String getZoneName(SQLiteDatabase db, String zoneCode) {
        String name = "";
        String code = zoneCode;
        // Walks from the zone up through its parents, putting each name in front: a Nanshan row
        // whose parent is a Shenzhen row, whose parent is a Guangdong row, gives "Guangdong
        // Shenzhen Nanshan". It stops at a null or empty parent_code or at a code with no row.
        while (code != null && !code.isEmpty()) {
            Cursor cursor = db.query(AddressStore.TABLE, new String[]{"name", "parent_code"}, "code = ?", new String[]{code}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    break;
                }
                name = name.isEmpty() ? cursor.getString(0) : cursor.getString(0) + " " + name;
                code = cursor.getString(1);
            } finally {
                cursor.close();
            }
        }
        return name;
    }

    private static List<CityItem> cities(List<String[]> rows) {
        List<CityItem> items = new ArrayList<>();
        for (String[] row : rows) {
            CityItem item = new CityItem();
            item.code = row[0];
            item.name = row[1];
            items.add(item);
        }
        return items;
    }

    private static List<String[]> query(SQLiteDatabase db, String where, String arg) {
        List<String[]> rows = new ArrayList<>();
        // The cursor is closed in finally so an error while reading does not leak it; each row
        // becomes a code and name pair.
        Cursor cursor = db.query(AddressStore.TABLE, new String[]{"code", "name"}, where, new String[]{arg}, null, null, "code");
        try {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
