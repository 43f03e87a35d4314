/*
 * Tests auto-clear through RecoverTaskThread. Each bin file is named by a timestamp a given number
 * of days back, has its details stored in prefs and is registered with ServiceRecover.addFile; the
 * thread is then started and joined. Files older than the period chosen by setAutoClearMode must
 * be deleted, dropped from App.fileItems and have their original path freed, while newer ones
 * stay. With no mode set nothing is removed, and the cases bracket modes 2 and 3 at 30 and 90
 * days.
 */
package app.recover.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bin.ui.BinFragment;
import app.prefs.Prefs;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.services.ServiceRecover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Auto-clear: bin files are named by the time they were caught, which dates them. */
@RunWith(RobolectricTestRunner.class)
public class RecoverTaskThreadTest {
    /**
     * Milliseconds in a day, a long so that daysAgo * DAY cannot overflow int for 100 days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Prefs prefs;
    private ServiceRecover service;
    private File bin;

    @Before
    public void setUp() {
        prefs = new Prefs(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(ServiceRecover.class).create().get();
        App.fileItems = new ArrayList<>();
        App.binOriginalPaths = new ArrayList<>();
        App.binLoaded = true;
        bin = new File("target/RecoverTaskThreadTest").getAbsoluteFile();
        deleteTree(bin);
        bin.mkdirs();
    }

    @After
    public void tearDown() {
        App.binLoaded = false;
        // Clearing sets BinFragment.reloadPending, so these static flags are put back for later
        // tests.
        BinFragment.reloadPending = BinFragment.sortPending = false;
        deleteTree(bin);
    }

    @Test
    public void sevenDayPeriodRemovesOlderBinFiles() throws Exception {
        prefs.setAutoClearMode(1);
        File old = caught(8, "/sdcard/old.jpg"), recent = caught(1, "/sdcard/new.jpg");
        clear();
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(1, App.fileItems.size());
        assertEquals(recent.getAbsolutePath(), App.fileItems.get(0).absolutePath);
        // Removing expired files must also ask the bin screen to reload.
        assertTrue(BinFragment.reloadPending);
    }

    @Test
    public void everyExpiredItemGoesAndItsPathIsFreed() throws Exception {
        prefs.setAutoClearMode(1);
        File[] old = {caught(10, "/sdcard/a.jpg"), caught(9, "/sdcard/b.jpg"), caught(8, "/sdcard/c.jpg")};
        caught(1, "/sdcard/d.jpg");
        clear();
        for (File file : old) assertFalse(file.getName(), file.exists());
        assertEquals(1, App.fileItems.size());
        // Because the path was freed, a new catch with the same original path is accepted, giving
        // two items.
        assertFalse(App.binOriginalPaths.contains("/sdcard/b.jpg"));
        caught(0, "/sdcard/b.jpg");
        assertEquals(2, App.fileItems.size());
    }

    @Test
    public void periodFollowsTheSetting() throws Exception {
        // No mode has been set yet, and the default counts as off, so even a 100-day-old file
        // survives.
        File old = caught(100, "/sdcard/a.jpg");
        clear();
        assertTrue("0 = off", old.exists());
        prefs.setAutoClearMode(2);
        // 29 and 31 days bracket a 30-day period for mode 2; 89 and 91 below bracket 90 days for
        // mode 3.
        File keptMonth = caught(29, "/sdcard/b.jpg"), goneMonth = caught(31, "/sdcard/c.jpg");
        clear();
        assertTrue(keptMonth.exists());
        assertFalse(goneMonth.exists());
        prefs.setAutoClearMode(3);
        File keptQuarter = caught(89, "/sdcard/d.jpg"), goneQuarter = caught(91, "/sdcard/e.jpg");
        clear();
        assertTrue(keptQuarter.exists());
        assertFalse(goneQuarter.exists());
    }

    private void clear() throws InterruptedException {
        Thread thread = new RecoverTaskThread(service);
        thread.start();
        thread.join();
    }

    /** A bin file as the observer leaves it (name, extension and original path recorded), handed to addFile. */
    private File caught(int daysAgo, String originalPath) throws IOException {
        // For daysAgo 8 the time is 691,200,000 ms before now, and that number becomes the file
        // name.
        long time = System.currentTimeMillis() - daysAgo * DAY;
        File file = new File(bin, time + ".jpg");
        assertTrue(file.createNewFile());
        Prefs.prefs.edit().putString("udyfur76vjhv" + time, new File(originalPath).getName())
                .putString("tfy7fjv9" + time, "jpg").putString("ess5lbhiook65" + time, originalPath).commit();
        service.addFile(file);
        return file;
    }

    /**
     * Children are deleted first because File.delete cannot remove a directory that still has
     * entries; for a missing path listFiles gives null and the final delete simply returns false.
     */
    static void deleteTree(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteTree(f);
        file.delete();
    }
}
