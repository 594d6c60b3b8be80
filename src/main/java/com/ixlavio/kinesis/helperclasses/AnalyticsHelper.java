/*
 * Every screen name and event goes through the one shared instance. The Firebase handle is set
 * only by SetUpAnalytics. Events logged before that call, or after it failed, reach only the local
 * log.
 */
package com.ixlavio.kinesis.helperclasses;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlavio.kinesis.common.LoggingService;
import com.ixlavio.kinesis.constants.Fragments;

/**
 * Analytics front: screen names for the screens, and events sent to Firebase Analytics once
 * {@link #SetUpAnalytics(Activity)} has run (always logged locally).
 */
public class AnalyticsHelper {

    public static final AnalyticsHelper instance = new AnalyticsHelper();
    /**
     * A second name for the same object, so callers can use either spelling.
     */
    public static final AnalyticsHelper Instance = instance;

    private FirebaseAnalytics firebaseAnalytics;

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    /** "Driver_Performance_Graph_Fragment" -> "Driver Performance Graph Fragment". */
    public String ScreenName(Fragments fragment) {
        if (fragment == null) {
            return "";
        }
        return fragment.name().replace('_', ' ').trim();
    }

    public void SetUpAnalytics(Activity activity) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        } catch (RuntimeException e) {
            // On failure firebaseAnalytics stays null, so LogString keeps logging locally and
            // sends nothing.
            LoggingService.getSharedService().LogError("Analytics not available: " + e.getMessage());
        }
    }

    public void LogString(String event, String value) {
        LoggingService.getSharedService().Log("Analytics " + event + ": " + value);
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // The value travels under the single parameter key "value". For example,
            // LogString("screen", "Home") sends the event "screen" with value=Home.
            bundle.putString("value", value);
            firebaseAnalytics.logEvent(event, bundle);
        }
    }
}
