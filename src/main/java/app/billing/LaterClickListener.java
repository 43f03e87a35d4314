/*
 * Dialog button handler that stores settings.getOpenCount() plus one under a fixed preference key,
 * so an open count of 3 stores 4; it does not dismiss the dialog itself.
 */
package app.billing;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.prefs.Prefs;

public final class LaterClickListener implements DialogInterface.OnClickListener {
	public final Prefs settings;

	public LaterClickListener(Prefs settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = Prefs.prefs.edit();
		editor.putInt("67578jhvjhicf", settings.getOpenCount() + 1);
		editor.apply();
	}
}
