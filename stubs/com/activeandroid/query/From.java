/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The FROM part of a select or delete, with its joins, where clause and order. Where arguments
 * are bound as parameters, each turned into text with String.valueOf.
 */
public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final boolean mDistinct;
    private final String mColumns;
    private final StringBuilder mJoins = new StringBuilder();
    private String mAlias;
    private String mWhere;
    private String[] mArgs = new String[0];
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete, boolean distinct, String columns) {
        mType = type;
        mDelete = delete;
        mDistinct = distinct;
        mColumns = columns;
    }

    public From as(String alias) {
        mAlias = alias;
        return this;
    }

    public Join innerJoin(Class<? extends Model> type) {
        return new Join(this, type);
    }

    void addJoin(String join) {
        mJoins.append(join);
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * Returns the SQL of this query, with ? in place of the where arguments.
     */
    public String toSql() {
        StringBuilder sql = new StringBuilder();
        if (mDelete) {
            sql.append("DELETE");
        } else {
            sql.append(mDistinct ? "SELECT DISTINCT " : "SELECT ")
                    .append(mColumns != null ? mColumns : mAlias != null ? mAlias + ".*" : "*");
        }
        sql.append(" FROM \"").append(Model.tableName(mType)).append('"');
        if (mAlias != null) {
            sql.append(" AS ").append(mAlias);
        }
        sql.append(mJoins);
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        return sql.toString();
    }

    /**
     * Returns the matching rows, or deletes them (returning an empty list) for a Delete.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            ActiveAndroid.getDatabase().execSQL(toSql(), mArgs);
            return new ArrayList<T>();
        }
        return (List<T>) Model.load(mType, toSql(), mArgs, new HashMap<String, Model>());
    }

    /**
     * Returns the first matching row, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<? extends Model> rows = Model.load(mType, toSql() + " LIMIT 1", mArgs,
                new HashMap<String, Model>());
        return rows.isEmpty() ? null : (T) rows.get(0);
    }
}
