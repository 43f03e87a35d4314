/*
 * Checks Prefs defaults on a fresh store, that values written through the setters read back, and
 * the duplicate and removal rules of the restored-path list. Each test instance builds a new Prefs
 * on Robolectric's application, whose preference store starts out empty for every test.
 */
package app.prefs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    // Prefs.prefs is static: bind it to this test's store
    final Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());

    @Test
    public void freshInstallDefaults() {
        assertTrue(prefs.getBooleanFlag("uyfuy7787")); // every type switch starts on
        assertTrue(prefs.isBinActivated());
        assertTrue(prefs.isRestoreToOriginal());
        assertFalse(prefs.isProUnlocked());
        assertEquals(1, prefs.getOpenCount());
        assertEquals(0, prefs.getBinSortMode());
    }

    @Test
    public void storedValuesReadBack() {
        prefs.setBinSortMode(3);
        prefs.setBinActivated(false);
        prefs.setBooleanFlag("ddrrffe56", false);
        prefs.incrementRestoreCount();
        // Two increments read back as 2, so the restore count starts at 0.
        prefs.incrementRestoreCount();
        // each value is read back under the key it was stored under
        assertEquals(3, prefs.getBinSortMode());
        assertFalse(prefs.isBinActivated());
        assertFalse(prefs.getBooleanFlag("ddrrffe56"));
        assertEquals(2, prefs.getRestoreCount());

        prefs.setProUnlocked(true);
        // Unlocking pro and then locking it again clears the unlocked state.
        prefs.setProUnlocked(false);
        assertFalse(prefs.isProUnlocked());
        assertTrue(Prefs.prefs.getBoolean("KEY_ONCE_PURCHASED_USERf67f7", false)); // the purchase marker stays
    }

    @Test
    public void restoredPathListKeepsEachPathOnce() {
        assertTrue(prefs.addBinRestoredPath("/sdcard/a.jpg"));
        assertTrue(prefs.addBinRestoredPath("/sdcard/b.jpg"));
        // The duplicate check ignores case: the upper-case form of a stored path is refused and
        // nothing is added.
        assertFalse(prefs.addBinRestoredPath("/SDCARD/A.JPG"));
        assertEquals("[/sdcard/a.jpg, /sdcard/b.jpg]", prefs.getBinRestoredPaths().toString());
        prefs.removeBinRestoredPath("/sdcard/A.JPG"); // removal matches case
        // Only the exact-case path removes the entry, and the list keeps insertion order.
        prefs.removeBinRestoredPath("/sdcard/a.jpg");
        assertEquals("[/sdcard/b.jpg]", prefs.getBinRestoredPaths().toString());
    }
}
