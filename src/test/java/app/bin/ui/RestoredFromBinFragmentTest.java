/*
 * Tests the list of files restored from the bin inside RestoredActivity. setUp saves the current
 * prefs, writes two files in test storage using helpers from RestoredActivityTest, backdates the
 * first by three days and records both paths in the restored-path list; tearDown writes the saved
 * prefs back. open builds the activity, selects its home tab and idles; the cards are then driven
 * by clicks, long clicks and action mode menu ids.
 */
package app.bin.ui;

import static com.landario.recoverbin.subs.ui.activities.RestoredActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import app.prefs.Prefs;
import app.recover.item.ListHolder;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;
import com.landario.recoverbin.subs.ui.activities.RestoredActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RestoredFromBinFragmentTest {
    /**
     * Snapshot of the prefs taken in setUp and written back in tearDown, because these tests
     * change the shared store.
     */
    private Map<String, ?> kept;
    private Prefs prefs;
    private File older, newer;
    private RestoredActivity activity;
    private RestoredFromBinFragment fragment;

    @Before
    public void setUp() throws Exception {
        kept = keepPrefs();
        File root = storage("restored-bin");
        // two bin restores, recorded as FileItem.restoreFile records them
        prefs = Prefs.instance;
        older = write(new File(root, "DCIM/alpha.jpg"));
        // Backdated by three days (3 × 86,400,000 ms), so the two files have different
        // modification times.
        older.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        newer = write(new File(root, "Pictures/zeta.jpg"));
        // The older path is recorded first, and the list keeps insertion order.
        prefs.addBinRestoredPath(older.getPath());
        prefs.addBinRestoredPath(newer.getPath());
    }

    @After
    public void tearDown() {
        restorePrefs(kept);
    }

    private void open() {
        activity = Robolectric.buildActivity(RestoredActivity.class).setup().get();
        activity.navView.setSelectedItemId(R.id.navigation_home);
        idle(0);
        fragment = (RestoredFromBinFragment) activity.fromBinFragment;
    }

    private void card(int position, boolean longClick) {
        // getChildAt counts laid-out children, which matches adapter positions only while the list
        // is scrolled to the top.
        android.view.View card = fragment.recyclerView.getChildAt(position).findViewById(R.id.cardView);
        // A long click starts or extends the selection; a plain click while selecting toggles the
        // card.
        if (longClick) card.performLongClick(); else card.performClick();
    }

    private void action(int id) {
        fragment.actionMode.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void selectionSharesBothThenDeletesFileThumbnailAndEntry() throws Exception {
        open();
        card(0, true);
        card(1, false);
        assertEquals("2", fragment.actionMode.getTitle().toString());
        action(R.id.menu_share_multiple);
        assertEquals(2, shared(activity, Intent.ACTION_SEND_MULTIPLE).size());
        assertNull(fragment.actionMode);

        // the first row is the older file (restore order)
        File thumb = write(new File(App.thumbnailDir, older.getName()));
        card(0, true);
        action(R.id.menu_delte);
        // Confirms the delete dialog, then idles so the removal finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Both the file and its thumbnail are gone, while the newer file stays.
        assertFalse(older.exists() || thumb.exists());
        assertTrue(newer.exists());
        // The deleted path leaves the restored list, and the adapter drops to one row.
        assertEquals(1, prefs.getBinRestoredPaths().size());
        assertEquals(1, fragment.adapter.getItemCount());

        // the remaining row still shares its own file
        card(0, true);
        action(R.id.menu_share_multiple);
        List<Uri> uris = shared(activity, Intent.ACTION_SEND_MULTIPLE);
        // The remaining row now holds the newer file, so sharing it sends that file and not the
        // deleted one.
        assertTrue(uris.get(0).getPath().endsWith(newer.getName()));
    }

    @Test
    public void selectAllNeedsPro() {
        open();
        card(0, true);
        action(R.id.menu_select_all);
        // Without pro, select all ends the action mode and opens the multi paywall with
        // from_activity 2.
        assertNull(fragment.actionMode);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivityMulti.class.getName(), premium.getComponent().getClassName());
        assertEquals(2, premium.getIntExtra("from_activity", 0));

        prefs.setProUnlocked(true);
        card(0, true);
        action(R.id.menu_select_all);
        // With pro unlocked, select all selects both rows.
        assertEquals("2", fragment.actionMode.getTitle().toString());
    }

    @Test
    public void sortsByTheRestoredSortModeAndHighlightsFolders() {
        // the bin's own sort mode (date) must not drive this list
        prefs.setBinSortMode(0);
        // Restored mode 2 sorts by name, so alpha, the older file, comes first and its header is
        // the letter A.
        prefs.setRestoredSortMode(2);
        RestoredFromBinFragment.sortPending = true;
        open();
        assertEquals(older.getPath(), fragment.adapter.items.get(0).absolutePath);
        ListHolder first = (ListHolder) fragment.recyclerView.getChildViewHolder(fragment.recyclerView.getChildAt(0));
        assertEquals("A", first.text.getText().toString());

        // Sorting by folder puts DCIM before Pictures, so alpha stays first.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_sort_folder));
        idle(0);
        assertEquals(older.getPath(), fragment.adapter.items.get(0).absolutePath);
        // bound into a holder not yet measured: the legacy typeface shadow cannot measure the light font
        first = fragment.adapter.onCreateViewHolder(fragment.recyclerView, 0);
        fragment.adapter.onBindViewHolder(first, 0);
        CharSequence label = first.text.getText();
        assertTrue(label.toString().startsWith("DCIM    ("));
        assertTrue(label instanceof Spanned);
        // The first RelativeSizeSpan starts at index 4, right after DCIM, so it covers the spaces
        // and the bracketed path but not the folder name.
        RelativeSizeSpan[] spans = ((Spanned) label).getSpans(0, label.length(), RelativeSizeSpan.class);
        assertEquals("DCIM".length(), ((Spanned) label).getSpanStart(spans[0]));
    }
}
