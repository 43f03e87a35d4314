/*
 * Applies the language picked in a settings dialog's single-choice list and updates the language
 * summary. It then closes the app's activities and restarts MainActivity so the new locale takes
 * effect.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import app.util.FileUtils;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

public class FolderChoiceListener implements DialogInterface.OnClickListener {

    public final SettingsFragment settings;

    public FolderChoiceListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is not used; the choice comes from the list's checked position, which must be set,
        // since -1 would index outside languageCodes.
        int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        String locale = settings.languageCodes[position];
        FileUtils.setAppLocale(settings.getActivity(), locale);
        settings.languageSummary.setText(settings.languageNames[settings.findLanguageIndex(settings.languageCodes)]);
        // A toast failure is ignored so the restart still happens.
        try {
            Toast.makeText(settings.getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
        // finishAffinity closes this activity and the ones below it in the task before
        // MainActivity is started again.
        settings.getActivity().finishAffinity();
        try {
            Bundle bundleAnimation = ActivityOptionsCompat.makeCustomAnimation(settings.getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
            settings.startActivity(new Intent(settings.getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), bundleAnimation);
        } catch (Throwable ignored) {
        }
    }
}
