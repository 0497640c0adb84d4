/*
 * Checks app start in two phases. The application must already have set three system properties
 * and created the three safe directories. Launching MainActivity must then recreate those
 * directories, cache the engine under my_engine_id, start Dart and register both channels. The
 * directories are deleted between the phases, so their return proves that the launch itself makes
 * them.
 */
package com.pelmetia.zhekou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the README's start command does: Robolectric creates ZhekouApplication from
 * the manifest, then MainActivity is launched. Runs in a JVM of its own, so the app's once-only
 * hooks run for this test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must match FileMethodInterceptor.SAFE_DIRS; the names are written out here, so renaming them
     * there makes this test fail.
     */
    private static final String[] SAFE_DIRS = {"safe_flutter", "safe_engine", "safe_isolate"};

    @Test
    public void launchRunsHooksCachesEngineAndRegistersChannels() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZhekouApplication);
        assertEquals("false", System.getProperty("flutter.disable.mkdir"));
        assertEquals("true", System.getProperty("flutter.io.safe_mode"));
        assertEquals("true", System.getProperty("flutter.allow_temp_files"));
        for (String name : SAFE_DIRS) {
            File dir = new File(app.getCacheDir(), name);
            // The delete below succeeds only on an empty directory, so it also checks that nothing
            // was written there yet.
            assertTrue(name, dir.isDirectory());
            // Removed here so that only the redirected loader's initialisation can make it again.
            assertTrue(dir.delete());
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (String name : SAFE_DIRS) {
            assertTrue(name, new File(app.getCacheDir(), name).isDirectory());
        }
        FlutterEngine engine = FlutterEngineCache.getInstance().get("my_engine_id");
        assertNotNull(engine);
        assertSame(engine, activity.getFlutterEngine());
        assertTrue(engine.getDartExecutor().isExecutingDart());
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        RecordingResult result = new RecordingResult();
        assertTrue(messenger.send("samples.flutter.dev/battery", new MethodCall("getBatteryLevel"), result));
        // An unknown method still gives true, since send reports only whether the channel has a
        // handler, not what the handler answered.
        assertTrue(messenger.send("com.pelmetia.zhekou/privacy", new MethodCall("unknown"), result));
        // Printed so that a run of this test shows in its output that the app started.
        System.out.println("App started: " + app.getClass().getName() + ", " + activity.getClass().getName()
                + " resumed with the engine cached under my_engine_id, Dart running, both channels registered");
    }
}
