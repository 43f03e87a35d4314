/*
 * Dialog button handler that writes true under the same preference key as DismissClickListener and
 * dismisses the dialog. It then opens the market page for the activity's own package through
 * FileUtils.openAppInMarket.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.prefs.Prefs;
import app.util.FileUtils;

public final class RateClickListener implements DialogInterface.OnClickListener {
	public final Activity activity;
	public final Prefs settings;

	public RateClickListener(Prefs settings, Activity activity) {
		this.settings = settings;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = Prefs.prefs.edit();
		editor.putBoolean("ojoj87vhvi", true);
		editor.apply();
		dialog.dismiss();
		FileUtils.openAppInMarket(activity, activity.getPackageName());
	}
}
