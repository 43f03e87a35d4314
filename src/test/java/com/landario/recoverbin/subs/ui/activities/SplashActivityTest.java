/*
 * Robolectric tests of where SplashActivity sends the user. Each test seeds preferences through
 * Prefs and starts the splash with launch. It then uses shownFor to pretend the splash has been up
 * for some time, and checks which activity, if any, was started. shownFor must follow launch,
 * because it rewrites the running activity's startTime.
 */
package com.landario.recoverbin.subs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Every test starts from emptied preferences that hold only this one boolean key, set to
     * false.
     */
    @Before
    public void privacyAccepted() {
        Prefs.prefs.edit().clear().putBoolean("jfjyf8vjhv9", false).commit();
    }

    @After
    public void clearPrefs() {
        // Prefs.prefs is reached statically, so clearing it here keeps one test's writes from
        // reaching the next.
        Prefs.prefs.edit().clear().commit();
    }

    private static SplashActivity launch(Intent intent) {
        // setup() drives the activity through create, start and resume, so anything the splash
        // schedules at start is queued before a test moves its clock.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The splash reads the machine's clock: its start is moved back instead of waiting. */
    private static void shownFor(SplashActivity splash, long millis) {
        splash.startTime = System.currentTimeMillis() - millis;
        // Runs the main-looper tasks that fall due within one second of Robolectric's paused
        // clock, which gives anything the splash has posted a turn to see the moved startTime.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void firstRunWaitsForContinue() {
        // Clearing again drops the key that the @Before method wrote, so this launch sees no
        // stored preferences at all.
        Prefs.prefs.edit().clear().commit();
        SplashActivity splash = launch(null);
        shownFor(splash, 8000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.button_continue).getVisibility());
    }

    @Test
    public void countsTheOpenAndGoesToWelcomeOnceThePaywallWasShown() {
        Prefs.prefs.edit().putBoolean("KEY_PREMIUM_SHOWNf76", true).commit();
        SplashActivity splash = launch(null);
        assertEquals(2, splash.prefs.getOpenCount());
        // The Remote Config fetch registered at start stores its values (here the defaults).
        assertEquals(90, Prefs.prefs.getInt("recovery_success_percentage", 0));
        // Billing answers unavailable, so the splash waits past 5.4 s for its 7.5 s limit.
        shownFor(splash, 6000);
        // getNextStartedActivity hands out each started intent once, so null here means nothing
        // had been started at the 6 s mark.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shownFor(splash, 8000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void proWithWelcomeDoneGoesToMainPassingFromServiceOn() {
        Prefs.prefs.edit().putBoolean("875vvvvhyj", true).commit();
        Prefs.instance.setProUnlocked(true);
        SplashActivity splash = launch(new Intent().putExtra("FROM_SERVICE", true));
        shownFor(splash, 8000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FROM_SERVICE", false));
    }

    @Test
    public void theThirteenthOpenShowsThePaywallAgain() {
        Prefs.prefs.edit().putBoolean("KEY_PREMIUM_SHOWNf76", true).putInt("67578jhvjhicf", 10).commit();
        SplashActivity splash = launch(null);
        shownFor(splash, 8000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("from_activity", 0));
    }

    @Test
    public void backCancelsTheRouting() {
        SplashActivity splash = launch(null);
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // The later 8 s run shows that back also stops the routing, not just the activity, because
        // no intent follows.
        shownFor(splash, 8000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
