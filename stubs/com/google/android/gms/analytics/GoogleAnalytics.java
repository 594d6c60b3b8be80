// Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics (its implementation,
// play-services-analytics-impl, is not served here, and the real one sends hits to Google's servers). It makes
// trackers from the app's tracker configuration XML; the trackers keep the hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new GoogleAnalytics(app);
        return instance;
    }

    /** A tracker configured from an XML resource of <string>, <bool> and <integer> entries such as ga_trackingId. */
    public Tracker newTracker(int configResId) {
        return new Tracker(TrackerConfig.read(context.getResources(), configResId));
    }

}
