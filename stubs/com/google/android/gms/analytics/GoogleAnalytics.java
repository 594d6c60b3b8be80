// Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics (its implementation,
// play-services-analytics-impl, is not served here, and the real one sends hits to Google's servers). It makes
// the trackers the app sends its screen views to; nothing is sent on.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        // This makes a new object on every call. The real getInstance returns one shared instance.
        return new GoogleAnalytics();
    }

    /** The configuration resource only steers the real sender, so it is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
