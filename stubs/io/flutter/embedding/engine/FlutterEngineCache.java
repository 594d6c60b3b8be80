// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngineCache (the Flutter embedding is not served
// here): the process-wide map of engines by id that FlutterActivity.withCachedEngine looks in.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static FlutterEngineCache instance;

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    FlutterEngineCache() {
    }

    public static synchronized FlutterEngineCache getInstance() {
        if (instance == null) instance = new FlutterEngineCache();
        return instance;
    }

    public synchronized FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public synchronized void put(String engineId, FlutterEngine engine) {
        if (engine != null) {
            engines.put(engineId, engine);
        } else {
            engines.remove(engineId);
        }
    }

    public synchronized void clear() {
        engines.clear();
    }
}
