/*
 * Stand-in for the Google Analytics v3 SDK, written from this app's callers: builds the field map
 * of one event hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    static final String CATEGORY = "&ec";
    static final String ACTION = "&ea";
    static final String LABEL = "&el";
    static final String VALUE = "&ev";

    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.mMap.put("&t", "event");
        builder.mMap.put(CATEGORY, category);
        builder.mMap.put(ACTION, action);
        builder.mMap.put(LABEL, label);
        builder.mMap.put(VALUE, value == null ? null : value.toString());
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
