// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (the Flutter embedding and its Dart VM
// are not served here). It is the engine's BinaryMessenger and the Dart end of every channel: it keeps, per
// channel, the calls the app sent, and a caller (a test) plays Dart with sendToApp, which runs the handler the
// app set on that channel.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    private final Map<String, List<MethodCall>> received = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private DartEntrypoint entrypoint;

    public DartExecutor() {
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
            return;
        }
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Override
    public synchronized void send(String channel, MethodCall call, MethodChannel.Result callback) {
        List<MethodCall> calls = received.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            received.put(channel, calls);
        }
        calls.add(call);
        // The Dart side here takes every call and answers nothing back.
        if (callback != null) callback.success(null);
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            appHandlers.remove(channel);
        } else {
            appHandlers.put(channel, handler);
        }
    }

    // ---- the Dart end, for a caller playing the Flutter app ----

    /** The calls the app has sent on a channel, oldest first. */
    public synchronized List<MethodCall> getReceivedCalls(String channel) {
        List<MethodCall> calls = received.get(channel);
        return calls == null ? Collections.<MethodCall>emptyList() : new ArrayList<>(calls);
    }

    /** The arguments of the latest call of that method the app sent on a channel, or null if none. */
    public synchronized Object lastArgumentsOf(String channel, String method) {
        List<MethodCall> calls = getReceivedCalls(channel);
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) return calls.get(i).arguments;
        }
        return null;
    }

    /**
     * Dart calls the app: runs the handler the app set on the channel with a MethodCall(method, arguments).
     * Returns what the handler passed to result.success (null if it did not answer). An error answer is thrown
     * as IllegalStateException, and a channel with no handler, as on a device, fails as not implemented.
     */
    public Object sendToApp(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = appHandlers.get(channel);
        }
        if (handler == null) {
            throw new IllegalStateException("No implementation found for method " + method + " on channel " + channel);
        }
        final Object[] answer = new Object[1];
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                throw new IllegalStateException(errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                throw new IllegalStateException("Not implemented: " + method + " on channel " + channel);
            }
        });
        return answer[0];
    }
}
