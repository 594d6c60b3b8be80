// Stand-in for Google Analytics v4's com.google.android.gms.analytics.HitBuilders (its implementation is not
// served here): builds a screen view hit as the parameter map that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            // This map is always empty. The real builder sets the hit type to screenview.
            return new HashMap<>();
        }
    }
}
