/*
 * A small working replacement of ActiveAndroid, written from this app's callers.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Opens the database and creates the model tables before any activity runs. The manifest names
 * the models in the AA_MODELS meta-data and the file in AA_DB_NAME.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
