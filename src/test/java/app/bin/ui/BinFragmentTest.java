/*
 * Robolectric tests of the Bin tab in MainActivity, plus static helpers that FileItemTest reuses.
 * Setup grants storage permissions, writes three files into a bin folder under EXTERNAL_STORAGE
 * with their descriptions in prefs, runs the service's scan to fill App.fileItems, launches
 * MainActivity and then waits in settle until the fragment has no load running or queued. Each
 * step that starts a load is followed by settle or an idle before rows are read. App lists and
 * flags and the fragment's static flags last for the whole JVM, so resetState clears them before
 * the bin is filled and after each test.
 */
package app.bin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import app.prefs.Prefs;
import app.recover.workers.DelayedScanThread;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.services.ServiceRecover;
import com.landario.recoverbin.subs.ui.activities.MainActivity;
import com.landario.recoverbin.subs.ui.activities.PremiumActivityMulti;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinFragmentTest {
    /** Test storage under target/, with the service's bin folder and the files' original folders. */
    public static final File ROOT = new File(System.getenv("EXTERNAL_STORAGE"), "bin-test");
    /**
     * fillBin stores this folder's absolute path in prefs under dtdtydf7jh before the scan runs.
     */
    public static final File BIN = new File(ROOT, ".com.landario.recoverbin.subs.dfs");

    MainActivity activity;
    BinFragment fragment;

    /** Three caught files: beta.jpg (2017, 300 B), alpha.txt (2020, 100 B), gamma.mp3 (2020, 200 B). */
    public static void fillBin() throws Exception {
        // Clears leftover items, flags and prefs first, so state from another test cannot add rows
        // or change the sort.
        resetState();
        BIN.mkdirs();
        Prefs.prefs.edit().putString("dtdtydf7jh", BIN.getAbsolutePath()).commit();
        // Times are epoch milliseconds: beta's is the oldest, and alpha and gamma are 100 seconds
        // apart with gamma the newest, which gives the default date order gamma, alpha, beta.
        catchFile(new File(ROOT, "DCIM/beta.jpg"), 1500000000000L, 300);
        catchFile(new File(ROOT, "Docs/alpha.txt"), 1600000100000L, 100);
        catchFile(new File(ROOT, "Music/gamma.mp3"), 1600000200000L, 200);
    }

    /** Stores a file in the bin as RecursiveFileObserver does: named by time, described in prefs. */
    public static File catchFile(File original, long time, int size) throws Exception {
        String name = original.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        // The stored name is the catch time plus the original extension, and the same time is the
        // key suffix of the three pref entries written below.
        File stored = new File(BIN, time + "." + ext);
        // try-with-resources closes the stream even if the write fails; a size of 0 leaves an
        // empty file, which the empty-file test relies on.
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(new byte[size]);
        }
        Prefs.prefs.edit().putString("udyfur76vjhv" + time, name.substring(0, name.lastIndexOf('.')))
                .putString("tfy7fjv9" + time, ext)
                .putString("ess5lbhiook65" + time, original.getAbsolutePath()).commit();
        return stored;
    }

    /** The service's scan: loads App.fileItems from the bin folder and sets App.binLoaded. */
    public static ServiceRecover scan() {
        // The service is created but not started; the test drives its scan itself.
        ServiceRecover service = Robolectric.buildService(ServiceRecover.class).create().get();
        // run() rather than start() executes the scan on the test thread, so App.fileItems is
        // already filled when this method returns.
        new DelayedScanThread(service).run();
        return service;
    }

    /** Opens MainActivity on the Bin tab, as the service's notification does. */
    static org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /**
     * The controller is kept in the static field so leaveDuringWaitingLoad can later pause and
     * resume this same activity.
     */
    public static MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("FROM_SERVICE", true)).setup();
        MainActivity activity = controller.get();
        settle((BinFragment) activity.binFragment);
        return activity;
    }

    /** Runs the main looper (and its clock) until the fragment has no load running or queued. */
    public static void settle(BinFragment f) {
        // Each round advances 100 ms of looper time and then sleeps 20 ms of real time, giving
        // work on other threads a chance to post back; after 500 rounds the test fails. The loop
        // ends only once the fragment is not loading and no reload or rescan request is waiting.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!f.loading && !BinFragment.reloadPending && !App.binRescanAsked) {
                // One more idle runs whatever the last step queued, such as adapter updates,
                // before the caller reads rows.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        // The message prints loading, binLoaded, binRescanAsked and reloadPending run together, to
        // show which one kept the load open.
        fail("bin load did not end " + f.loading + App.binLoaded + App.binRescanAsked + BinFragment.reloadPending);
    }

    /** Static state shared by all tests in the JVM: the App lists and flags, and the prefs (pro, sort...). */
    public static void resetState() {
        // commit() writes synchronously, so the cleared prefs are in place before any following
        // step reads them.
        Prefs.prefs.edit().clear().commit();
        App.fileItems.clear();
        App.binOriginalPaths.clear();
        App.binLoaded = false;
        App.binRescanAsked = false;
        BinFragment.reloadPending = false;
        BinFragment.sortPending = false;
    }

    public static void tearDownFiles() {
        deleteTree(ROOT);
    }

    static void deleteTree(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // delete then removes the file or the folder, now empty.
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) deleteTree(c);
        }
        f.delete();
    }

    /** Names of the shown rows, top to bottom. */
    public static List<String> rows(BinFragment f) {
        List<String> names = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // helper relies on every row being on screen.
        for (int i = 0; i < f.recyclerView.getAdapter().getItemCount(); i++) {
            names.add(((TextView) f.recyclerView.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    public static View row(BinFragment f, int position) {
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView);
    }

    @Before
    public void setUp() throws Exception {
        // Both storage permissions are granted before the activity starts, so permission checks on
        // the bin folder pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        fillBin();
        scan();
        activity = launch();
        fragment = (BinFragment) activity.binFragment;
    }

    @After
    public void tearDown() {
        resetState();
        tearDownFiles();
    }

    @Test
    public void tabListsCaughtFilesWithNameSizeDateAndGroupHeaders() {
        // The default sort is by date, newest first, so gamma comes first, then alpha, then beta.
        assertEquals(List.of("gamma.mp3", "alpha.txt", "beta.jpg"), rows(fragment));
        View first = row(fragment, 0);
        // The 200-byte file is shown with two decimals and a B unit.
        assertEquals("200.00 B", ((TextView) first.findViewById(R.id.itemSize)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.itemTime)).getText().toString().contains("2020"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iconPlay).getVisibility());
        assertNotNull(((ImageView) row(fragment, 2).findViewById(R.id.itemIcon)).getDrawable());
        // one header per date: shown above gamma and beta, hidden above alpha (same day as gamma)
        int[] headers = new int[3];
        for (int i = 0; i < 3; i++) {
            headers[i] = fragment.recyclerView.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.itemText).getVisibility();
        }
        assertArrayEquals(new int[]{View.VISIBLE, View.GONE, View.VISIBLE}, headers);
        // With items present, both the empty text and the activation banner stay hidden.
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        assertEquals(View.GONE, fragment.activateLayout.getVisibility());
    }

    @Test
    public void sortByNameAndBySizeReordersAndIsKept() {
        // Each sort menu click starts a reload, so settle must run before the rows are read.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name);
        settle(fragment);
        assertEquals(List.of("alpha.txt", "beta.jpg", "gamma.mp3"), rows(fragment));
        shadowOf(activity).clickMenuItem(R.id.menu_sort_size);
        settle(fragment);
        // Size order puts the largest first: beta 300, gamma 200, alpha 100.
        assertEquals(List.of("beta.jpg", "gamma.mp3", "alpha.txt"), rows(fragment));
        // The chosen mode is saved in prefs, and size is mode 1.
        assertEquals(1, activity.settings.getBinSortMode());
        shadowOf(activity).clickMenuItem(R.id.menu_sort_folder);
        settle(fragment);
        // Folder order runs DCIM, Docs, Music; the first row's header is the folder name followed
        // by four spaces and the bracketed path.
        assertEquals(List.of("beta.jpg", "alpha.txt", "gamma.mp3"), rows(fragment));
        assertTrue(((TextView) fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.itemText)).getText().toString().startsWith("DCIM    ("));
    }

    @Test
    public void emptyFileInBinIsDroppedAndRescanned() throws Exception {
        // A zero-byte file is put into the bin after the scan has already run.
        File empty = catchFile(new File(ROOT, "DCIM/zero.png"), 1600000300000L, 0);
        // a rescan is asked, as after a restore
        App.binLoaded = false;
        App.binRescanAsked = true;
        BinFragment.reloadPending = true;
        settle(fragment);
        // The reload deletes the zero-byte file from disk and leaves the rows unchanged.
        assertFalse(empty.exists());
        assertEquals(List.of("gamma.mp3", "alpha.txt", "beta.jpg"), rows(fragment));
    }

    /** Leaves and comes back while a reload waits for the service's scan (none asked yet). */
    void leaveDuringWaitingLoad(Runnable whileAway) throws Exception {
        // binLoaded is cleared while a reload is pending and no rescan is asked, so after 1.1 s of
        // looper time the fragment's load is running and waiting.
        App.binLoaded = false;
        BinFragment.reloadPending = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(fragment.loading);
        controller.pause();
        // Polls for up to 100 rounds of 20 ms, running the looper each time, until the pause has
        // ended the waiting load.
        for (int i = 0; fragment.loading && i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        whileAway.run();
        controller.resume();
        // The rescan request is raised only after resume, so settle waits for the load on the
        // resumed activity.
        App.binRescanAsked = true;
        settle(fragment);
    }

    @Test
    public void leavingWhileTheListWaitsForAScanListsTheBinOnReturn() throws Exception {
        leaveDuringWaitingLoad(() -> { });
        assertEquals(List.of("gamma.mp3", "alpha.txt", "beta.jpg"), rows(fragment));
        // the item screen deleted gamma meanwhile
        leaveDuringWaitingLoad(() -> {
            // While the activity is paused, this deletes gamma's stored file and delivers the
            // removal result for position 0.
            new File(App.fileItems.get(0).absolutePath).delete();
            fragment.onActivityResult(999, android.app.Activity.RESULT_OK, new Intent().putExtra("removal_bin", 0));
        });
        // The removal applied while the activity was away is kept through the reload, so gamma
        // stays gone.
        assertEquals(List.of("alpha.txt", "beta.jpg"), rows(fragment));
    }

    @Test
    public void emptyBinAsksThenDeletesAllAndShowsEmptyText() {
        List<String> paths = new ArrayList<>();
        // The stored paths are copied first, since emptying the bin clears App.fileItems.
        for (int i = 0; i < App.fileItems.size(); i++) paths.add(App.fileItems.get(i).absolutePath);
        shadowOf(activity).clickMenuItem(R.id.menu_empty_bin);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog deletes every stored file, and settle waits for the list to
        // update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(fragment);
        for (String p : paths) assertFalse(p, new File(p).exists());
        assertEquals(0, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(activity.getString(R.string.empty_bin), fragment.emptyView.getText().toString());
        // A second Empty on the now-empty bin answers with the nothing-to-empty toast.
        shadowOf(activity).clickMenuItem(R.id.menu_empty_bin);
        assertEquals(activity.getString(R.string.empty_bin_nothing_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activateBannerShowsWhenBinIsOffAndTurnsItOn() {
        // With the bin off, the sort menu leaves the sort mode at 0, and a reload shows the
        // activation banner with no items.
        activity.settings.setBinActivated(false);
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name); // ignored while the bin is off
        assertEquals(0, activity.settings.getBinSortMode());
        BinFragment.reloadPending = true;
        settle(fragment);
        assertEquals(View.VISIBLE, fragment.activateLayout.getVisibility());
        assertEquals(0, fragment.binItems.size());
        // The button turns the bin on, finishes this activity and starts MainActivity again.
        fragment.activateButton.performClick();
        assertTrue(activity.settings.isBinActivated());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    void selectAndPick(int menuId, int... positions) {
        // Each long click adds one row to the selection, and the action mode title is the count of
        // selected rows.
        for (int p : positions) row(fragment, p).performLongClick();
        assertEquals(String.valueOf(positions.length), fragment.actionMode.getTitle().toString());
        // Runs the contextual menu item as if it were tapped, then idles so its posted work runs.
        fragment.actionMode.getMenu().performIdentifierAction(menuId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses OK on the newest dialog, which is the confirmation opened by delete or restore.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectTwoThenDeleteRemovesThemAndTheirThumbnailsFromDiskAndList() throws Exception {
        File gamma = new File(App.fileItems.get(0).absolutePath);
        File alpha = new File(App.fileItems.get(1).absolutePath);
        // Creates a thumbnail named after gamma's stored file, to show that delete removes it as
        // well.
        File thumb = new File(App.thumbnailDir, gamma.getName());
        thumb.createNewFile();
        selectAndPick(R.id.menu_delte, 0, 1);
        confirm();
        assertFalse(gamma.exists());
        assertFalse(alpha.exists());
        assertFalse(thumb.exists());
        assertEquals(List.of("beta.jpg"), rows(fragment));
        // The action mode closes once the delete has finished.
        assertNull(fragment.actionMode);
        // a later load (here a new sort) lists only what is left
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name);
        settle(fragment);
        assertEquals(List.of("beta.jpg"), rows(fragment));
    }

    @Test
    public void selectTwoThenRestorePutsThemBackAtTheirOriginalPaths() {
        // Rows 0 and 2 are gamma and beta, and restore writes each back to its original path at
        // its original size.
        selectAndPick(R.id.menu_restore, 0, 2);
        confirm();
        assertEquals(200, new File(ROOT, "Music/gamma.mp3").length());
        assertEquals(300, new File(ROOT, "DCIM/beta.jpg").length());
        assertEquals(List.of("alpha.txt"), rows(fragment));
        // Restored items are also removed from App.fileItems, not just from the adapter.
        assertEquals(1, App.fileItems.size());
    }

    @Test
    public void selectTwoThenShareSendsBothFiles() {
        selectAndPick(R.id.menu_share_multiple, 0, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser that wraps the SEND_MULTIPLE intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull(fragment.actionMode);
    }

    @Test
    public void rowRemovedAboveASelectionLeavesTheSameFileSelected() {
        row(fragment, 0).performLongClick();
        row(fragment, 2).performLongClick();
        // the item screen deleted gamma (row 0): beta moves up to row 1
        fragment.onActivityResult(999, android.app.Activity.RESULT_OK, new Intent().putExtra("removal_bin", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The selection was rows 0 and 2; removing row 0 moves beta up, so position 1 is the only
        // one left selected.
        assertEquals(List.of(1), fragment.adapter.getSelectedPositions());
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_share_multiple, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<android.net.Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        // beta's stored file is named by its catch time, which shows the shared URI belongs to
        // beta.
        assertTrue(uris.get(0).getPath().endsWith("1500000000000.jpg"));
    }

    @Test
    public void selectAllOpensThePaywallUnlessPro() {
        // Without pro, select all opens the multi paywall with from_activity 2 and closes the
        // selection.
        selectAndPick(R.id.menu_select_all, 0);
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivityMulti.class.getName(), paywall.getComponent().getClassName());
        assertEquals(2, paywall.getIntExtra("from_activity", 0));
        assertNull(fragment.actionMode);

        activity.settings.setProUnlocked(true);
        selectAndPick(R.id.menu_select_all, 0);
        // Once pro is unlocked, select all picks all three rows.
        assertEquals(3, fragment.adapter.selectedItems.size());
        assertEquals("3", fragment.actionMode.getTitle().toString());
        // a tap while selecting toggles the row instead of opening it
        row(fragment, 1).performClick();
        assertEquals("2", fragment.actionMode.getTitle().toString());
        // No activity was started for the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
