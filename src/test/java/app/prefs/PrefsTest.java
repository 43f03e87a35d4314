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
        assertTrue(prefs.isFirstLaunch());
        assertTrue(prefs.isEnabledDefault());
        assertFalse(prefs.isProUnlocked());
        assertEquals(1, prefs.getOpenCount());
        assertEquals(0, prefs.getAttemptCount());
    }

    @Test
    public void storedValuesReadBack() {
        prefs.setAttemptCount(3);
        prefs.setFirstLaunch(false);
        prefs.setBooleanFlag("ddrrffe56", false);
        prefs.incrementSessionCount();
        prefs.incrementSessionCount();
        // each value is read back under the key it was stored under
        assertEquals(3, prefs.getAttemptCount());
        assertFalse(prefs.isFirstLaunch());
        assertFalse(prefs.getBooleanFlag("ddrrffe56"));
        assertEquals(2, prefs.getSessionCount());

        prefs.setProUnlocked(true);
        prefs.setProUnlocked(false);
        assertFalse(prefs.isProUnlocked());
        assertTrue(Prefs.prefs.getBoolean("KEY_ONCE_PURCHASED_USERf67f7", false)); // the purchase marker stays
    }

    @Test
    public void restoredPathListKeepsEachPathOnce() {
        assertTrue(prefs.rememberItem("/sdcard/a.jpg"));
        assertTrue(prefs.rememberItem("/sdcard/b.jpg"));
        assertFalse(prefs.rememberItem("/SDCARD/A.JPG"));
        assertEquals("[/sdcard/a.jpg, /sdcard/b.jpg]", prefs.getItemList().toString());
        prefs.removeFromList("/sdcard/A.JPG"); // removal matches case
        prefs.removeFromList("/sdcard/a.jpg");
        assertEquals("[/sdcard/b.jpg]", prefs.getItemList().toString());
    }
}
