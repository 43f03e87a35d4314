/*
 * Dialog button handler that writes true under a fixed key in the shared Prefs.prefs store,
 * applied in the background, and then dismisses the dialog; RateClickListener writes the same key.
 */
package app.billing;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.prefs.Prefs;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	public final Prefs settings;

	public DismissClickListener(Prefs settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = Prefs.prefs.edit();
		editor.putBoolean("ojoj87vhvi", true);
		editor.apply();
		dialog.dismiss();
	}
}
