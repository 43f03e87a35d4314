/*
 * Tests the restored-files screen, RestoredActivity with the four tabs of RestoredTabsFragment,
 * using helpers from RestoredActivityTest. Each test writes files into App.restoredDir and only
 * then builds the activity, so the first scan lists them. It then drives the first tab's
 * RestoredFragment by clicking cards and running action-mode menu items. Prefs are saved in setUp
 * and handed back in tearDown.
 */
package app.archived.results;

import static com.landario.recoverbin.subs.ui.activities.RestoredActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import app.recover.item.FileRecord;
import app.recover.item.HeaderItem;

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
public class RestoredFragmentTest {
    /**
     * What keepPrefs returned in setUp, passed to restorePrefs after each test.
     */
    private Map<String, ?> kept;
    private final long now = System.currentTimeMillis();
    private RestoredActivity activity;

    @Before
    public void setUp() {
        kept = keepPrefs();
        storage("restored-files");
    }

    @After
    public void tearDown() {
        restorePrefs(kept);
    }

    /**
     * Writes a file into App.restoredDir and sets its time, which decides its order and its date
     * header.
     */
    private static File restored(String name, long modified) throws Exception {
        File f = write(new File(App.restoredDir, name));
        f.setLastModified(modified);
        return f;
    }

    /**
     * Idling the main looper after setup lets the tabs fill; tab 0 is the images list.
     */
    private RestoredFragment openImages() {
        activity = Robolectric.buildActivity(RestoredActivity.class).setup().get();
        idle(0);
        return RestoredTabsFragment.tabFragments[0];
    }

    /**
     * Rows include date headers, so position 0 is a header and files start at 1.
     */
    private static void card(RestoredFragment f, int position, boolean longClick) {
        android.view.View card = f.recyclerView.getChildAt(position).findViewById(R.id.cardView);
        if (longClick) card.performLongClick(); else card.performClick();
    }

    @Test
    public void listsRestoredFilesByTypeNewestFirstUnderDateHeaders() throws Exception {
        // Five days older than the rest, so the images tab gets a second date header.
        restored("old.png", now - 5 * 86400000L);
        // Each of the three other tabs counts only one file, so only one of notes.pdf and
        // readme.txt is listed.
        for (String name : new String[]{"new.jpg", "clip.mp4", "song.mp3", "notes.pdf", "readme.txt"}) restored(name, now);
        List<?> rows = openImages().adapter.items;
        // Rows are header, new.jpg, header, old.png: newest first, with each file under its own
        // date.
        assertTrue(((FileRecord) rows.get(1)).path.endsWith("new.jpg"));
        assertTrue(((FileRecord) rows.get(3)).path.endsWith("old.png"));
        // A header's title is the label of the file below it.
        assertEquals(((FileRecord) rows.get(3)).label, ((HeaderItem) rows.get(2)).title);
        RestoredTabsFragment parent = (RestoredTabsFragment) activity.filesFragment;
        for (int i = 0; i < 4; i++) {
            TextView count = parent.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
            assertEquals(i == 0 ? "2" : "1", count.getText().toString());
            // Images: 2 files plus 2 headers give 4 rows; the other tabs: 1 file plus 1 header
            // give 2.
            assertEquals(i == 0 ? 4 : 2, RestoredTabsFragment.tabFragments[i].adapter.getItemCount());
        }
    }

    @Test
    public void selectionSharesBothThenDeletesFileAndThumbnail() throws Exception {
        File first = restored("a.png", now);
        File second = restored("b.png", now - 1000);
        RestoredFragment images = openImages();
        // The long click starts action mode on a.png; the plain click on b.png then adds it, so
        // the title counts 2.
        card(images, 1, true);
        card(images, 2, false);
        assertEquals("2", images.actionMode.getTitle().toString());
        images.actionMode.getMenu().performIdentifierAction(R.id.menu_share_multiple, 0);
        // Sharing sends both files in one ACTION_SEND_MULTIPLE and ends action mode.
        assertEquals(2, shared(activity, Intent.ACTION_SEND_MULTIPLE).size());
        assertNull(images.actionMode);

        // A thumbnail with the same name as the file; deleting the file must remove it as well.
        File thumb = write(new File(App.thumbnailDir, first.getName()));
        card(images, 1, true);
        images.actionMode.getMenu().performIdentifierAction(R.id.menu_delte, 0);
        // Deletion waits for the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(first.exists() || thumb.exists());
        assertTrue(second.exists());
        // A header and b.png remain, and the tab count drops from 2 to 1.
        assertEquals(2, images.adapter.getItemCount());
        assertEquals(1, RestoredTabsFragment.tabCounts[0]);
    }

    @Test
    public void selectAllNeedsProAndSharesOnlyFiles() throws Exception {
        restored("a.png", now);
        restored("b.png", now - 3 * 86400000L);
        RestoredFragment images = openImages();
        card(images, 1, true);
        // Without pro, select all ends action mode and opens PremiumActivityMulti instead.
        images.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        assertNull(images.actionMode);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivityMulti.class.getName(), premium.getComponent().getClassName());

        ((App) activity.getApplication()).getPrefsHelper().setProUnlocked(true);
        card(images, 1, true);
        images.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
        // The files are 3 days apart, so select all counts 2 files plus 2 headers, which gives 4;
        // sharing still sends only the 2 files.
        assertEquals("4", images.actionMode.getTitle().toString());
        images.actionMode.getMenu().performIdentifierAction(R.id.menu_share_multiple, 0);
        assertEquals(2, shared(activity, Intent.ACTION_SEND_MULTIPLE).size());
    }
}
