/*
 * Runs ServiceRecover through a ServiceController on a fresh folder in external storage, then
 * checks what lands in App's static lists and in the service's data folder. setUp clears App's
 * static load flags, lists, streams and observers so no earlier state counts. It also recreates
 * the folder and grants storage permissions. startService returns only after the first scan and
 * both loads finish and an external observer exists. File events arrive on other threads, so
 * checks poll through waitFor, which also idles the main looper so posted work runs.
 */
package com.landario.recoverbin.subs.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.billing.AppUtils;
import app.prefs.Prefs;
import app.recover.item.FileItem;
import app.recover.item.RecoveredFile;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs the service on a folder under $EXTERNAL_STORAGE (target/storage, set by surefire). Robolectric's
 * FileObserver shadow delivers real file system events (java.nio WatchService) on its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecoverTest {
    private Application app;
    private Prefs prefs;
    private File folder;
    private ServiceController<ServiceRecover> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Prefs(app);
        // One chained assignment sets all four flags to false, so startService has to wait for
        // this service's own loads.
        App.binLoaded = App.archiveLoaded = App.binRescanAsked = App.archiveRescanAsked = false;
        App.fileItems = new ArrayList<>();
        App.binOriginalPaths = new ArrayList<>();
        App.openStreams = new HashMap<>();
        // The observers start null, so the assertNotNull in startService proves this service
        // created the external one.
        App.dataObserver = App.externalObserver = App.secondaryObserver = null;
        folder = new File(System.getenv("EXTERNAL_STORAGE"), "ServiceRecoverTest");
        deleteTree(folder);
        folder.mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // A test that destroyed the service itself sets controller to null, so the service is not
        // destroyed twice.
        if (controller != null) controller.destroy();
        deleteTree(folder);
    }

    @Test
    public void deletedFilesAreCaughtIntoTheBin() throws Exception {
        File mp3 = new File(folder, "song.mp3");
        // The mp3 exists before the service starts, unlike the jpg and mp4, which are written
        // after it is watching; all three must still be caught.
        Files.write(mp3.toPath(), mp3.getName().getBytes());
        ServiceRecover service = startService();
        File jpg = create("photo.jpg"), mp4 = create("clip.mp4");
        for (File file : new File[]{jpg, mp4, mp3}) {
            assertTrue(file.delete());
            // Each deletion must produce a FileItem whose path is the original file's, polled
            // because the events arrive on observer threads.
            waitFor(() -> item(file) != null);
        }
        for (File file : new File[]{jpg, mp4, mp3}) {
            FileItem item = item(file);
            File copy = new File(item.absolutePath);
            assertEquals(service.dataDir, copy.getParentFile());
            // The stored copy is named with digits and the item's extension: for photo.jpg the
            // pattern is \d+\.jpg, which "123.jpg" matches and "photo.jpg" does not.
            assertTrue(copy.getName(), copy.getName().matches("\\d+\\." + item.extension));
            assertEquals(file.getName(), item.fileName);
            // Each file holds its own name as content, so equal bytes show the copy came from that
            // file.
            assertArrayEquals(file.getName().getBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The notification under id 239 must carry the catching_file text.
        assertEquals(app.getString(R.string.catching_file), text(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(239)));
    }

    /** A .nomedia folder inside another: the archive lists each of their files once. */
    @Test
    public void nestedHiddenFoldersListEachFileOnce() throws Exception {
        // Two .nomedia folders, one inside the other, holding a.jpg and sub/b.jpg; b.jpg sits
        // under both.
        new File(folder, "hidden/sub").mkdirs();
        for (String name : new String[]{"hidden/.nomedia", "hidden/a.jpg", "hidden/sub/.nomedia", "hidden/sub/b.jpg"})
            Files.write(new File(folder, name).toPath(), name.getBytes());
        startService();
        int listed = 0;
        for (RecoveredFile file : App.folderItems)
            if (file.path.startsWith(folder.getPath())) listed++;
        assertEquals(2, listed);
    }

    @Test
    public void imagesSwitchOffLeavesDeletedImages() throws Exception {
        // With "uyfuy7787" off, create does not wait for the jpg to be held open.
        prefs.setBooleanFlag("uyfuy7787", false);
        startService();
        File jpg = create("photo.jpg"), mp4 = create("clip.mp4");
        // Right after it is written, the jpg must not be held open.
        assertFalse(App.openStreams.containsKey(jpg.getAbsolutePath()));
        assertTrue(jpg.delete());
        assertTrue(mp4.delete());
        // The jpg is deleted before the mp4, so once the mp4 is caught, the jpg's event has had at
        // least as long to be handled; a null item then means it was skipped.
        waitFor(() -> item(mp4) != null);
        assertNull(item(jpg));
    }

    @Test
    public void notificationRunsAndOpensSplash() throws Exception {
        ServiceRecover service = startService();
        // The foreground notification reads running, and tapping it opens SplashActivity with
        // FROM_SERVICE set to true.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.running), text(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("FROM_SERVICE", false));
    }

    @Test
    public void stoppedServiceCatchesNothing() throws Exception {
        ServiceRecover service = startService();
        prefs.setBinActivated(false);
        // With the flag off, updateRecoverService must ask to stop the service; the shadow only
        // records the stop, so the controller destroys the service by hand.
        AppUtils.updateRecoverService(app);
        assertEquals(ServiceRecover.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        controller = null;
        File mp4 = new File(folder, "clip.mp4");
        Files.write(mp4.toPath(), "clip".getBytes());
        // Fixed one-second sleeps are used instead of waitFor, because the expected outcome is
        // that nothing happens and there is no condition to poll for.
        Thread.sleep(1000);
        assertTrue(mp4.delete());
        Thread.sleep(1000);
        assertNull(item(mp4));
        // An empty data folder shows that no copy was made after the service was destroyed.
        assertEquals(0, service.dataDir.list().length);
    }

    @Test
    public void binOffServiceStopsItselfWithoutWatching() throws Exception {
        prefs.setBinActivated(false);
        // Flags 0 and start id 1 are passed to onStartCommand.
        controller = Robolectric.buildService(ServiceRecover.class).create().startCommand(0, 1);
        // The start command returns at once; the service stops itself five seconds later.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // waitFor's 15-second deadline covers the five-second delay before the service stops
        // itself.
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        // A null observer shows the bin-off start never began watching.
        assertNull(App.externalObserver);
    }

    private ServiceRecover startService() throws Exception {
        controller = Robolectric.buildService(ServiceRecover.class).create().startCommand(0, 1);
        ServiceRecover service = controller.get();
        // The service's scan must be over and both App lists loaded, or events from files created
        // next could race the start-up.
        waitFor(() -> !service.scanRunning && App.binLoaded && App.archiveLoaded);
        assertNotNull(App.externalObserver);
        return service;
    }

    /** Writes a file in the watched folder and waits until the service holds it open. */
    private File create(String name) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), name.getBytes());
        // A file is held open only while its type's flag is on: "uyfuy7787" for names ending .jpg,
        // "ddrrffe56" for all others. When the flag is off, there is nothing to wait for.
        if (prefs.getBooleanFlag(name.endsWith(".jpg") ? "uyfuy7787" : "ddrrffe56"))
            waitFor(() -> App.openStreams.containsKey(file.getAbsolutePath()));
        return file;
    }

    private static FileItem item(File original) {
        // Iterates over a copy, since service threads may add items while this loop runs.
        for (FileItem item : new ArrayList<>(App.fileItems))
            if (original.getAbsolutePath().equals(item.path)) return item;
        return null;
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 s, idling the looper and sleeping 20 ms each round, so at most about
        // 750 rounds run before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void deleteTree(File file) {
        File[] files = file.listFiles();
        // Children are deleted before their folder, since File.delete does not remove a folder
        // that still has entries; a path that does not exist gives null from listFiles and is
        // passed over.
        if (files != null) for (File f : files) deleteTree(f);
        file.delete();
    }
}
