/*
 * Applies a theme picked from a settings dialog. A new choice is mapped to a theme index, shown in
 * the summary from the themes string array and saved to preferences. The app's activities are then
 * closed and MainActivity is restarted with a fade, so the theme is used from the start. Choosing
 * the current theme does nothing.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

import java.util.Objects;

public class ThemeChoiceListener implements DialogInterface.OnClickListener {

    public final SettingsFragment settings;

    public ThemeChoiceListener(SettingsFragment settings) {
        this.settings  = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Comparing with themeIndex first keeps a repeat choice from restarting the app; the
        // dialog then stays open.
        if (which != settings.themeIndex) {
            try {
                // Values 0 to 16 keep their number and anything else becomes 0; for example, 5
                // stays 5, while 17 or -1 gives 0.
                switch (which) {
                    case 0:
                        settings.themeIndex = 0;
                        break;
                    case 1:
                        settings.themeIndex = 1;
                        break;
                    case 2:
                        settings.themeIndex = 2;
                        break;
                    case 3:
                        settings.themeIndex = 3;
                        break;
                    case 4:
                        settings.themeIndex = 4;
                        break;
                    case 5:
                        settings.themeIndex = 5;
                        break;
                    case 6:
                        settings.themeIndex = 6;
                        break;
                    case 7:
                        settings.themeIndex = 7;
                        break;
                    case 8:
                        settings.themeIndex = 8;
                        break;
                    case 9:
                        settings.themeIndex = 9;
                        break;
                    case 10:
                        settings.themeIndex = 10;
                        break;
                    case 11:
                        settings.themeIndex = 11;
                        break;
                    case 12:
                        settings.themeIndex = 12;
                        break;
                    case 13:
                        settings.themeIndex = 13;
                        break;
                    case 14:
                        settings.themeIndex = 14;
                        break;
                    case 15:
                        settings.themeIndex = 15;
                        break;
                    case 16:
                        settings.themeIndex = 16;
                        break;
                    default:
                        settings.themeIndex = 0;
                        break;
                }
                // The index must fall inside R.array.themes, or this throws and the catch below
                // skips the save and the restart.
                settings.themeSummary.setText(settings.getResources().getStringArray(R.array.themes)[settings.themeIndex]);
                // A null settingsStore throws here, so the catch below skips the save and the
                // restart.
                Objects.requireNonNull(settings.settingsStore);
                SharedPreferences.Editor editor = Prefs.prefs.edit();
                editor.putInt("htfthfuyt66", settings.themeIndex);
                editor.apply();
                // A toast failure is ignored so the restart still runs.
                try {
                    Toast.makeText(settings.getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }

                // Closes this activity and those below it in the task before MainActivity starts
                // again.
                settings.getActivity().finishAffinity();
                try {
                    Bundle bundleAnimation = ActivityOptionsCompat.makeCustomAnimation(settings.getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                    // Any failure to start the activity is ignored.
                    settings.startActivity(new Intent(settings.getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), bundleAnimation);
                } catch (Throwable ignored) {
                }

                // Runs after the restart has been requested.
                dialog.dismiss();

            } catch (Exception ignored) {
            }
        }
    }
}
