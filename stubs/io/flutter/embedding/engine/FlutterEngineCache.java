// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngineCache (the Flutter embedding is not served
// here): the process-wide map of engines by id that FlutterActivity.withCachedEngine looks in.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static final FlutterEngineCache instance = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return instance;
    }

    public synchronized FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public synchronized void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    /** For a caller starting afresh (tests): forgets every engine. */
    public synchronized void clear() {
        engines.clear();
    }
}
