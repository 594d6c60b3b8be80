/*
 * Writes all app logging to logcat through one shared instance. Lines go under the tag Kinesis, or
 * KinesisNet for network lines, and a null message is logged as the text null.
 */
package com.ixlavio.kinesis.common;

import android.util.Log;

/**
 * App-wide log: every entry goes to logcat.
 */
public class LoggingService {

    private static final String TAG = "Kinesis";
    private static final int LONG_CHUNK = 4000;

    public static final LoggingService sharedService = new LoggingService();

    public static LoggingService getSharedService() {
        return sharedService;
    }

    /**
     * A null service falls back to the shared one.
     */
    public static void Log(LoggingService service, String message) {
        (service != null ? service : sharedService).Log(message);
    }

    public void Log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void LogError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public void LogNetwork(String message) {
        Log.i(TAG + "Net", String.valueOf(message));
    }

    /** Logcat truncates long lines, so long entries (JSON answers) are written in chunks. */
    public void LogLongEntry(String message) {
        String text = String.valueOf(message);
        // A 9000-character message is logged as 0–4000, 4000–8000 and 8000–9000. An empty message
        // logs nothing.
        for (int start = 0; start < text.length(); start += LONG_CHUNK) {
            Log.d(TAG, text.substring(start, Math.min(text.length(), start + LONG_CHUNK)));
        }
    }

    public void LogBool(Boolean value, String message) {
        // Logs, for example, Saved: true at debug level.
        Log(message + ": " + value);
    }

    public void SendFeedback(String message) {
        Log.i(TAG, "Feedback: " + message);
    }
}
