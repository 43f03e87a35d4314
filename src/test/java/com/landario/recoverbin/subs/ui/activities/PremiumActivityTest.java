/*
 * Robolectric tests of PremiumActivity. The first follows a first run: SplashActivity's continue
 * button opens the paywall with from_activity 1, a trial tap only toasts because no store answers,
 * and the basic link records the paywall as shown and moves on to WelcomeActivity. The second sets
 * pro before building PremiumActivityMulti and PremiumActivity and checks that both show the
 * upgraded state with the offers hidden.
 */
package com.landario.recoverbin.subs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    @Test
    public void firstRunFromSplashOffersTrialThenGoesToWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.startTime = 0; // the splash's wait is over
        splash.findViewById(R.id.button_continue).performClick();
        // Idling runs the navigation the click posted, so the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("from_activity", 0));

        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, next).setup().get();
        assertEquals("Try Pro free for 7 days", ((TextView) premium.findViewById(R.id.tv_try_premium)).getText().toString());
        // The disclaimer carries the yearly price that follows the trial.
        assertTrue(premium.disclaimerText.getText().toString().contains("$11.99"));

        // No store under Robolectric: no product details, so the purchase waits; pro stays off.
        premium.startTrialButton.performClick();
        assertEquals(premium.getString(R.string.purchase_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.instance.isProUnlocked());

        premium.startBasicText.performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Prefs.prefs.getBoolean("KEY_PREMIUM_SHOWNf76", false));
        assertTrue(premium.isFinishing());
    }

    @Test
    public void proUserSeesBothPaywallsUpgraded() {
        // Pro is set before either screen is built, so both render the upgraded state from the
        // start.
        Prefs.instance.setProUnlocked(true);
        PremiumActivityMulti multi = Robolectric.buildActivity(PremiumActivityMulti.class).setup().get();
        // The second screen rebinds billing and rechecks purchases; a failed query keeps pro.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Idling lets the billing callbacks finish before pro is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.instance.isProUnlocked());

        assertFalse(premium.startTrialButton.isEnabled());
        assertEquals(premium.getString(R.string.upgraded_to_vip), premium.startTrialButton.getText().toString());
        // isShown is false when the view or any of its parents is not visible.
        assertFalse(premium.disclaimerText.isShown());
        assertFalse(multi.trialButton.isEnabled());
        assertEquals(premium.getString(R.string.upgraded_to_vip), multi.trialButton.getText().toString());
        // Only the trial button stays, relabelled; the paid offers are hidden.
        assertFalse(multi.monthlyButton.isShown());
        assertFalse(multi.offYearlyButton.isShown());
    }
}
