// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (the Flutter embedding and its Dart VM
// are not served here). It is the engine's BinaryMessenger and the Dart end of every channel: it keeps, per
// channel, the calls the app sent, and a caller (a test) plays Dart with sendToApp, which runs the handler the
// app set on that channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** Which Dart code to run; there is none here. */
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    private final Map<String, List<MethodCall>> received = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** There is no Dart VM to start: the caller plays the Dart side. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
    }

    @Override
    public synchronized void send(String channel, MethodCall call) {
        received.computeIfAbsent(channel, c -> new ArrayList<>()).add(call);
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    // ---- the Dart end, for a caller playing the Flutter app ----

    /** The arguments of the latest call of that method the app sent on a channel, or null if none. */
    public synchronized Object lastArgumentsOf(String channel, String method) {
        Object last = null;
        for (MethodCall call : received.getOrDefault(channel, new ArrayList<>())) {
            if (call.method.equals(method)) last = call.arguments;
        }
        return last;
    }

    /** Dart calls the app: runs the handler the app set on the channel. */
    public void sendToApp(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = appHandlers.get(channel);
        }
        // Throws here; in Flutter, Dart gets MissingPluginException instead.
        if (handler == null) throw new IllegalStateException("the app set no handler on " + channel);
        // Runs on the caller's thread; Flutter calls handlers on the main thread.
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
        });
    }
}
