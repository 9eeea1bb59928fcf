/*
 * Stand-in for Google Analytics v3's EasyTracker (an ad-like service that is not rebuilt here):
 * keeps the fields set on it and logs each hit it would send. Only the members the app calls.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;
    private final Map<String, String> fields = new HashMap<String, String>();

    /**
     * The context is ignored here; the real EasyTracker reads its settings from the app's
     * analytics.xml through it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.i("EasyTracker", "hit " + hit);
    }

    public void activityStop(Activity activity) {
        Log.i("EasyTracker", "activityStop " + (activity == null ? null : activity.getClass().getSimpleName()));
    }
}
