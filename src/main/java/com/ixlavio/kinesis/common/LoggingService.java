package com.ixlavio.kinesis.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App-wide log: every entry goes to logcat and is kept (newest last, bounded) so that feedback can
 * be sent with the recent history.
 */
public class LoggingService {

    private static final String TAG = "Kinesis";
    private static final int MAX_ENTRIES = 500;
    private static final int LONG_CHUNK = 4000;

    public static final LoggingService sharedService = new LoggingService();

    private final List<String> entries = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    public static LoggingService getSharedService() {
        return sharedService;
    }

    public static void Log(LoggingService service, String message) {
        (service != null ? service : sharedService).Log(message);
    }

    public void Log(String message) {
        Log.d(TAG, String.valueOf(message));
        keep("D " + message);
    }

    public void LogError(String message) {
        Log.e(TAG, String.valueOf(message));
        keep("E " + message);
    }

    public void LogNetwork(String message) {
        Log.i(TAG + "Net", String.valueOf(message));
        keep("N " + message);
    }

    /** Logcat truncates long lines, so long entries (JSON answers) are written in chunks. */
    public void LogLongEntry(String message) {
        String text = String.valueOf(message);
        for (int start = 0; start < text.length(); start += LONG_CHUNK) {
            Log.d(TAG, text.substring(start, Math.min(text.length(), start + LONG_CHUNK)));
        }
        keep("L " + text);
    }

    public void LogBool(Boolean value, String message) {
        Log(message + ": " + value);
    }

    /** Records a feedback item (with the log at that moment) for the support team. */
    public void SendFeedback(String message) {
        Log.i(TAG, "Feedback: " + message);
        feedback.add(message);
        keep("F " + message);
    }

    public List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public List<String> getEntries() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }

    private void keep(String entry) {
        synchronized (entries) {
            entries.add(entry);
            while (entries.size() > MAX_ENTRIES) {
                entries.remove(0);
            }
        }
    }
}
