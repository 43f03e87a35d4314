package app.dortalia;

import android.content.SharedPreferences;

import app.prefs.Prefs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.landario.recoverbin.subs.App;

import java.util.Objects;

/**
 * After a successful fetch, copies two remote config values into shared preferences.
 */
public class SaleDayCheck implements OnCompleteListener<Boolean> {

    public final App app;

    public SaleDayCheck(App app) {
        this.app = app;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // On a failed task nothing is written, so previously stored values remain.
        if (task.isSuccessful()) {
            Prefs settings = app.prefsHelper;
            // The activated value wins when it parses as a boolean, otherwise the fallback is used
            boolean isSaleDay = app.remoteConfig.getBoolean("is_sale_day");
            // settings is only checked for null; the write goes through the static Prefs.prefs,
            // which the Prefs constructor assigns.
            Objects.requireNonNull(settings);
            SharedPreferences.Editor editor = Prefs.prefs.edit();
            editor.putBoolean("is_sale_day", isSaleDay);
            editor.apply();

            Prefs percentageSettings = app.prefsHelper;
            // Same order as above: activated, then fallback, then 0 with a log entry.
            long percentage = app.remoteConfig.getLong("recovery_success_percentage");
            Objects.requireNonNull(percentageSettings);
            SharedPreferences.Editor percentageEditor = Prefs.prefs.edit();
            // Stored as int; the cast keeps only the low 32 bits of a long outside int range.
            percentageEditor.putInt("recovery_success_percentage", (int) percentage);
            percentageEditor.apply();
        }
    }
}
