/*
 * Robolectric tests of DetailRestoreBinActivity, the screen for one file restored from the bin,
 * whose path is recorded in Prefs through addBinRestoredPath rather than found in the restored
 * folder. The first test opens it from the RestoredFromBinFragment list in RestoredActivity's home
 * tab, then checks the fields, sharing and deletion, and feeds the result back to the list. The
 * second gives an intent without an item and checks that the screen closes and flags a reload.
 * setUp and tearDown save and put back preferences and App's static binRescanAsked and binLoaded
 * flags, because the second test sets them and statics outlive a test.
 */
package com.landario.recoverbin.subs.ui.activities;

import static com.landario.recoverbin.subs.ui.activities.RestoredActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.bin.ui.RestoredFromBinFragment;
import app.prefs.Prefs;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailRestoreBinActivityTest {
    private Map<String, ?> kept;
    /**
     * Copies of App's static flags, taken before each test so tearDown can put them back.
     */
    private boolean binRescanAsked, binLoaded;

    @Before
    public void setUp() {
        kept = keepPrefs();
        binRescanAsked = App.binRescanAsked;
        binLoaded = App.binLoaded;
    }

    @After
    public void tearDown() {
        restorePrefs(kept);
        App.binRescanAsked = binRescanAsked;
        App.binLoaded = binLoaded;
    }

    @Test
    public void showsTheRestoredFileSharesItAndDeletesItWithItsRow() throws Exception {
        // "photo.jpg" as content is 9 bytes, hence "9.00 B" below; the file sits under DCIM in
        // fresh storage.
        File file = write(new File(storage("restored-bin-detail"), "DCIM/photo.jpg"));
        Prefs.instance.addBinRestoredPath(file.getPath());
        RestoredActivity restored = Robolectric.buildActivity(RestoredActivity.class).setup().get();
        // The home item shows the bin list; the restored-files tabs are shown first.
        restored.navView.setSelectedItemId(R.id.navigation_home);
        idle(0);
        RestoredFromBinFragment bin = (RestoredFromBinFragment) restored.fromBinFragment;
        // Child 0 is the first row here, with no header before it.
        bin.recyclerView.getChildAt(0).findViewById(R.id.cardView).performClick();
        Intent open = shadowOf(restored).getNextStartedActivity();

        DetailRestoreBinActivity detail = Robolectric.buildActivity(DetailRestoreBinActivity.class, open).setup().get();
        assertEquals(file.getPath(), detail.nameView.getText().toString());
        // The time shown is the list row's own dateText, labelled as the time of restore.
        assertEquals(bin.files.get(0).dateText, detail.timeView.getText().toString());
        assertEquals(detail.getString(R.string.time_of_restore), detail.timeLabel.getText().toString());
        assertEquals("9.00 B", detail.sizeView.getText().toString());
        assertEquals(detail.getString(R.string.image, "JPG"), detail.typeView.getText().toString());

        detail.shareLayout.performClick();
        assertTrue(shared(detail, Intent.ACTION_SEND).get(0).getPath().endsWith("DCIM/photo.jpg"));

        File thumb = write(new File(App.thumbnailDir, "photo.jpg"));
        detail.deleteLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(file.exists() || thumb.exists());
        // Deleting also removes the recorded path, so the stored list of restored-from-bin paths
        // is empty.
        assertTrue(Prefs.instance.getBinRestoredPaths().isEmpty());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        shadowOf(restored).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(0, bin.adapter.getItemCount());
        // Both the adapter and the fragment's backing list lose the row.
        assertTrue(bin.files.isEmpty());
    }

    @Test
    public void closesWithoutAnItemAndAsksTheListToReload() {
        // No "item" extra, and a position that is not a number.
        Intent broken = new Intent(RuntimeEnvironment.getApplication(), DetailRestoreBinActivity.class).putExtra("position", "x");
        // Only create() is run; the screen already finishes inside it.
        DetailRestoreBinActivity detail = Robolectric.buildActivity(DetailRestoreBinActivity.class, broken).create().get();
        assertTrue(detail.isFinishing());
        // Besides finishing, the screen sets the list's reload flag and asks for a bin rescan.
        assertTrue(RestoredFromBinFragment.reloadPending && App.binRescanAsked);
    }
}
