/*
 * Tests DetailActivity over the bin that BinFragmentTest fills and scans in setUp, so
 * App.fileItems holds its three items. setUp also keeps App.binRestoredDir, which tearDown puts
 * back before resetting state and deleting the files. open and screen start the activity with the
 * item and its position as extras. The tests then drive restore, delete, share, previews and the
 * start without a position, checking the files on disk, the result code and intent, and App's
 * flags.
 */
package com.landario.recoverbin.subs.ui.activities;

import static app.bin.ui.BinFragmentTest.ROOT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.bin.ui.BinFragment;
import app.bin.ui.BinFragmentTest;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Kept because one test points App.binRestoredDir at another folder.
     */
    File savedBinDir;

    @Before
    public void setUp() throws Exception {
        BinFragmentTest.fillBin();
        BinFragmentTest.scan();
        savedBinDir = App.binRestoredDir;
    }

    @After
    public void tearDown() {
        App.binRestoredDir = savedBinDir;
        BinFragmentTest.resetState();
        BinFragmentTest.tearDownFiles();
    }

    /** The item screen as the Bin tab opens it for the row at position (newest first: gamma, alpha, beta). */
    static DetailActivity open(int position) {
        return screen(position).setup().get();
    }

    static ActivityController<DetailActivity> screen(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("item", App.fileItems.get(position)).putExtra("position", Integer.toString(position));
        return Robolectric.buildActivity(DetailActivity.class, intent);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tapShowsTheItemAndRestorePutsItBackAndTakesItOffTheList() {
        MainActivity main = BinFragmentTest.launch();
        BinFragment fragment = (BinFragment) main.binFragment;
        // Row 1 is alpha; the path of its stored copy is taken now, because restore removes it.
        File stored = new File(App.fileItems.get(1).absolutePath);
        BinFragmentTest.row(fragment, 1).performClick();
        // The row tap starts DetailActivity for a result, and the activity is built from that same
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started.intent).setup().get();
        assertEquals("alpha.txt", text(detail, R.id.itemName0));
        assertEquals(new File(ROOT, "Docs/alpha.txt").getAbsolutePath(), text(detail, R.id.itemName));
        // The item's 100 bytes are shown as "100.00 B".
        assertEquals("100.00 B", text(detail, R.id.itemSize));
        assertTrue(text(detail, R.id.itemType).contains("TXT"));

        detail.restoreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Restore puts the 100-byte file back at its original path under Docs and removes the
        // stored copy.
        assertEquals(100, new File(ROOT, "Docs/alpha.txt").length());
        assertFalse(stored.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The result is fed back to main as Android would deliver it, after which the list drops
        // alpha and keeps gamma and beta.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        BinFragmentTest.settle(fragment);
        assertEquals(List.of("gamma.mp3", "beta.jpg"), BinFragmentTest.rows(fragment));
        assertEquals(2, App.fileItems.size());
    }

    @Test
    public void restoreOfAStoredFileGoneSaysSoAndKeepsTheRow() {
        DetailActivity detail = open(1);
        // The stored copy is removed while the screen is open, so restore must show the failure
        // toast, return RESULT_CANCELED and keep all three items.
        assertTrue(new File(App.fileItems.get(1).absolutePath).delete());
        detail.restoreButton.performClick();
        assertEquals(detail.getString(R.string.restore_files_failed_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertEquals(3, App.fileItems.size());
    }

    @Test
    public void restoreGoesToTheBinRestoreFolderWhenSetAndOffersOpen() {
        // With App.binRestoredDir set and "hhahhhgggt6g" stored as false, restoring row 2
        // (beta.jpg, 300 bytes) must write to that folder instead of DCIM. The snackbar must then
        // name the folder and offer the open action.
        App.binRestoredDir = new File(ROOT, "RestoredFiles (Bin)");
        App.binRestoredDir.mkdirs();
        app.prefs.Prefs.prefs.edit().putBoolean("hhahhhgggt6g", false).commit();
        DetailActivity detail = open(2);
        detail.restoreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, new File(App.binRestoredDir, "beta.jpg").length());
        assertFalse(new File(ROOT, "DCIM/beta.jpg").exists());
        assertTrue(text(detail, R.id.snackbar_text).contains(App.binRestoredDir.getAbsolutePath()));
        assertEquals(detail.getString(R.string.open), text(detail, R.id.snackbar_action));
    }

    @Test
    public void deleteAsksThenRemovesFileAndThumbnailAndReturnsThePosition() throws Exception {
        File stored = new File(App.fileItems.get(0).absolutePath);
        // An empty thumbnail named like the stored copy is created in App.thumbnailDir, so the
        // delete must remove it as well.
        File thumb = new File(App.thumbnailDir, stored.getName());
        thumb.createNewFile();
        DetailActivity detail = open(0);
        detail.deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored.exists());
        assertFalse(thumb.exists());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The result intent carries the removed row's position under removal_bin; the default of
        // -1 would mean the extra was not set.
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("removal_bin", -1));
        assertTrue(App.binRescanAsked); // the service rescans the bin without it
    }

    @Test
    public void shareSendsTheStoredFile() {
        DetailActivity detail = open(1);
        detail.shareButton.performClick();
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri ends with the stored copy's name, not the original file's name.
        assertTrue(uri.toString().endsWith(new File(App.fileItems.get(1).absolutePath).getName()));
    }

    @Test
    public void audioIsPreviewedInThePlayerAndBackReturnsCanceled() {
        // Row 0 is gamma.mp3, so the player view is shown and the icon is hidden.
        ActivityController<DetailActivity> controller = screen(0).setup();
        DetailActivity detail = controller.get();
        assertEquals(View.VISIBLE, detail.playerView.getVisibility());
        assertEquals(View.GONE, detail.iconView.getVisibility());
        assertNotNull(detail.playerView.getPlayer());
        detail.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        // Pausing releases the player and clears the field.
        controller.pause();
        assertNull(detail.player);
    }

    @Test
    public void missingPositionClosesTheScreenAndAsksARescan() {
        // binLoaded is set true first, so the false afterwards proves the activity cleared it;
        // create alone is enough for the screen to finish.
        App.binLoaded = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("item", App.fileItems.get(0));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).create().get();
        assertTrue(detail.isFinishing());
        assertFalse(App.binLoaded);
        assertTrue(App.binRescanAsked);
        assertTrue(BinFragment.reloadPending);
    }

    @Test
    public void pdfIsPreviewedFromItsFirstPage() throws Exception {
        // Catches a 500-byte PDF and rescans, after which report.pdf sits at position 0 among four
        // items.
        BinFragmentTest.catchFile(new File(ROOT, "Docs/report.pdf"), 1600000300000L, 500);
        BinFragmentTest.scan();
        assertEquals(4, App.fileItems.size());
        DetailActivity detail = open(0);
        assertEquals("report.pdf", text(detail, R.id.itemName0));
        // The preview comes from the PDF's first page: the small thumbnail file must exist, and
        // the screen's Uri must point at a _small.png.
        assertTrue(new File(detail.item.smallThumbnailPath).exists());
        assertTrue(detail.fileUri.toString().endsWith("_small.png"));
        assertEquals(View.VISIBLE, detail.iconView.getVisibility());
    }
}
