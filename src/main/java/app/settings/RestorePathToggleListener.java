/*
 * Writes the picked option to preferences as a boolean and updates the setting's summary line,
 * showing either the original-path text or the restore folder path.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.prefs.Prefs;

import com.landario.recoverbin.subs.R;

import java.util.Objects;

/**
 * Handles the restore-location choice. The selection is kept in settings.restoreBinPathIndex.
 */
public class RestorePathToggleListener implements DialogInterface.OnClickListener {

    public final SettingsFragment settings;

    public RestorePathToggleListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Picking the option already selected does nothing and leaves the dialog open.
        if (which != settings.restoreBinPathIndex) {
            try {
                // Index 1 stays 1; 0 and any other value become 0.
                if (which != 0) {
                    if (which != 1) {
                        settings.restoreBinPathIndex = 0;
                    } else {
                        settings.restoreBinPathIndex = 1;
                    }
                } else {
                    settings.restoreBinPathIndex = 0;
                }

                // Stored as true for option 0 and false for option 1.
                boolean value = settings.restoreBinPathIndex == 0;
                Objects.requireNonNull(settings.settingsStore);
                SharedPreferences.Editor editor = Prefs.prefs.edit();
                editor.putBoolean("hhahhhgggt6g", value);
                editor.apply();

                // The summary is chosen by asking settingsStore, not from the index just set.
                if (settings.settingsStore.isRestoreToOriginal()) {
                    settings.restoreBinPathSummary.setText(R.string.restore_bin_path_summary_original_path);
                } else {
                    settings.restoreBinPathSummary.setText(settings.getString(R.string.restore_bin_path_summary_restore_folder, settings.settingsStore.getBinRestorePath()));
                }

                // Reached only if nothing above threw; a thrown exception is swallowed and the
                // dialog stays open.
                dialog.dismiss();

            } catch (Exception ignored) {
            }
        }
    }
}
