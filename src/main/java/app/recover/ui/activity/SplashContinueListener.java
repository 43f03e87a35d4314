/*
 * Saves false under a fixed key in the splash activity's SharedPreferences, then posts
 * checkRunnable to the activity's handler. apply writes in the background, and the zero delay
 * still runs the check after this click returns. A null prefs throws NullPointerException.
 */
package app.recover.ui.activity;

import android.content.SharedPreferences;
import android.view.View;

import com.landario.recoverbin.subs.ui.activities.SplashActivity;

import java.util.Objects;

public class SplashContinueListener implements View.OnClickListener{
    public final SplashActivity activity;

    public SplashContinueListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = Objects.requireNonNull(activity.prefs).prefs.edit();
        editor.putBoolean("jfjyf8vjhv9", false);
        editor.apply();
        activity.handler.postDelayed(activity.checkRunnable, 0);
    }
}
