// Stand-in for Google Analytics' GoogleAnalytics, which can't be had here (an online service, not
// served): it hands out Trackers that only hold what they were made from, and b(Activity), the
// dispatch the app calls before exiting, just logs and records which activity it was called for.
// Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context appContext;
    private final List<String> dispatches = Collections.synchronizedList(new ArrayList<String>());

    private GoogleAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    /** One instance per application (a new application, as each Robolectric test has, gets a new one). */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /** A tracker configured by an XML resource (res/xml/...). */
    public Tracker newTracker(int xmlResId) {
        return new Tracker(xmlResId, null);
    }

    /** A tracker for a tracking id ("UA-..."). */
    public Tracker newTracker(String trackingId) {
        return new Tracker(0, trackingId);
    }

    /** Dispatches pending hits before the activity goes: here it records and logs the call. */
    public void b(Activity activity) {
        String name = activity == null ? "null" : activity.getClass().getName();
        dispatches.add(name);
        Log.i("GoogleAnalytics", "dispatch (stand-in, nothing sent) for " + name);
    }

    /** The class names of the activities b(Activity) was called for, oldest first. */
    public List<String> dispatches() {
        synchronized (dispatches) {
            return new ArrayList<String>(dispatches);
        }
    }
}
