/*
 * Robolectric tests of DetailArchiveActivity, the screen for one archived item, covering restore,
 * a missing source file, hide-by-delete, the free-restore limit and share. The ArchiveRun rule
 * supplies the storage folder with the test files and helpers to launch the archive list, open an
 * item by tab and position, hand the screen's result back and rescan. image() builds the screen
 * straight from an intent, skipping the list. Tests check both the activity's result code and what
 * the list shows once that result has come back.
 */
package com.landario.recoverbin.subs.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.archived.results.ArchiveRun;
import app.archived.results.ArchivedFragment;
import app.recover.item.RecoveredFile;
import app.util.FileUtils;

import com.landario.recoverbin.subs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DetailArchiveActivityTest {
    /**
     * JUnit applies the rule around each test, so every test gets its own run; run.dir,
     * run.archive and the list helpers all come from it.
     */
    @Rule
    public final ArchiveRun run = new ArchiveRun();

    /** The item screen for a.jpg, opened as the list opens it. */
    ActivityController<DetailArchiveActivity> image() {
        // The item goes in as a RecoveredFile extra and the position as the String "1", not an
        // int; setup() takes the activity through create, start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailArchiveActivity.class)
                .putExtra("item", new RecoveredFile(new File(run.dir, "a.jpg"))).putExtra("position", "1");
        return Robolectric.buildActivity(DetailArchiveActivity.class, intent).setup();
    }

    @Test
    public void restoreCopiesImageAndItsResultRemovesTheTile() throws Exception {
        run.launch();
        ActivityController<DetailArchiveActivity> detail = run.open(0, 1);
        // The size shown is the formatting of 3 bytes, the length of a.jpg, whose content {1, 2,
        // 3} is checked again in the copy below.
        assertEquals(FileUtils.formatFileSize(3), ((TextView) detail.get().findViewById(R.id.itemSize)).getText().toString());
        detail.get().findViewById(R.id.llRestore).performClick();
        File copy = new File(ArchiveRun.restored(), "a.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        // RESULT_OK is the signal the list uses to drop the tile once run.back delivers it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());

        run.back(detail);
        assertEquals("1", run.count(0));
        // Five free restores minus the one just made leaves 4, the number formatted into the trial
        // counter.
        assertEquals(run.archive.getString(R.string.remaining_trial_restores, 4), run.archive.remainingText.getText().toString());
        // the restored source stays hidden from later scans
        run.rescan();
        assertEquals("1", run.count(0));
    }

    @Test
    public void restoreOfAFileGoneFromStorageSaysSoAndKeepsItsTile() {
        DetailArchiveActivity detail = image().get();
        // The source is deleted after the screen has opened, so the screen still holds the item
        // but finds no file when restore runs.
        assertTrue(new File(run.dir, "a.jpg").delete());
        detail.findViewById(R.id.llRestore).performClick();
        assertEquals(detail.getString(R.string.restore_files_failed_message), ShadowToast.getTextOfLatestToast());
        // RESULT_CANCELED tells the list to keep the tile.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void deleteHidesVideoKeepsFileAndEmptiesItsTab() throws Exception {
        run.launch();
        // Tab 1, position 1 is the video c.mp4, the file the last assert checks on disk.
        ActivityController<DetailArchiveActivity> detail = run.open(1, 1);
        detail.get().findViewById(R.id.llDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the confirm run before the result goes back to the list.
        ArchiveRun.idle(0);
        run.back(detail);
        assertEquals("0", run.count(1));
        // tabCounts and tabFragments are static arrays, so the count, the adapter and the empty
        // view are read from the fragment the list is actually showing.
        assertEquals(0, ArchivedFragment.tabCounts[1]);
        assertEquals(0, ArchivedFragment.tabFragments[1].adapter.getItemCount());
        assertEquals(View.VISIBLE, ArchivedFragment.tabFragments[1].emptyView.getVisibility());
        // Delete only hides the item; the file stays in storage.
        assertTrue(new File(run.dir, "c.mp4").exists());
    }

    @Test
    public void restoreAfterFiveFreeRestoresOpensPaywall() throws Exception {
        // Five files already in the restored folder use up the free restores before the screen
        // opens.
        for (int i = 0; i < 5; i++) new File(ArchiveRun.restored(), i + ".jpg").createNewFile();
        DetailArchiveActivity detail = image().get();
        detail.findViewById(R.id.llRestore).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The paywall opens instead of a restore, so no copy is written.
        assertFalse(new File(ArchiveRun.restored(), "a.jpg").exists());
    }

    @Test
    public void imageShowsItsPictureAndShareWithoutProOpensPaywall() throws Exception {
        // A real 64×48 JPEG replaces the test bytes so Glide has an image it can decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(run.dir, "a.jpg"));
        DetailArchiveActivity detail = image().get();
        // Glide replaces the type placeholder with the picture
        ArchiveRun.waitFor(() -> shadowOf(detail.itemIcon.getDrawable()).getCreatedFromResId() != R.drawable.ijpg);
        detail.findViewById(R.id.llShare).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        // The paywall gets from_activity 2 from this screen; the splash path sends 1.
        assertEquals(2, next.getIntExtra("from_activity", 0));
    }
}
