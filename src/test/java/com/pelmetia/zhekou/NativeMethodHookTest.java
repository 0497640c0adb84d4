/*
 * Pins down NativeMethodHook's path rule and its guarded mkdir. isSafePath lets through any path
 * containing tmp or temp, in any letter case, before it refuses paths containing flutter, engine,
 * dart or isolate. safeMkdir makes only one missing level of an allowed path and refuses a null
 * file or a null context.
 */
package com.pelmetia.zhekou;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeMethodHookTest {

    @Test
    public void isSafePathAllowsTempFirstThenRefusesFlutterWords() {
        // This path holds flutter_engine after TMP and is still allowed, so the temp check wins
        // over the refused words.
        assertTrue(NativeMethodHook.isSafePath("/data/cache/TMP/flutter_engine"));
        assertTrue(NativeMethodHook.isSafePath("/data/Temp/isolate"));
        assertFalse(NativeMethodHook.isSafePath("/data/app_Flutter"));
        assertFalse(NativeMethodHook.isSafePath("/data/ENGINE"));
        assertFalse(NativeMethodHook.isSafePath("/data/dart"));
        assertFalse(NativeMethodHook.isSafePath("/data/isolate"));
        assertTrue(NativeMethodHook.isSafePath("/data/files/images"));
        assertFalse(NativeMethodHook.isSafePath(null));
    }

    @Test
    public void safeMkdirMakesOneLevelOfSafeDirectoriesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's own directories lie under /tmp, which isSafePath allows whatever follows;
        // the checkout's path must hold neither tmp nor temp.
        File base = new File("target/mkdir-check").getAbsoluteFile();
        // Deleting first means safeMkdir must make images again on every run; the delete's false
        // result for a missing directory is ignored.
        new File(base, "images").delete();
        base.mkdirs();

        assertTrue(NativeMethodHook.safeMkdir(new File(base, "images"), context));
        assertTrue(new File(base, "images").isDirectory());
        // a does not exist, so a/b needs two new levels and is refused.
        assertFalse(NativeMethodHook.safeMkdir(new File(base, "a/b"), context));
        assertFalse(NativeMethodHook.safeMkdir(new File(base, "app_flutter"), context));
        assertFalse(new File(base, "app_flutter").exists());
        assertFalse(NativeMethodHook.safeMkdir(null, context));
        assertFalse(NativeMethodHook.safeMkdir(new File(base, "docs"), null));
    }
}
