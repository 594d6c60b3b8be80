// Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates from the Dart
// app's plugin list (neither the Dart app nor the Flutter embedding is here). The live-map Dart app's plugins
// are not part of this build, so there is nothing to register on the engine.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
