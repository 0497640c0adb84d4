// Stand-in for the Flutter engine's Dart executor (no Dart VM here): it records that an entrypoint
// runs and carries the engine's BinaryMessenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();
    private boolean executingDart;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (executingDart) {
            throw new IllegalStateException("Dart is already running");
        }
        executingDart = true;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    /** Called when the engine is destroyed. */
    public void stop() {
        executingDart = false;
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
