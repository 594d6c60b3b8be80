// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (the Flutter embedding and its native engine
// are not served here): an engine is its DartExecutor, which carries the method channels.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Ignores context; Flutter's starts a native engine.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
