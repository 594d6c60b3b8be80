// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter embedding is not served here).
// The real messenger carries encoded bytes between the app and Dart; with no Dart VM here it carries the
// method calls themselves. DartExecutor is the one implementation, and plays the Dart end.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** App to Dart: a call on the named channel. */
    void send(String channel, MethodCall call);

    /** Sets the app's handler for calls that Dart makes on the named channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
