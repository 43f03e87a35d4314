/*
 * Drives the rate prompt through its three buttons on one MainActivity and reads the effect of
 * each click straight from the shared preferences. The preference values are committed before the
 * activity is built, so the prompt already shows once setup ends. The same dialog instance is
 * clicked three times: Later (negative), then Dismiss (neutral), then Rate (positive).
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate prompt's three buttons (RateClickListener, LaterClickListener, DismissClickListener). */
@RunWith(RobolectricTestRunner.class)
public class RateClickListenerTest {
    /**
     * Idles the main looper after the click, so the listener's posted work and its preference
     * commits have landed before the caller asserts.
     */
    private void click(AlertDialog prompt, int which) {
        prompt.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laterCountsAnOpenHideAndRateStopAsking() {
        // A licensed user on the 7th open with 2 sessions gets the prompt.
        Prefs.prefs.edit().putBoolean("hfhgf67f3vhjBJ765", true).putInt("67578jhvjhicf", 7).putInt("hhhhh678gy", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        // Later raises the open count from the seeded 7 to 8 and leaves the ojoj87vhvi flag unset.
        assertEquals(8, Prefs.instance.getOpenCount());
        assertFalse(Prefs.prefs.getBoolean("ojoj87vhvi", false));

        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Prefs.prefs.getBoolean("ojoj87vhvi", false));

        // The flag is cleared again so the check below proves that Rate sets it itself, not that
        // Dismiss left it set.
        Prefs.prefs.edit().putBoolean("ojoj87vhvi", false).commit();
        // Drains every activity start recorded so far, so the next getNextStartedActivity returns
        // the intent started by Rate.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Prefs.prefs.getBoolean("ojoj87vhvi", false));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens a VIEW intent on the store details URI built from this app's package name.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }
}
