package app.bin.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.recover.item.FileItem;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import java.io.File;
import java.util.List;

/**
 * Deletes each selected file, plus the thumbnail of the same name in App.thumbnailDir, then ends
 * the action mode.
 */
public class DeleteSelectedListener implements DialogInterface.OnClickListener {
	public final BinFragment fragment;
	
	public DeleteSelectedListener(BinFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog,
						int which) {
		// Set when any selected file is not deleted; the toast then reports the failure.
		boolean failed = false;
		try {
			List<Integer> positionsList =
					fragment.adapter.getSelectedPositions();
			
			try {
				int itemsLen = positionsList.size();
				// Walks from the end of the positions list. With ascending positions, removing a
				// row never shifts a position still to be handled.
				while (--itemsLen >= 0) {
					// A failing item is skipped and the loop goes on.
					try {
						int pos = positionsList.get(itemsLen);
						FileItem item = fragment.binItems.get(pos);
						FileItem.deleteRecursive(item.absolutePath);
						File file = new File(item.absolutePath);
						// A file still there was not deleted, so its row stays.
						if (file.exists()) {
							failed = true;
							continue;
						}
						File thumb = new File(App.thumbnailDir,
								file.getName());
						if (thumb.exists()) {
							FileItem.deleteRecursive(
									thumb.getAbsolutePath());
						}
						fragment.adapter.removeItem(pos);
						fragment.binItems.remove(pos);
					} catch (Exception ignore) {
						failed = true;
					}
				}
				fragment.adapter.notifyDataSetChanged();
			} catch (Exception ignore) {
			}
			
			if (fragment.actionMode != null) {
				fragment.actionMode.finish();
				fragment.actionMode = null;
			}
			
		} catch (Exception ignore) {
			if (fragment.actionMode != null) {
				fragment.actionMode.finish();
				fragment.actionMode = null;
			}
		}
		
		// A rescan drops the deleted files from App.fileItems, so a later load does not list them.
		App.binRescanAsked = true;
		App.binLoaded = false;
		
		// The success toast shows only when every selected file was deleted.
		Toast.makeText(fragment.getActivity(),
				failed ? R.string.delete_failed_toast : R.string.delete_success_toast,
				Toast.LENGTH_LONG).show();
		
		dialog.dismiss();
	}
}
