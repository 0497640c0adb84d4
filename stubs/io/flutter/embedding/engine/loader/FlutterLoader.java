// Stand-in for the Flutter engine's loader (no native library here). Its two private fields hold
// the directories the loader uses, relative to the app's data directory until
// startInitialization resolves them; ensureInitializationComplete then creates them.
package io.flutter.embedding.engine.loader;

import android.content.Context;

import java.io.File;

public class FlutterLoader {
    private static final class ApplicationInfo {
        File flutterDataDir = new File("app_flutter");
        File codeCacheDir = new File("code_cache");
    }

    private static final class Settings {
        File engineCacheDir = new File("engine_cache");
        File isolateSnapshotDir = new File("isolate_snapshot");
    }

    private final ApplicationInfo flutterApplicationInfo = new ApplicationInfo();
    private final Settings settings = new Settings();
    private boolean initializationStarted;

    /**
     * Unlike Flutter's loader, this stub neither requires the main thread nor returns early on a
     * second call; it only resolves the four directories against the data directory.
     */
    public void startInitialization(Context applicationContext) {
        File dataDir = applicationContext.getDataDir();
        flutterApplicationInfo.flutterDataDir = resolve(dataDir, flutterApplicationInfo.flutterDataDir);
        flutterApplicationInfo.codeCacheDir = resolve(dataDir, flutterApplicationInfo.codeCacheDir);
        settings.engineCacheDir = resolve(dataDir, settings.engineCacheDir);
        settings.isolateSnapshotDir = resolve(dataDir, settings.isolateSnapshotDir);
        initializationStarted = true;
    }

    /**
     * args is ignored here, and no native library is loaded as in Flutter's loader; this stub only
     * creates the four directories.
     */
    public void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (!initializationStarted) {
            throw new IllegalStateException("startInitialization has not run");
        }
        for (File dir : new File[] {flutterApplicationInfo.flutterDataDir, flutterApplicationInfo.codeCacheDir,
                settings.engineCacheDir, settings.isolateSnapshotDir}) {
            dir.mkdirs();
        }
    }

    private static File resolve(File dataDir, File dir) {
        return dir.isAbsolute() ? dir : new File(dataDir, dir.getPath());
    }
}
