/*
 * Robolectric test of DetailRestoreActivity, the screen for one file in the restored folder,
 * reached as a user reaches it: by clicking a card in RestoredActivity's image tab and building
 * the detail from the intent that click started. Helpers come from RestoredActivityTest: keepPrefs
 * and restorePrefs keep preferences across the test, storage points external storage and
 * App.restoredDir at a fresh folder and runs async tasks inline, write makes a file whose content
 * is its own name, and idle runs the main looper. The detail's result is then handed back to the
 * list to check that the row, its header and the tab counter are gone.
 */
package com.landario.recoverbin.subs.ui.activities;

import static com.landario.recoverbin.subs.ui.activities.RestoredActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.archived.results.RestoredFragment;
import app.archived.results.RestoredTabsFragment;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailRestoreActivityTest {
    /**
     * Snapshot of preferences taken before the test and written back after it, since Prefs
     * outlives each test's application.
     */
    private Map<String, ?> kept;

    @Before
    public void setUp() {
        kept = keepPrefs();
        // Wipes and recreates the storage folder, so App.restoredDir starts empty.
        storage("restored-detail");
    }

    @After
    public void tearDown() {
        restorePrefs(kept);
    }

    @Test
    public void showsTheRestoredFileSharesItAndDeletesItWithItsRow() throws Exception {
        // write puts the name's bytes in the file: "clip.png" is 8 bytes, hence "8.00 B" below.
        File file = write(new File(App.restoredDir, "clip.png"));
        RestoredActivity restored = Robolectric.buildActivity(RestoredActivity.class).setup().get();
        idle(0);
        RestoredFragment images = RestoredTabsFragment.tabFragments[0];
        // Child 1 is the file's card; child 0 is the date header above it.
        images.recyclerView.getChildAt(1).findViewById(R.id.cardView).performClick();
        // The captured intent is used both to build the detail and to address its result back to
        // the list.
        Intent open = shadowOf(restored).getNextStartedActivity();

        DetailRestoreActivity detail = Robolectric.buildActivity(DetailRestoreActivity.class, open).setup().get();
        assertEquals("8.00 B", detail.itemSize.getText().toString());
        assertEquals(detail.getString(R.string.image, "PNG"), detail.itemType.getText().toString());
        assertEquals(View.VISIBLE, detail.icon.getVisibility());

        detail.shareLayout.performClick();
        assertTrue(shared(detail, Intent.ACTION_SEND).get(0).getPath().endsWith("clip.png"));

        // The thumbnail is written only now, so the delete must find and remove it as well as the
        // file.
        File thumb = write(new File(App.thumbnailDir, "clip.png"));
        detail.deleteLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(file.exists() || thumb.exists());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // the row goes, and with it its date header
        shadowOf(restored).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Zero items means the date header was removed along with its only row.
        assertEquals(0, images.adapter.getItemCount());
        assertEquals(restored.getString(R.string.empty_archive), images.emptyView.getText().toString());
        TextView count = ((RestoredTabsFragment) restored.filesFragment).tabLayout.getTabAt(0).getCustomView().findViewById(R.id.count);
        assertEquals("0", count.getText().toString());
        assertEquals(0, RestoredTabsFragment.tabCounts[0]);
    }
}
