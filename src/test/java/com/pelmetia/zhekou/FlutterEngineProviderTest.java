/*
 * Checks FlutterEngineProvider's static engine. startDartExecution must refuse null, run the
 * entrypoint once and still report true when called again. destroyEngine must stop Dart, empty the
 * cache entry my_engine_id and make the next getFlutterEngine build a new engine. The @Before step
 * clears both the provider and the cache, because both are static and outlive each test.
 */
package com.pelmetia.zhekou;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterEngineProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startWithoutEngine() {
        FlutterEngineProvider.destroyEngine();
        FlutterEngineCache.getInstance().remove("my_engine_id");
    }

    @Test
    public void startDartExecutionRefusesNullAndRunsEntrypointOnce() {
        assertFalse(FlutterEngineProvider.startDartExecution(null));

        FlutterEngine engine = FlutterEngineProvider.getFlutterEngine(context);
        assertFalse(engine.getDartExecutor().isExecutingDart());
        assertTrue(FlutterEngineProvider.startDartExecution(engine));
        assertTrue(engine.getDartExecutor().isExecutingDart());
        // The stand-in executor throws when an entrypoint runs twice, which would give false.
        assertTrue(FlutterEngineProvider.startDartExecution(engine));
    }

    @Test
    public void destroyEngineClearsFieldAndCache() {
        FlutterEngine engine = FlutterEngineProvider.getFlutterEngine(context);
        // getFlutterEngine registers its engine in the process-wide cache under my_engine_id.
        assertSame(engine, FlutterEngineCache.getInstance().get("my_engine_id"));
        FlutterEngineProvider.startDartExecution(engine);

        FlutterEngineProvider.destroyEngine();

        assertNull(FlutterEngineCache.getInstance().get("my_engine_id"));
        assertFalse(engine.getDartExecutor().isExecutingDart());
        // A different engine here shows that destroyEngine also cleared the provider's own field,
        // not only the cache entry.
        assertNotSame(engine, FlutterEngineProvider.getFlutterEngine(context));
    }
}
