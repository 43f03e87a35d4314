/*
 * Handles Cancel in the auto-clear period dialog. It detaches the listener on the owning
 * SettingsFragment's switch, turns the switch off and reattaches it, so the change does not
 * re-enter autoClearListener. It then stores mode 0 and shows the disabled summary.
 */
package app.settings;

import android.content.DialogInterface;

import com.landario.recoverbin.subs.R;

public class AutoClearCancelListener implements DialogInterface.OnClickListener {

    private final SettingsFragment settings;

    public AutoClearCancelListener(SettingsFragment settings) {

        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.autoClearSwitch.setOnCheckedChangeListener(null);
        settings.autoClearSwitch.setChecked(false);
        settings.autoClearSwitch.setOnCheckedChangeListener(settings.autoClearListener);
        settings.autoClearIndex = 0;
        settings.settingsStore.setAutoClearMode(settings.autoClearIndex);
        settings.autoClearSummary.setText(R.string.auto_clear_disabled);
    }
}
