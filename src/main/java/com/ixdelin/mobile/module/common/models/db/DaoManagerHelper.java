/*
 * Keeps one process-wide SQLite helper over the application context and stores or reads
 * ChapterEntity progress records. addChapter writes every field of an entity as one row; the
 * table's UNIQUE (chapterId, chapterType) ON CONFLICT REPLACE makes SQLite delete any earlier row
 * with that pair first, so a write is also an update. queryChapter reads back every row for one
 * chapter ID, one per chapter type stored, turning each into an entity through
 * ChapterEntity.Builder. The database file is made on first use by getWritableDatabase or
 * getReadableDatabase, which run onCreate once.
 */
package com.ixdelin.mobile.module.common.models.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdelin.mobile.module.common.CommonLibApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database of reading and listening progress (knowledge.db, table chapter): one row per
 * chapter and chapter type, replaced by each addChapter.
 */
public class DaoManagerHelper extends SQLiteOpenHelper {
    private static DaoManagerHelper manager;

    private DaoManagerHelper(Context context) {
        super(context, "knowledge.db", null, 1);
    }

    /**
     * Synchronized so two threads calling this first build only one helper; it is bound to the
     * application instance, not to any activity.
     */
    public static synchronized DaoManagerHelper getManager() {
        if (manager == null) {
            manager = new DaoManagerHelper(CommonLibApp.getInstance());
        }
        return manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // REPLACE deletes the old row and inserts a new one, so a replaced record gets a fresh,
        // higher _id: saving chapter "c1" type 2 twice leaves one row, placed after records
        // written in between.
        db.execSQL("CREATE TABLE chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, chapterId TEXT, scrollY INTEGER,"
                + " progress INTEGER, chapterType INTEGER, windowIndex INTEGER, url TEXT, UNIQUE (chapterId, chapterType) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addChapter(ChapterEntity entity) {
        ContentValues values = new ContentValues();
        values.put("productId", entity.getProductId());
        values.put("chapterId", entity.getChapterId());
        values.put("scrollY", entity.getScrollY());
        values.put("progress", entity.getProgress());
        values.put("chapterType", entity.getChapterType());
        values.put("windowIndex", entity.getWindowIndex());
        values.put("url", entity.getUrl());
        getWritableDatabase().insert("chapter", null, values);
    }

    /**
     * The saved records of a chapter, oldest first.
     */
    public List<ChapterEntity> queryChapter(String chapterId) {
        List<ChapterEntity> list = new ArrayList<>();
        // Ordering by _id gives the order rows were last written, since a replaced row takes a new
        // _id; String.valueOf turns a null chapterId into the text "null", which is then matched
        // as a literal value.
        Cursor cursor = getReadableDatabase().query("chapter", null, "chapterId = ?", new String[]{String.valueOf(chapterId)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(new ChapterEntity.Builder()
                        .setProductId(cursor.getString(cursor.getColumnIndexOrThrow("productId")))
                        .setChapterId(cursor.getString(cursor.getColumnIndexOrThrow("chapterId")))
                        .setScrollY(cursor.getInt(cursor.getColumnIndexOrThrow("scrollY")))
                        .setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("progress")))
                        .setChapterType(cursor.getInt(cursor.getColumnIndexOrThrow("chapterType")))
                        .setWindowIndex(cursor.getLong(cursor.getColumnIndexOrThrow("windowIndex")))
                        .setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")))
                        .create());
            }
        } finally {
            // Closed in finally so the cursor is released even when getColumnIndexOrThrow throws
            // for a missing column.
            cursor.close();
        }
        return list;
    }
}
