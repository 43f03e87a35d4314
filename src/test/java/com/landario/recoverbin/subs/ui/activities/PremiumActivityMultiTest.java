/*
 * Robolectric test of PremiumActivityMulti, the four-offer paywall, opened with from_activity 2.
 * It checks the offer labels with their fixed prices, that each offer only shows the purchase_wait
 * toast because there are no store product details under Robolectric, and that the basic link
 * records the paywall as shown and closes without starting another screen.
 */
package com.landario.recoverbin.subs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityMultiTest {
    @Test
    public void fromAFragmentShowsFourOffersAndBasicGoesBack() {
        PremiumActivityMulti multi = Robolectric.buildActivity(PremiumActivityMulti.class,
                new Intent().putExtra("from_activity", 2)).setup().get();
        assertEquals(multi.getString(R.string.premium_start_trial), multi.trialButton.getText().toString());
        assertEquals("Monthly: $1.99", multi.monthlyButton.getText().toString());
        assertEquals("Yearly: $11.99", multi.yearlyButton.getText().toString());
        assertEquals("Yearly: $0.99 per month, save 50%", multi.offYearlyButton.getText().toString());
        assertEquals("Free for 7 days, then $11.99 per year", multi.freeTrialText.getText().toString());

        for (Button offer : new Button[]{multi.trialButton, multi.monthlyButton, multi.yearlyButton, multi.offYearlyButton}) {
            // Toasts are reset for each button, so each assert reads the toast of that click, not
            // one left from the previous one.
            ShadowToast.reset();
            offer.performClick();
            assertEquals(multi.getString(R.string.purchase_wait), ShadowToast.getTextOfLatestToast());
        }

        multi.startBasicText.performClick();
        // Nothing is started from here, unlike the splash path in PremiumActivityTest, which goes
        // on to WelcomeActivity.
        assertNull(shadowOf(multi).getNextStartedActivity());
        assertTrue(Prefs.prefs.getBoolean("KEY_PREMIUM_SHOWNf76", false));
        assertTrue(multi.isFinishing());
    }
}
