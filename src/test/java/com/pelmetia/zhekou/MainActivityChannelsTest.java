/*
 * Launches MainActivity under Robolectric and drives its channels through the engine's
 * BinaryMessenger.send, which plays the Dart side and records the reply in a RecordingResult. It
 * also reads ShadowLog to tell which path the provider took on a relaunch, and it sets the
 * provider's private creating flag by reflection to force the fallback engine. The @Before step
 * clears the provider and the cache, so each test launches against an empty cache.
 */
package com.pelmetia.zhekou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Relaunch, the two platform channels and the engine fallback, each from a launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelsTest {
    private static final String ENGINE_ID = "my_engine_id";

    @Before
    public void startWithoutEngine() {
        // Engines are static and outlive a test; each test starts with none.
        FlutterEngineProvider.destroyEngine();
        FlutterEngineCache.getInstance().remove(ENGINE_ID);
    }

    private static MainActivity launch() {
        // setup runs create, start and resume, so the engine is built and configured before get
        // returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean send(FlutterEngine engine, String channel, String method, RecordingResult result) {
        // send gives false when no handler is set for the channel, so asserting true proves the
        // channel was registered.
        return engine.getDartExecutor().getBinaryMessenger().send(channel, new MethodCall(method), result);
    }

    @Test
    public void relaunchReusesCachedEngineWithoutStartingDartAgain() {
        FlutterEngine engine = launch().getFlutterEngine();
        // Clearing the log keeps only the second launch's messages for the checks below.
        ShadowLog.clear();

        MainActivity second = launch();

        assertSame(engine, second.getFlutterEngine());
        assertSame(engine, FlutterEngineCache.getInstance().get(ENGINE_ID));
        assertTrue(engine.getDartExecutor().isExecutingDart());
        boolean alreadyRunning = false;
        // The provider must not log the start of Dart execution again and must log that Dart is
        // already running, which shows that the second launch took the cached-engine path.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlutterEngineProvider")) {
            assertFalse(item.msg, item.msg.startsWith("启动Dart执行器"));
            alreadyRunning |= item.msg.equals("Dart执行器已运行");
        }
        assertTrue(alreadyRunning);
    }

    @Test
    public void privacyChannelAnswersOtherMethodsNotImplementedAndExitsOnDenial() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        FlutterEngine engine = activity.getFlutterEngine();
        RecordingResult other = new RecordingResult();

        // exitApp is not a method the privacy handler accepts, so it must answer notImplemented
        // and leave the activity and the engine untouched.
        assertTrue(send(engine, "com.pelmetia.zhekou/privacy", "exitApp", other));

        assertEquals("notImplemented", other.answer);
        assertSame(engine, FlutterEngineCache.getInstance().get(ENGINE_ID));
        assertTrue(engine.getDartExecutor().isExecutingDart());
        assertFalse(activity.isFinishing());

        RecordingResult denied = new RecordingResult();

        assertTrue(send(engine, "com.pelmetia.zhekou/privacy", "exitAppOnPrivacyDenied", denied));

        assertEquals("success", denied.answer);
        assertEquals(true, denied.value);
        assertTrue(activity.isFinishing());
        // The engine outlives the reply while the activity still holds it, and goes with the activity.
        assertTrue(engine.getDartExecutor().isExecutingDart());

        // Only destroying the activity releases the engine, so the cache entry and Dart execution
        // end in this step.
        controller.pause().stop().destroy();

        assertNull(FlutterEngineCache.getInstance().get(ENGINE_ID));
        assertFalse(engine.getDartExecutor().isExecutingDart());
    }

    @Test
    public void batteryChannelIsRegisteredAndGivesNoAnswer() {
        RecordingResult result = new RecordingResult();

        assertTrue(send(launch().getFlutterEngine(), "samples.flutter.dev/battery", "getBatteryLevel", result));

        // A null answer means the handler called none of success, error or notImplemented for this
        // method.
        assertNull(result.answer);
    }

    @Test
    public void engineFallbackUsesFlutterActivityOwnEngine() throws Exception {
        // While the provider is marked as creating, getFlutterEngine gives null.
        Field creating = FlutterEngineProvider.class.getDeclaredField("sIsCreating");
        // The finally block resets the flag even if launch throws, so later tests see a provider
        // that is not marked as creating.
        creating.setAccessible(true);
        creating.set(null, true);
        MainActivity activity;
        try {
            activity = launch();
        } finally {
            creating.set(null, false);
        }

        FlutterEngine engine = activity.getFlutterEngine();
        assertNotNull(engine);
        // The empty cache shows that the engine came from FlutterActivity itself rather than from
        // the provider, yet the channels are still registered on it.
        assertNull(FlutterEngineCache.getInstance().get(ENGINE_ID));
        assertTrue(send(engine, "samples.flutter.dev/battery", "getBatteryLevel", new RecordingResult()));
    }
}
