/*
 * Robolectric tests of RestoredActivity, which lists files restored from the archive in
 * RestoredTabsFragment's type tabs and files restored from the bin in RestoredFromBinFragment,
 * with the bottom navigation switching between them. The class also holds static helpers used by
 * the two detail-screen tests: a preference snapshot and restore, storage under target/, file
 * writing, looper idling and reading the shared streams. restoreBothAndOpen restores one file each
 * way through the app's own restore methods before setup(), so the screen's first load sees both.
 * setUp and tearDown keep App and BinFragment static flags and preferences.
 */
package com.landario.recoverbin.subs.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.archived.results.RestoredFragment;
import app.archived.results.RestoredTabsFragment;
import app.bin.ui.BinFragment;
import app.bin.ui.RestoredFromBinFragment;
import app.prefs.Prefs;
import app.recover.item.*;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RestoredActivityTest {
    private File root;
    /**
     * Copies of static flags taken before each test and put back after it.
     */
    private boolean binRescanAsked, binLoaded, binReload, binSort;
    private Map<String, ?> kept;

    /** Prefs.instance outlives each test's application, so tests keep and put back its values. */
    public static Map<String, ?> keepPrefs() {
        // A new HashMap holds the snapshot, so edits made during the test don't reach it.
        return new HashMap<>(Prefs.prefs.getAll());
    }

    public static void restorePrefs(Map<String, ?> kept) {
        // clear() first drops keys the test added; commit applies the clear before the puts.
        SharedPreferences.Editor editor = Prefs.prefs.edit().clear();
        for (Map.Entry<String, ?> e : kept.entrySet()) {
            Object v = e.getValue();
            // Each value goes back with the putter matching its boxed type: Boolean, Integer, Long
            // or String.
            if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof String) editor.putString(e.getKey(), (String) v);
        }
        editor.commit();
        // The chained assignment clears all three static reload and sort flags.
        RestoredFromBinFragment.reloadPending = RestoredFromBinFragment.sortPending = RestoredFragment.reloadPending = false;
    }

    /** Storage and the restored folder under target/; loads run at once, their results on the main looper. */
    public static File storage(String name) {
        // The folder is made absolute under target/ and deleted first, so each test starts from
        // empty storage.
        File root = new File("target/storage/" + name).getAbsoluteFile();
        FileEntry.deleteRecursive(root.getPath());
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        App.restoredDir = new File(root, "RecoverBin/RestoredFiles");
        App.restoredDir.mkdirs();
        // The folder path is also stored in preferences, so code that reads the folder from there
        // agrees with App.restoredDir.
        Prefs.prefs.edit().putString("ggffhhddrrte4", App.restoredDir.getPath()).commit();
        // Async tasks run inline; their results still arrive on the main looper, hence idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return root;
    }

    public static File write(File f) throws Exception {
        f.getParentFile().mkdirs();
        // The content is the name's bytes, so the size equals the name length: "clip.png" gives 8
        // bytes.
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(f.getName().getBytes()); }
        return f;
    }

    public static void idle(long ms) {
        // idleFor runs tasks due within ms; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The streams of the chooser's send intent that the activity started. */
    public static List<Uri> shared(Activity activity, String action) {
        // The started activity is a chooser whose EXTRA_INTENT is the real send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        // ACTION_SEND carries one stream, wrapped in a one-item list; other actions carry a list
        // of streams.
        return action.equals(Intent.ACTION_SEND) ? Collections.singletonList(send.getParcelableExtra(Intent.EXTRA_STREAM))
                : send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Before
    public void setUp() {
        binRescanAsked = App.binRescanAsked;
        binLoaded = App.binLoaded;
        binReload = BinFragment.reloadPending;
        binSort = BinFragment.sortPending;
        kept = keepPrefs();
        root = storage("restored-activity");
        // The bin-restored folder sits next to the archive-restored folder under the same root.
        App.binRestoredDir = new File(root, "RecoverBin/RestoredFiles (Bin)");
    }

    @After
    public void tearDown() {
        App.binRescanAsked = binRescanAsked;
        App.binLoaded = binLoaded;
        BinFragment.reloadPending = binReload;
        BinFragment.sortPending = binSort;
        restorePrefs(kept);
    }

    /** Restores one file from the bin and one from the archive, then opens the screen. */
    private RestoredActivity restoreBothAndOpen() throws Exception {
        ActivityController<RestoredActivity> controller = Robolectric.buildActivity(RestoredActivity.class);
        RestoredActivity activity = controller.get();
        // controller.get() gives the instance before setup(), so the restores below run before the
        // screen loads.
        Prefs prefs = ((App) activity.getApplicationContext()).getPrefsHelper();
        // the bin copy as the file observer records it
        long stamp = 1700000000000L;
        File binCopy = write(new File(App.binRestoredDir, Long.toString(stamp)));
        Prefs.prefs.edit().putString("tfy7fjv9" + stamp, "jpg").putString("udyfur76vjhv" + stamp, "binned")
                .putString("ess5lbhiook65" + stamp, new File(root, "DCIM/binned.jpg").getPath()).commit();
        FileItem item = new FileItem(prefs, binCopy);
        FileItem.restoreFile(activity, item.absolutePath, item.getPath(prefs), false, item);
        // A file in a hidden folder is restored from the archive and lands in the restored folder
        // as found.png.
        RecoveredFile.restoreFile(activity, new RecoveredFile(write(new File(root, ".hidden/found.png"))), false);
        // setup() comes after both restores, so the first load sees both files.
        controller.setup();
        idle(0);
        return activity;
    }

    @Test
    public void listsTheBinRestoredAndTheArchiveRestoredFileInTheirTabs() throws Exception {
        RestoredActivity activity = restoreBothAndOpen();
        RestoredFromBinFragment bin = (RestoredFromBinFragment) activity.fromBinFragment;
        RestoredTabsFragment files = (RestoredTabsFragment) activity.filesFragment;
        // The files tabs come first; the bin list starts hidden.
        assertTrue(bin.isHidden());

        RestoredFragment images = RestoredTabsFragment.tabFragments[0];
        // Item 1 is the file; item 0 is its date header.
        assertEquals(new File(App.restoredDir, "found.png").getPath(), ((FileRecord) images.adapter.items.get(1)).path);
        TextView count = files.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.count);
        assertEquals("1", count.getText().toString());

        activity.navView.setSelectedItemId(R.id.navigation_home);
        idle(0);
        assertTrue(files.isHidden());
        assertEquals(1, bin.recyclerView.getChildCount());
        assertEquals(new File(root, "DCIM/binned.jpg").getPath(), bin.adapter.items.get(0).absolutePath);

        // a reload keeps one row each
        RestoredFragment.reloadPending = RestoredFromBinFragment.reloadPending = true;
        // Idling 1100 ms lets the screens' delayed work pick up both flags; afterwards both are
        // cleared and each list still has one file (two items in the image tab, counting the
        // header).
        idle(1100);
        assertFalse(RestoredFragment.reloadPending || RestoredFromBinFragment.reloadPending);
        assertEquals(2, images.adapter.getItemCount());
        assertEquals(1, RestoredTabsFragment.tabCounts[0]);
        assertEquals(1, bin.adapter.getItemCount());
    }

    @Test
    public void recreationKeepsOneOfEachScreenWhoseTabsCountAndEndSelection() throws Exception {
        write(new File(App.restoredDir, "a.png"));
        ActivityController<RestoredActivity> controller = Robolectric.buildActivity(RestoredActivity.class).setup();
        idle(0);
        // recreate() destroys and rebuilds the activity; the check is that the restored fragments
        // are not added a second time.
        RestoredActivity activity = controller.recreate().get();
        idle(0);
        assertEquals(1, activity.fragmentManager.getFragments().stream().filter(f -> f instanceof RestoredTabsFragment).count());
        assertEquals(1, RestoredTabsFragment.tabCounts[0]);
        RestoredFragment images = RestoredTabsFragment.tabFragments[0];
        // A long click starts selection; switching to the bin tab must end it.
        images.recyclerView.getChildAt(1).findViewById(R.id.cardView).performLongClick();
        assertNotNull(images.actionMode);
        activity.navView.setSelectedItemId(R.id.navigation_home);
        idle(0);
        assertNull(images.actionMode);
        assertTrue(activity.filesFragment.isHidden());
    }

    @Test
    public void switchingTabsEndsSelectionAndUpCloses() throws Exception {
        RestoredActivity activity = restoreBothAndOpen();
        RestoredFragment images = RestoredTabsFragment.tabFragments[0];
        images.recyclerView.getChildAt(1).findViewById(R.id.cardView).performLongClick();
        activity.navView.setSelectedItemId(R.id.navigation_home);
        idle(0);
        assertNull(images.actionMode);
        // Ending the action mode also empties the selection.
        assertEquals(0, images.adapter.selectedItems.size());

        RestoredFromBinFragment bin = (RestoredFromBinFragment) activity.fromBinFragment;
        bin.recyclerView.getChildAt(0).findViewById(R.id.cardView).performLongClick();
        assertNotNull(bin.actionMode);
        activity.navView.setSelectedItemId(R.id.navigation_dashboard);
        idle(0);
        assertNull(bin.actionMode);

        // The home (up) item closes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
