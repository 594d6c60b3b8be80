// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (the Flutter embedding is not served here): a
// named channel on a BinaryMessenger, for calls from the app to Dart and a handler for calls from Dart.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to a call from Dart; the app's handler gives none. */
    public interface Result {
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }
}
