// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker (its implementation is not served
// here, and the real one sends hits to Google's servers). It adds its own parameters (tracking id, current
// screen name) to each hit and keeps the hits, oldest first, for a caller (a test) to read.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public String getScreenName() {
        return get("&cd");
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> full = new HashMap<>(params);
        full.putAll(hit);
        hits.add(Collections.unmodifiableMap(full));
    }

    /** The hits sent so far. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
