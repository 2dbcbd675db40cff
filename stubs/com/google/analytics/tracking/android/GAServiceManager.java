/*
 * Stand-in for the Google Analytics v3 SDK, written from this app's callers. It keeps the queue of
 * hits; dispatching empties it into the log instead of sending it anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {

    private static final String TAG = "GAServiceManager";

    private static GAServiceManager sInstance;

    private final List<Map<String, String>> mQueue = new ArrayList<Map<String, String>>();

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GAServiceManager();
        }
        return sInstance;
    }

    synchronized void queue(Map<String, String> hit) {
        mQueue.add(hit);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : mQueue) {
            Log.i(TAG, "Dispatched " + hit);
        }
        mQueue.clear();
    }
}
