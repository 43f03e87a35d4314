/*
 * Delete button of the empty-bin dialog: deletes the path of every entry in App.fileItems,
 * requests a rescan and marks a sorted reload as pending. It then shows a toast and starts a load
 * at once; the success toast shows even when nothing was deleted.
 */
package app.bin.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import app.recover.item.FileItem;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

public class EmptyBinListener implements DialogInterface.OnClickListener {
	public final BinFragment fragment;
	
	public EmptyBinListener(BinFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (App.fileItems != null && !App.fileItems.isEmpty()) {
			for (int i = 0; i < App.fileItems.size(); i++) {
				FileItem.deleteRecursive(
						App.fileItems.get(i).absolutePath);
			}
			App.binRescanAsked = true;
			App.binLoaded = false;
			BinFragment.reloadPending = true;
			BinFragment.sortPending = true;
		}
		Toast.makeText(fragment.getActivity(),
				R.string.empty_bin_success_toast,
				Toast.LENGTH_LONG).show();
		dialog.dismiss();
		BinFragment.sortPending = true;
		// App.binLoaded is false after a deletion, so this load waits in its loop until the rescan
		// finishes or the fragment pauses.
		fragment.new LoadBinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
