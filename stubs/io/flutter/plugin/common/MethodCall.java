// Stand-in for Flutter's io.flutter.plugin.common.MethodCall (the Flutter embedding is not served here): a call
// on a method channel, by name with its arguments.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
