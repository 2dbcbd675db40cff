/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

/**
 * Holds the one shared database and its transactions. initialize reads the application's
 * meta-data: AA_DB_NAME (the file name) and AA_MODELS (comma-separated model class names, whose
 * tables are created if they do not exist).
 */
public final class ActiveAndroid {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database for this context's application and creates the model tables. Calling it
     * again with the same application does nothing.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext) {
            return;
        }
        Bundle meta;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            meta = info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (sHelper != null) {
            sHelper.close();
        }
        String dbName = meta.getString("AA_DB_NAME", "app.db");
        sHelper = new SQLiteOpenHelper(app, dbName, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                // Needed for ON DELETE CASCADE.
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sContext = app;
        String models = meta.getString("AA_MODELS", "");
        for (String name : models.split(",")) {
            if (name.trim().length() == 0) {
                continue;
            }
            try {
                getDatabase().execSQL(createTableSql(Class.forName(name.trim())));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Unknown model " + name, e);
            }
        }
    }

    /**
     * Returns the shared database, opened on first use.
     */
    public static SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Builds the CREATE TABLE IF NOT EXISTS statement from a model's @Table and @Column fields.
     */
    private static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(Model.tableName(type)).append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : Model.columnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> t = field.getType();
            sql.append(", \"").append(column.name()).append("\" ")
                    .append(t == String.class ? "TEXT" : "INTEGER");
            if (Model.class.isAssignableFrom(t) && column.onDelete() != Column.ForeignKeyAction.NO_ACTION) {
                sql.append(" REFERENCES \"").append(Model.tableName(t)).append("\"(_id) ON DELETE ")
                        .append(column.onDelete().name().replace('_', ' '));
            }
        }
        return sql.append(")").toString();
    }
}
