/*
 * Robolectric test that a click on the welcome start button records the welcome as done through
 * Prefs. It also checks that the click opens MainActivity with the FROM_SERVICE extra carried over
 * and finishes the welcome screen.
 */
package com.landario.recoverbin.subs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void clearPrefs() {
        Prefs.prefs.edit().clear().commit();
    }

    @Test
    public void startMarksTheWelcomeDoneAndOpensMainPassingFromServiceOn() {
        // Cleared first so that the not-done precondition checked below holds whatever ran before.
        Prefs.prefs.edit().clear().commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("FROM_SERVICE", true)).setup().get();
        assertFalse(Prefs.instance.isWelcomeDone());

        // performClick runs the button's click listener at once, so the effects can be asserted
        // right after.
        welcome.findViewById(R.id.button_welcome_start).performClick();

        assertTrue(Prefs.instance.isWelcomeDone());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FROM_SERVICE", false));
        assertTrue(welcome.isFinishing());
    }
}
