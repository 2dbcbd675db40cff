/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a DELETE; From.execute then deletes the matching rows.
 */
public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true, false, null);
    }
}
