/*
 * Checks that onTerminate tears the app down. After MainActivity is launched and a file is put
 * inside safe_flutter, onTerminate must delete all three safe directories with their contents,
 * drop the cached engine and stop Dart.
 */
package com.pelmetia.zhekou;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in a JVM of its own, so the app's once-only hooks run for this test's application. */
@RunWith(RobolectricTestRunner.class)
public class ZhekouApplicationTest {

    @Test
    public void terminateDeletesSafeDirectoriesAndDestroysEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        // The file makes safe_flutter non-empty, so only a recursive delete can remove it.
        assertTrue(new File(app.getCacheDir(), "safe_flutter/kept").createNewFile());

        app.onTerminate();

        for (String name : new String[] {"safe_flutter", "safe_engine", "safe_isolate"}) {
            assertFalse(name, new File(app.getCacheDir(), name).exists());
        }
        assertNull(FlutterEngineCache.getInstance().get("my_engine_id"));
        assertFalse(engine.getDartExecutor().isExecutingDart());
    }
}
