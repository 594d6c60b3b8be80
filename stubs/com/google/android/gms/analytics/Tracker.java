// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker (its implementation is not served
// here, and the real one sends hits to Google's servers): it takes the screen name and the hits the app sends,
// and drops the hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Only there because Kotlin sets a Java property (tracker.screenName = ...) through its getter and setter. */
    public String getScreenName() {
        return screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
