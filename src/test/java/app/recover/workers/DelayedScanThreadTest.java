/*
 * Runs DelayedScanThread over a temporary bin folder whose path is stored in Prefs, and checks
 * App.fileItems for an entry per bin file, matched by the original path recorded for it. After the
 * first run, which is joined, a second file is added, App.binRescanAsked is set and the main
 * looper is advanced; waitFor then polls until the new entry shows, the earlier one is still there
 * and the flag is cleared.
 */
package app.recover.workers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.prefs.Prefs;
import app.recover.item.FileItem;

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

@RunWith(RobolectricTestRunner.class)
public class DelayedScanThreadTest {
    private File bin;

    @Before
    public void setUp() {
        App.fileItems = new ArrayList<>();
        App.binOriginalPaths = new ArrayList<>();
        // The App lists and flags are static, so they are reset to an unloaded bin before each
        // test.
        App.binLoaded = App.binRescanAsked = false;
        bin = new File("target/DelayedScanThreadTest").getAbsoluteFile();
        RecoverTaskThreadTest.deleteTree(bin);
        bin.mkdirs();
        // the bin folder as the observer records it
        Prefs.prefs.edit().putString("dtdtydf7jh", bin.getAbsolutePath()).commit();
    }

    @After
    public void tearDown() {
        App.binLoaded = App.binRescanAsked = false;
        RecoverTaskThreadTest.deleteTree(bin);
    }

    @Test
    public void loadsTheBinAndRescansOnRequest() throws Exception {
        ServiceRecover service = Robolectric.buildService(ServiceRecover.class).create().get();
        binFile(1000, "/sdcard/a.jpg");
        Thread scan = new DelayedScanThread(service);
        scan.start();
        scan.join();
        assertTrue(App.binLoaded && listed("/sdcard/a.jpg"));

        binFile(2000, "/sdcard/b.jpg");
        App.binRescanAsked = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> App.binLoaded && listed("/sdcard/b.jpg"));
        assertTrue(listed("/sdcard/a.jpg"));
        assertFalse(App.binRescanAsked);
    }

    /**
     * The file is named by the time, and the extension and original path are stored under keys
     * ending in that same time, which is what ties a listed item back to its file.
     */
    private void binFile(long time, String originalPath) throws Exception {
        assertTrue(new File(bin, time + ".jpg").createNewFile());
        Prefs.prefs.edit().putString("tfy7fjv9" + time, "jpg").putString("ess5lbhiook65" + time, originalPath).commit();
    }

    private static boolean listed(String originalPath) {
        // Copies App.fileItems before iterating, since the scan thread may replace or change it
        // while waitFor polls.
        for (FileItem item : new ArrayList<>(App.fileItems))
            if (originalPath.equals(item.path)) return true;
        return false;
    }

    /**
     * Polls every 20 ms for up to 15 seconds of wall-clock time and fails with "timed out" after
     * that; returns at once if the condition already holds.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
