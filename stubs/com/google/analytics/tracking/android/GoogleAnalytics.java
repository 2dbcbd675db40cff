/*
 * Stand-in for the Google Analytics v3 SDK, written from this app's callers. It sends nothing
 * anywhere: it only holds the app-wide opt-out flag that EasyTracker obeys.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private volatile boolean mAppOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    boolean getAppOptOut() {
        return mAppOptOut;
    }
}
