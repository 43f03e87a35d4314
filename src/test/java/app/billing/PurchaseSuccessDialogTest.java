/*
 * Checks that pressing the submit button on the purchase success sheet, shown over the paywall,
 * makes the paywall start SplashActivity in a new task and finish itself. The main looper is idled
 * after showing the sheet and after the click, so the posted work has run before the assertions.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.landario.recoverbin.subs.ui.activities.PremiumActivity;
import com.landario.recoverbin.subs.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseSuccessDialogTest {
    @Test
    public void dismissingTheSheetRestartsTheApp() {
        PremiumActivity paywall = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        PurchaseSuccessDialog sheet = new PurchaseSuccessDialog();
        sheet.show(paywall.getSupportFragmentManager(), null);
        // show() only commits the fragment transaction, so until the looper runs it the dialog has
        // not been created and getDialog() would be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.getDialog().isShowing());

        sheet.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(paywall).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The mask tests only the new-task bit, so any other flags set on the restart intent do
        // not fail the check.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(paywall.isFinishing());
    }
}
