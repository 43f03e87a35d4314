/*
 * Runs DelayedRecoverThread against a temporary tree set as the service's external storage. The
 * first pass is started and joined directly; it must set App.archiveLoaded and leave
 * App.folderItems holding only media files under a folder that contains .nomedia, including nested
 * ones. A second pass is requested through App.archiveRescanAsked and the main looper is advanced;
 * it runs off the test thread, so waitFor polls until the new file appears and the flag is
 * cleared.
 */
package app.recover.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.prefs.Prefs;
import app.recover.item.RecoveredFile;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.services.ServiceRecover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DelayedRecoverThreadTest {
    private File root;

    /**
     * These App fields are static, so each test starts from empty lists and cleared flags rather
     * than from whatever an earlier test left.
     */
    @Before
    public void setUp() {
        App.folderItems = new ArrayList<>();
        App.noMediaFolders = new ArrayList<>();
        App.archiveLoaded = App.archiveRescanAsked = false;
        root = new File("target/DelayedRecoverThreadTest").getAbsoluteFile();
        RecoverTaskThreadTest.deleteTree(root);
    }

    @After
    public void tearDown() {
        App.archiveLoaded = App.archiveRescanAsked = false;
        App.noMediaFolders = new ArrayList<>();
        RecoverTaskThreadTest.deleteTree(root);
    }

    @Test
    public void listsMediaOfNomediaFoldersAndRescansOnRequest() throws Exception {
        File removed = file("media/removed.jpg");
        file("media/.nomedia");
        file("media/notes.txt");
        file("plain/public.jpg");
        // The stored string is removed.jpg's absolute path followed by ']'; that file sits in the
        // .nomedia folder yet must be absent from the listing.
        Prefs.prefs.edit().putString("jjhhyutvhw2", removed.getAbsolutePath() + "]").commit();
        ServiceRecover service = Robolectric.buildService(ServiceRecover.class).create().get();
        service.externalStorage = root;
        // b.mp3 lies in a subfolder, so the scan must descend below the .nomedia folder; notes.txt
        // is skipped as non-media and plain/public.jpg because its folder has no .nomedia.
        File jpg = file("media/a.jpg"), mp3 = file("media/sub/b.mp3");
        Thread scan = new DelayedRecoverThread(service);
        scan.start();
        scan.join();
        assertTrue(App.archiveLoaded);
        assertEquals(paths(jpg, mp3), listed());

        File png = file("media/c.png");
        App.archiveRescanAsked = true;
        // Advancing the main looper clock by five seconds lets work posted with a delay run; the
        // rescan itself then finishes on another thread, hence the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        DelayedScanThreadTest.waitFor(() -> App.archiveLoaded && listed().contains(png.getAbsolutePath()));
        assertEquals(paths(jpg, mp3, png), listed());
        assertFalse(App.archiveRescanAsked);
    }

    private File file(String name) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    private static Set<String> paths(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) paths.add(file.getAbsolutePath());
        return paths;
    }

    private static Set<String> listed() {
        Set<String> paths = new HashSet<>();
        // Copies the list before iterating because the scan thread may still be changing
        // App.folderItems while waitFor polls.
        for (RecoveredFile item : new ArrayList<>(App.folderItems)) paths.add(item.path);
        return paths;
    }
}
