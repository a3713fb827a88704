/*
 * Opens one SQLite database with table p_items_pd, whose rows hold an identifier and a device id,
 * through a lazily created singleton. getInstance takes the context SdkCore holds at that moment
 * and never rebuilds the instance, so SdkCore.init must run before the first call. Helper's insert
 * and rawQuery open the database on demand, and the first open creates the table.
 */
package com.peldalin.sdk.plugin.goods;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldalin.sdk.lib.internal.SdkCore;

/**
 * The SDK's database of owned goods, opened on the context that SdkCore holds.
 */
public final class ItemDatabase {

    private static final String DATABASE_NAME = "peldalin_items.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SCHEMA = "CREATE TABLE p_items_pd ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _identifier TEXT NOT NULL, _deid TEXT NOT NULL)";

    private static ItemDatabase instance;

    private final Helper helper;

    private ItemDatabase(Context context) {
        helper = new Helper(context);
    }

    public static synchronized ItemDatabase getInstance() {
        if (instance == null) {
            instance = new ItemDatabase(SdkCore.getInstance().getContext());
        }
        return instance;
    }

    public Helper getHelper() {
        return helper;
    }

    public static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database file does not exist yet.
            db.execSQL(SCHEMA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public long insert(String table, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected, for
            // instance when _identifier or _deid is missing and breaks its NOT NULL rule.
            return getWritableDatabase().insert(table, null, values);
        }

        /**
         * The caller owns the returned Cursor and must close it.
         */
        public Cursor rawQuery(String sql, String[] selectionArgs) {
            return getReadableDatabase().rawQuery(sql, selectionArgs);
        }
    }
}
