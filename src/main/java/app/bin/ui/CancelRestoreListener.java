/*
 * Cancel button of the restore confirmation: finishes the fragment's action mode, whose callback
 * then clears the selection, and closes the dialog.
 */
package app.bin.ui;

import android.content.DialogInterface;

public class CancelRestoreListener
		implements DialogInterface.OnClickListener {
	public final BinFragment fragment;
	
	public CancelRestoreListener(BinFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.actionMode != null) {
			fragment.actionMode.finish();
			fragment.actionMode = null;
		}
		dialog.dismiss();
	}
}
