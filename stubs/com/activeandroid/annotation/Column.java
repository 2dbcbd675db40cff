/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field as a table column. A Model-typed column stores the other row's _id; with
 * an onDelete action other than NO_ACTION it also gets a REFERENCES clause.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * What happens to this row when the row it references is deleted.
     */
    enum ForeignKeyAction {
        NO_ACTION,
        CASCADE
    }

    String name();

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
