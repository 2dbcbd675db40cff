/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * An INNER JOIN of a From; on() finishes it and returns the From.
 */
public final class Join {

    private final From mFrom;
    private final Class<? extends Model> mType;
    private String mAlias;

    Join(From from, Class<? extends Model> type) {
        mFrom = from;
        mType = type;
    }

    public Join as(String alias) {
        mAlias = alias;
        return this;
    }

    public From on(String condition) {
        mFrom.addJoin(" INNER JOIN \"" + Model.tableName(mType) + "\""
                + (mAlias != null ? " AS " + mAlias : "") + " ON " + condition);
        return mFrom;
    }
}
