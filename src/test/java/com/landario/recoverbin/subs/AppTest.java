/*
 * Checks App.onCreate against emptied storage, a deleted thumbnail folder and cleared Prefs. The
 * first test expects the two RecoverBin folders and the thumbnail folder to be created, and their
 * paths saved through the prefs helper and Prefs. It also expects the static App fields to be set
 * and a new default crash handler to be installed. The second test expects that handler to pass a
 * crash on to whichever handler was default before onCreate ran.
 */
package com.landario.recoverbin.subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import app.prefs.Prefs;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void processStartCreatesTheFoldersAndSavesTheirPaths() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        File storage = TestApp.STORAGE;
        // The folders are emptied and deleted first, so the isDirectory checks below can only pass
        // if onCreate made them.
        FileUtils.cleanDirectory(storage);
        File thumbs = new File(app.getFilesDir(), ".com.landario.recoverbin.subs.thumbnail");
        FileUtils.deleteDirectory(thumbs);
        // commit writes synchronously, so the store is already empty when onCreate runs.
        Prefs.prefs.edit().clear().commit();
        // The current default handler is kept so the finally block can put it back, and so the
        // assertNotSame below can prove onCreate replaced it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            app.onCreate();

            File bin = new File(storage, "RecoverBin/RestoredFiles (Bin)");
            File restored = new File(storage, "RecoverBin/RestoredFiles");
            assertTrue(bin.isDirectory() && restored.isDirectory() && thumbs.isDirectory());
            assertEquals(bin.getPath(), app.getPrefsHelper().getBinRestorePath());
            assertEquals(restored.getPath(), app.getPrefsHelper().getRestorePath());
            // The thumbnail path is not exposed by the prefs helper, so it is read straight from
            // Prefs under the key "gdctdty77j".
            assertEquals(thumbs.getPath(), Prefs.prefs.getString("gdctdty77j", ""));
            assertEquals(bin, App.binRestoredDir);
            assertEquals(restored, App.restoredDir);
            assertEquals(thumbs, App.thumbnailDir);
            assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            // Putting the handler back and clearing Prefs again keeps this run's handler and saved
            // paths out of later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
            Prefs.prefs.edit().clear().commit();
        }
    }

    @Test
    public void crashHandlerHandsTheCrashOnToTheOneBefore() {
        // TestApp puts the default handler back after the test.
        List<Throwable> crashes = new ArrayList<>();
        // This handler is installed before onCreate, so the handler onCreate installs finds this
        // recording lambda as the one to pass crashes to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> crashes.add(throwable));
        RuntimeEnvironment.getApplication().onCreate();
        RuntimeException crash = new RuntimeException("crash");
        // The handler is called directly instead of throwing, so the test thread keeps running,
        // and the list must then hold exactly this one throwable.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), crashes);
    }
}
