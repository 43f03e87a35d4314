/*
 * Handles a tap in the auto-clear period dialog. The chosen index goes into
 * SettingsFragment.autoClearIndex and is persisted through settingsStore, and the switch and
 * summary are brought in line with it. Index 0 counts as disabled; any other index turns
 * auto-clear on and names the matching entry of auto_clear_periods.
 */
package app.settings;

import android.content.DialogInterface;

import com.landario.recoverbin.subs.R;

public class AutoClearPeriodListener implements DialogInterface.OnClickListener {

    private final SettingsFragment settings;

    public AutoClearPeriodListener(SettingsFragment settings) {

        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Tapping the index already stored changes nothing and leaves the dialog open, because
        // dismiss is reached only inside this branch.
        if (which != settings.autoClearIndex) {
            switch (which) {
                case 0:
                    settings.autoClearIndex = 0;
                    break;
                case 1:
                    settings.autoClearIndex = 1;
                    break;
                case 2:
                    settings.autoClearIndex = 2;
                    break;
                case 3:
                    settings.autoClearIndex = 3;
                    break;
                // Indexes 0 to 3 map to themselves; any other value falls back to 0 and is stored
                // as disabled.
                default:
                    settings.autoClearIndex = 0;
            }
            settings.settingsStore.setAutoClearMode(settings.autoClearIndex);

            if (settings.autoClearIndex == 0) {
                settings.autoClearSummary.setText(R.string.auto_clear_disabled);
                settings.autoClearSwitch.setOnCheckedChangeListener(null);
                settings.autoClearSwitch.setChecked(false);
                settings.autoClearSwitch.setOnCheckedChangeListener(settings.autoClearListener);
            } else {
                settings.autoClearSwitch.setOnCheckedChangeListener(null);
                settings.autoClearSwitch.setChecked(true);
                settings.autoClearSwitch.setOnCheckedChangeListener(settings.autoClearListener);
                // Example: choosing index 2 shows auto_clear_summary, a space, then the third
                // entry of auto_clear_periods.
                String period = settings.getResources().getStringArray(R.array.auto_clear_periods)[settings.autoClearIndex];
                settings.autoClearSummary.setText(settings.getString(R.string.auto_clear_summary) + " " + period);
            }
            dialog.dismiss();

        }

    }
}
