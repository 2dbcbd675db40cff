/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid.util;

import com.activeandroid.ActiveAndroid;

/**
 * Runs raw SQL on the shared database.
 */
public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    public static void execSql(String sql) {
        ActiveAndroid.getDatabase().execSQL(sql);
    }
}
