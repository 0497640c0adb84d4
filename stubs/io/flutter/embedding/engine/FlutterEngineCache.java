// Stand-in for the Flutter embedding's process-wide engine cache, keyed by id.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps engines in one process-wide map by id, with synchronized access; an id never stored, or
 * removed, gives null from get.
 */
public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public synchronized FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public synchronized void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    public synchronized void remove(String engineId) {
        engines.remove(engineId);
    }
}
