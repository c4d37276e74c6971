// Stand-in for Cocos2d-x's Cocos2dxLocalStorage: the engine's key-value table (key TEXT PRIMARY KEY, value TEXT) in SQLite.
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class Cocos2dxLocalStorage {
    private static String mTableName;
    private static SQLiteOpenHelper mHelper;
    private static SQLiteDatabase mDatabase;

    private Cocos2dxLocalStorage() {}

    public static synchronized boolean init(String dbName, String tableName) {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) return false;
        if (mHelper != null) mHelper.close();
        mTableName = tableName;
        mHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        };
        mDatabase = mHelper.getWritableDatabase();
        return true;
    }

    /**
     * A SQLite error, or a call before init, propagates from these item methods, unlike Cocos2d-x,
     * which catches each one and prints its stack trace.
     */
    public static void setItem(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        mDatabase.insertWithOnConflict(mTableName, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getItem(String key) {
        try (Cursor c = mDatabase.query(mTableName, new String[] {"value"}, "key=?", new String[] {key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static void removeItem(String key) {
        mDatabase.delete(mTableName, "key=?", new String[] {key});
    }

    public static void clear() {
        mDatabase.delete(mTableName, null, null);
    }
}
