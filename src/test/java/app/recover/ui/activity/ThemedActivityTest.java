/*
 * Checks that WelcomeActivity takes its theme from an int kept in Prefs when it is created, and
 * follows a change to that int across a pause and resume. Themes are compared by the resolved
 * colorPrimary of the activity's theme against that of a known style.
 */
package app.recover.ui.activity;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemedActivityTest {

    /**
     * Prefs.prefs is shared, so the stored theme value would otherwise carry into other tests.
     */
    @After
    public void clearPrefs() {
        Prefs.prefs.edit().clear().commit();
    }

    /**
     * Resolving with references followed yields the final color value, so two themes reached
     * through different style chains still compare equal.
     */
    private static int colorPrimary(android.content.res.Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void theSavedThemeChoiceIsAppliedAndFollowedOnResume() {
        // Value 13 must give the DarkGreen style; value 5 below must give Green.
        Prefs.prefs.edit().clear().putInt("htfthfuyt66", 13).commit();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        assertEquals(colorPrimary(new ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar_DarkGreen).getTheme()),
                colorPrimary(activity.getTheme()));

        Prefs.prefs.edit().putInt("htfthfuyt66", 5).commit();
        // Pause and resume are the only steps between the change and the check, so the activity
        // has to read the value again on resume and apply it to its theme.
        controller.pause().resume();
        assertEquals(5, activity.themeId);
        assertEquals(colorPrimary(new ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar_Green).getTheme()),
                colorPrimary(activity.getTheme()));
    }
}
