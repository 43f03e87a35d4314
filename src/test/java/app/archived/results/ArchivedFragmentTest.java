/*
 * Drives the archive screen through the ArchiveRun rule, whose folder holds one jpg, png, mp4, mp3
 * and pdf file each. Every test reaches a filled archive in its own way (a normal launch, a
 * permission grant mid-scan, a pause before the scan, a recreated activity) and then checks the
 * same result with assertEachFileOnce. The last test reads the free-restore label from the same
 * launch.
 */
package app.archived.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import app.util.FileUtils;

import com.landario.recoverbin.subs.App;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchivedFragmentTest {
    @Rule
    public final ArchiveRun run = new ArchiveRun();

    /** Each file of ArchiveRun listed once: the tab counts, and the rows with their date headers. */
    void assertEachFileOnce() {
        // Tab 0 holds a.jpg and b.png; each of the other three tabs holds one seeded file.
        String[] counts = {"2", "1", "1", "1"};
        // files plus one date header each; the images fall under two dates
        int[] rows = {4, 2, 2, 2};
        // Images give 2 files plus 2 headers, so 4 rows; every other tab has 1 file plus 1 header,
        // so 2 rows.
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], run.count(i));
            assertEquals(rows[i], ArchivedFragment.tabFragments[i].adapter.getItemCount());
        }
    }

    @Test
    public void scanFillsTabsByTypeWithCountsAndRescanKeepsThem() throws Exception {
        run.launch();
        assertEachFileOnce();
        for (int i = 0; i < 4; i++) {
            // Row 0 is a date header, so row 1 is the first file tile; every seeded file has 3
            // bytes.
            assertEquals(FileUtils.formatFileSize(3), ((TextView) run.tile(i, 1).findViewById(R.id.itemSize)).getText().toString());
        }
        assertFalse(run.main.get().isFinishing());
        // before() emptied the restored folder, so all 5 free restores remain.
        assertEquals(run.archive.getString(R.string.remaining_trial_restores, 5), run.archive.remainingText.getText().toString());

        // Checking the counts again after a rescan shows that a second scan replaces the rows and
        // does not append to them.
        run.rescan();
        assertEachFileOnce();
    }

    @Test
    public void grantDuringASlowScanListsEachFileOnce() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denying first makes the first setup scan run without storage access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        run.main = Robolectric.buildActivity(MainActivity.class).setup();
        run.archive = (ArchivedFragment) run.main.get().archiveFragment;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Request code 1 with two results of 0 (PERMISSION_GRANTED) is the user granting both
        // permissions.
        run.main.get().onRequestPermissionsResult(1, storage, new int[]{0, 0});
        // the grant's rescan starts a second loader while the first still waits for the scan
        run.serve(1500);
        assertEachFileOnce();
    }

    @Test
    public void pauseBeforeTheScanRunsStopsItAndResumeScansAgain() throws Exception {
        run.main = Robolectric.buildActivity(MainActivity.class).setup();
        run.archive = (ArchivedFragment) run.main.get().archiveFragment;
        List<Runnable> queued = new ArrayList<>();
        // The executor only collects the task's runnable, so its background work waits until the
        // test runs it on its own thread.
        run.archive.new ScanTask().executeOnExecutor(queued::add);
        run.main.pause();
        // the worker starts after the pause, while the service has not listed anything yet
        Thread worker = new Thread(queued.get(0));
        worker.start();
        worker.join(3000);
        // Whether the worker was still running after 3 seconds; only in that case is archiveLoaded
        // set true before the unbounded join, and assertFalse then reports it.
        boolean spinning = worker.isAlive();
        App.archiveLoaded = spinning;
        worker.join();
        assertFalse(spinning);
        run.main.resume();
        // The main looper runs 2 seconds after the resume before the service is built from the
        // intent it started.
        run.serve(2000);
        assertEachFileOnce();
    }

    @Test
    public void recreatedMainScreenKeepsOneArchiveWhoseTabsLoad() throws Exception {
        run.launch();
        // The old fragment reference belongs to the destroyed activity, so it is read again from
        // the new one.
        run.main.recreate();
        run.archive = (ArchivedFragment) run.main.get().archiveFragment;
        // Exactly one ArchivedFragment may be attached after recreation.
        assertEquals(1, run.main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ArchivedFragment).count());
        assertTrue(ArchivedFragment.tabFragments[3].isAdded());
        run.awaitScan();
        assertEachFileOnce();
    }

    @Test
    public void freeRestoresLeftClampAtZeroAndHideForPro() throws Exception {
        run.launch();
        // Seven restored files exceed the five free restores; the label shows 0, not 5 - 7 = -2.
        for (int i = 0; i < 7; i++) new File(ArchiveRun.restored(), i + ".jpg").createNewFile();
        // The pause and resume make the fragment read the restored folder and prefs again.
        run.main.pause().resume();
        assertEquals(run.archive.getString(R.string.remaining_trial_restores, 0), run.archive.remainingText.getText().toString());

        // With pro unlocked the label is hidden instead of counting restores.
        ArchiveRun.prefs().setProUnlocked(true);
        run.main.pause().resume();
        assertEquals(View.GONE, run.archive.remainingText.getVisibility());
    }
}
