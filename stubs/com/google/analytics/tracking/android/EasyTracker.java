/*
 * Stand-in for the Google Analytics v3 SDK, written from this app's callers. send() queues a hit
 * and writes it to the log, unless the app is opted out; nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

    static final String TAG = "EasyTracker";

    private static EasyTracker sInstance;

    private final GoogleAnalytics mAnalytics;

    private EasyTracker(Context context) {
        mAnalytics = GoogleAnalytics.getInstance(context);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker(context);
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Log.v(TAG, "Start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.v(TAG, "Stop " + activity.getClass().getSimpleName());
    }

    public void send(Map<String, String> params) {
        if (mAnalytics.getAppOptOut()) {
            return;
        }
        GAServiceManager.getInstance().queue(params);
        Log.i(TAG, "Event category=" + params.get(MapBuilder.CATEGORY)
                + " action=" + params.get(MapBuilder.ACTION)
                + " label=" + params.get(MapBuilder.LABEL));
    }
}
