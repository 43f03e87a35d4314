/*
 * Robolectric tests of MainActivity, the bottom-navigation host of the bin, archive and settings
 * tabs. Each test launches through launch(), which drives the activity to resumed and idles the
 * main looper so posted dialogs and fragment transactions are done. The tests cover the tab chosen
 * at start, tab switching, exit on a second back press, the storage-permission result starting
 * ServiceRecover, and which dialog appears at start depending on stored licence values.
 * Preferences are cleared and static state reset before and after each test, because statics
 * survive from one test to the next.
 */
package com.landario.recoverbin.subs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.archived.results.ArchivedFragment;
import app.bin.ui.BinFragment;
import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.services.ServiceRecover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshState() {
        // commit() writes synchronously, so the cleared state is in place before the activity
        // reads it.
        Prefs.prefs.edit().clear().commit();
        // Zero counts as no earlier back press.
        MainActivity.lastBackPressTime = 0;
    }

    @After
    public void resetState() {
        Prefs.prefs.edit().clear().commit();
        BinFragment.reloadPending = false;
        ArchivedFragment.scanning = false;
        // Undoes the inline executor that the permission test installs.
        ShadowPausedAsyncTask.reset();
        MainActivity.lastBackPressTime = 0;
    }

    private static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The services started, by class name (the licence check's binding is recorded without one). */
    private static List<String> startedServices(MainActivity main) {
        // Drains the queue: each getNextStartedService call removes one entry, so a second call
        // for the same app returns nothing.
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null) names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * A tab counts as shown when the nav item is selected, currentFragment is that very instance
     * and the fragment is visible.
     */
    private static void assertShows(MainActivity main, int item, androidx.fragment.app.Fragment tab) {
        assertEquals(item, main.bottomNav.getSelectedItemId());
        assertSame(tab, main.currentFragment);
        assertTrue(tab.isVisible());
    }

    @Test
    public void fromServiceOpensTheBinTab() {
        // The FROM_SERVICE extra picks the bin tab at start instead of the archive tab.
        MainActivity main = launch(new Intent().putExtra("FROM_SERVICE", true));
        assertShows(main, R.id.navigation_home, main.binFragment);
        assertTrue(main.archiveFragment.isHidden());
    }

    @Test
    public void bottomNavigationSwitchesTheTabs() {
        MainActivity main = launch(null);
        // Clicking the item's view goes through the navigation listener; idling commits the
        // fragment transaction.
        main.findViewById(R.id.navigation_notifications).performClick();
        ShadowLooper.idleMainLooper();
        assertShows(main, R.id.navigation_notifications, main.settingsFragment);
        assertTrue(main.archiveFragment.isHidden());

        main.findViewById(R.id.navigation_home).performClick();
        ShadowLooper.idleMainLooper();
        assertShows(main, R.id.navigation_home, main.binFragment);
        assertTrue(main.settingsFragment.isHidden());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launch(null);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.click_twice_to_exit), ShadowToast.getTextOfLatestToast());
        // A press 2.5 s later (the screen reads the machine's clock: the first press is moved back).
        MainActivity.lastBackPressTime = System.currentTimeMillis() - 2500;
        // 2500 ms is past the two-second window, so this press counts as a first press again and
        // only the next, immediate one exits.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantedPermissionStartsTheRecoveryService() {
        MainActivity main = launch(null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 2 is the code the result is then passed back with; no service runs before
        // the grant.
        assertEquals(2, request.requestCode);
        assertEquals(Collections.emptyList(), startedServices(main));

        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // Async tasks run on the calling thread, so the work started by the result finishes before
        // the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 0 is PERMISSION_GRANTED for both permissions.
        main.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{0, 0});

        assertEquals(Collections.singletonList(ServiceRecover.class.getName()), startedServices(main));
        // A granted result also sets the bin's reload flag and marks the archive as scanning.
        assertTrue(BinFragment.reloadPending && ArchivedFragment.scanning);
    }

    @Test
    public void refusedPermissionStartsNothing() {
        MainActivity main = launch(null);
        // -1 is PERMISSION_DENIED for both.
        main.onRequestPermissionsResult(2, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"}, new int[]{-1, -1});
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), startedServices(main));
    }

    @Test
    public void buyInTheUnlicensedDialogOpensTheStoreListing() {
        MainActivity main = launch(null);
        // With preferences cleared, the dialog shown at launch is the unlicensed one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(main).getNextStartedActivity();
        // A permission request can be queued as a started activity ahead of the store intent, so
        // it is skipped.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent points at the store listing for the app's own package.
        assertEquals("http://market.android.com/details?id=com.landario.recoverbin.subs", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratePromptShowsInsteadOfTheCheckOnceLicensed() {
        // The licence check's stored pass, set here in test code only: the stand-in always refuses.
        Prefs.prefs.edit().putBoolean("hfhgf67f3vhjBJ765", true).putInt("67578jhvjhicf", 7)
                .putInt("hhhhh678gy", 2).commit();
        // With those values stored, launch shows the rate dialog instead of running the check.
        MainActivity main = launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.rate), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(main.getString(R.string.hide), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // No checking_license toast appears, so the check was not started.
        assertNotEquals(main.getString(R.string.checking_license), ShadowToast.getTextOfLatestToast());
    }
}
