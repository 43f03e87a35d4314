/*
 * Robolectric tests that drive ArchiveListFragment through the ArchiveRun rule. Each test launches
 * the screen, long-presses a tile to open the selection mode and calls the mode callback with a
 * menu item. Delete and restore show a dialog that confirm() accepts. The tests then check tab
 * counts, files on disk, toasts and started intents.
 */
package app.archived.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArchiveListFragmentTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own
     * ArchiveRun.
     */
    @Rule
    public final ArchiveRun run = new ArchiveRun();

    /** Long-presses a tile to select it, then picks an item of the selection menu. */
    ArchiveListFragment pick(int tab, int position, int menuItem) {
        // Reads the static tab array, so it works only after run.launch() has built the tabs.
        ArchiveListFragment list = ArchivedFragment.tabFragments[tab];
        run.tile(tab, position).performLongClick();
        // Calls the callback directly with the live mode and the item from its menu, instead of
        // tapping the toolbar.
        list.actionModeCallback.onActionItemClicked(list.actionMode, list.actionMode.getMenu().findItem(menuItem));
        return list;
    }

    static void confirm() {
        // Only the most recent dialog is clicked, so this assumes the picked action opened exactly
        // one dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ArchiveRun.idle(0);
    }

    @Test
    public void hidingSelectedVideoKeepsFileAndRescanLeavesItOut() throws Exception {
        run.launch();
        pick(1, 1, R.id.menu_delte);
        confirm();
        assertEquals("0", run.count(1));
        // Deleting the single video only hides it: c.mp4 stays on disk, the video tab stays at 0
        // after a rescan and the image tab keeps 2.
        assertTrue(new File(run.dir, "c.mp4").exists());
        run.rescan();
        assertEquals("0", run.count(1));
        assertEquals("2", run.count(0));
    }

    @Test
    public void restoreAndSelectAllWithoutProOpenPaywall() throws Exception {
        run.launch();
        for (int item : new int[]{R.id.menu_restore, R.id.menu_select_all}) {
            ArchiveListFragment list = pick(0, 1, item);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent its own action started.
            Intent next = shadowOf(run.main.get()).getNextStartedActivity();
            assertEquals(PremiumActivityMulti.class.getName(), next.getComponent().getClassName());
            assertNull(list.actionMode);
        }
        // Neither action copied a.jpg, since both were turned away without pro.
        assertFalse(new File(ArchiveRun.restored(), "a.jpg").exists());
    }

    @Test
    public void restoreOfAFileGoneFromStorageSaysSoAndKeepsItsTile() throws Exception {
        ArchiveRun.prefs().setProUnlocked(true);
        run.launch();
        // Deleting a.jpg after launch leaves its tile in place, so the restore fails with the
        // toast and tab 0 still shows 2.
        new File(run.dir, "a.jpg").delete();
        pick(0, 1, R.id.menu_restore);
        confirm();
        assertEquals(run.archive.getString(R.string.restore_files_failed_message), ShadowToast.getTextOfLatestToast());
        assertEquals("2", run.count(0));
    }

    @Test
    public void proRestoresSelectedAndSharesAllSelectedFiles() throws Exception {
        ArchiveRun.prefs().setProUnlocked(true);
        run.launch();
        pick(0, 1, R.id.menu_restore);
        confirm();
        assertTrue(new File(ArchiveRun.restored(), "a.jpg").exists());
        assertEquals("1", run.count(0));

        // select all marks the header rows too; share sends only the files
        ArchiveListFragment list = pick(0, 2, R.id.menu_select_all);
        assertEquals(list.adapter.getItemCount(), list.adapter.getSelectedPositions().size());
        list.actionModeCallback.onActionItemClicked(list.actionMode, list.actionMode.getMenu().findItem(R.id.menu_share_multiple));
        // The started activity wraps the send intent in EXTRA_INTENT. It holds one stream, b.png,
        // because a.jpg was restored and left the tab.
        Intent send = shadowOf(run.main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).getPath().endsWith("b.png"));
    }
}
