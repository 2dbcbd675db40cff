/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a SELECT. With no columns it selects every column of the From table (alias.* once the
 * table has an alias, so joined tables add none).
 */
public final class Select {

    private final String mColumns;
    private boolean mDistinct;

    public Select() {
        this(null);
    }

    public Select(String columns) {
        mColumns = columns;
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, false, mDistinct, mColumns);
    }
}
