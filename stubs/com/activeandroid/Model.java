/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A row of the table named by the subclass's @Table. Its @Column fields may be int, long,
 * boolean, String, Date (stored as millis) or another Model (stored as that row's _id and loaded
 * back eagerly). Subclasses need a public no-argument constructor.
 */
public abstract class Model {

    private Long mId;

    public Model() {
    }

    /**
     * Returns the row id, or null before the first save.
     */
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or updates it once it has an id.
     */
    public final void save() {
        List<Field> fields = columnFields(getClass());
        StringBuilder sql = new StringBuilder();
        String table = "\"" + tableName(getClass()) + "\"";
        if (mId == null) {
            StringBuilder marks = new StringBuilder();
            for (Field field : fields) {
                sql.append(sql.length() == 0 ? "" : ", ")
                        .append('"').append(field.getAnnotation(Column.class).name()).append('"');
                marks.append(marks.length() == 0 ? "?" : ", ?");
            }
            sql.insert(0, "INSERT INTO " + table + " (").append(") VALUES (").append(marks).append(")");
        } else {
            for (Field field : fields) {
                sql.append(sql.length() == 0 ? "" : ", ")
                        .append('"').append(field.getAnnotation(Column.class).name()).append("\" = ?");
            }
            sql.insert(0, "UPDATE " + table + " SET ").append(" WHERE _id = ?");
        }
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql.toString());
        try {
            int index = 1;
            for (Field field : fields) {
                bind(statement, index++, field.get(this));
            }
            if (mId == null) {
                mId = statement.executeInsert();
            } else {
                statement.bindLong(index, mId);
                statement.executeUpdateDelete();
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            statement.close();
        }
    }

    /**
     * Returns the rows of the given class whose foreignKey column holds this row's id.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where("\"" + foreignKey + "\" = ?", getId()).execute();
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value instanceof Model) {
            value = ((Model) value).getId();
        } else if (value instanceof Date) {
            value = ((Date) value).getTime();
        } else if (value instanceof Boolean) {
            value = (Boolean) value ? 1L : 0L;
        }
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else {
            statement.bindString(index, value.toString());
        }
    }

    /**
     * Returns the table name given by the class's @Table annotation.
     */
    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * Returns the @Column fields of the class and of its superclasses below Model.
     */
    public static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Runs a query and maps each row to the given class by column name. Model columns are loaded
     * by id through the cache, which holds the rows already loaded by this query.
     */
    public static <T extends Model> List<T> load(Class<T> type, String sql, String[] args,
                                                 Map<String, Model> cache) {
        List<T> rows = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                rows.add(fromCursor(type, cursor, cache));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static <T extends Model> T fromCursor(Class<T> type, Cursor cursor, Map<String, Model> cache) {
        try {
            Model model = type.getDeclaredConstructor().newInstance();
            int idIndex = cursor.getColumnIndex("_id");
            if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                model.mId = cursor.getLong(idIndex);
                cache.put(type.getName() + ":" + model.mId, model);
            }
            for (Field field : columnFields(type)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == Date.class) {
                    field.set(model, new Date(cursor.getLong(index)));
                } else if (Model.class.isAssignableFrom(t)) {
                    field.set(model, loadById(t.asSubclass(Model.class), cursor.getLong(index), cache));
                }
            }
            return type.cast(model);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Model loadById(Class<? extends Model> type, long id, Map<String, Model> cache) {
        Model cached = cache.get(type.getName() + ":" + id);
        if (cached != null) {
            return cached;
        }
        List<? extends Model> rows = load(type, "SELECT * FROM \"" + tableName(type) + "\" WHERE _id = ?",
                new String[] {String.valueOf(id)}, cache);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
