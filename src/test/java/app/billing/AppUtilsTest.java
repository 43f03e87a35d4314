/*
 * Checks three AppUtils helpers under Robolectric: the storage permission check and request, the
 * store-installer check, which depends on a prefs flag and on pro state, and the blink animation
 * on a label.
 */
package app.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storagePermissionsAreAskedWithCode2AndNeedBoth() {
        // The Robolectric application starts with no permissions granted.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(AppUtils.hasStoragePermissions(app));
        AppUtils.requestStoragePermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 2 and lists WRITE before READ.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // READ alone is not enough; both permissions are needed.
        assertFalse(AppUtils.hasStoragePermissions(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppUtils.hasStoragePermissions(app));
    }

    @Test
    public void installerCheckNeedsTheFlagAStoreInstallerAndNoPro() {
        Prefs prefs = new Prefs(app);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // A store installer alone gives false while the flag is unset.
        assertFalse(AppUtils.isInstalledFromStore(prefs, app));
        prefs.setBooleanFlag("hfhgf67f3vhjBJ765", true);
        assertTrue(AppUtils.isInstalledFromStore(prefs, app));
        // Any other installer package turns the result false again.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.sideload");
        assertFalse(AppUtils.isInstalledFromStore(prefs, app));
        // This installer package is accepted as well.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.google.android.feedback");
        assertTrue(AppUtils.isInstalledFromStore(prefs, app));
        // Unlocking pro makes the check false even with the flag and an accepted installer.
        prefs.setProUnlocked(true);
        assertFalse(AppUtils.isInstalledFromStore(prefs, app));
    }

    @Test
    public void emptyLabelBlinksForever() {
        TextView label = new TextView(app);
        AppUtils.startBlinking(label);
        Animation blink = label.getAnimation();
        // The label blinks with endless repeats of a 500 ms animation.
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
        assertEquals(500, blink.getDuration());
    }
}
