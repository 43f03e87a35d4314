package app.bin.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.recover.item.FileItem;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

import java.util.List;

/**
 * Restores each selected file to item.getPath(settings), counts it with incrementRestoreCount, and
 * removes its row.
 */
public class RestoreSelectedListener
		implements DialogInterface.OnClickListener {
	public final BinFragment fragment;
	
	public RestoreSelectedListener(BinFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog,
						int which) {
		// Set when any selected file is not restored; the toast then reports the failure.
		boolean failed = false;
		try {
			List<Integer> positionsList =
					fragment.adapter
							.getSelectedPositions();
			
			try {
				int itemsLen = positionsList
						.size();
				// Same end-first walk as DeleteSelectedListener. With ascending positions, later
				// indices stay valid after each removal.
				while (--itemsLen >= 0) {
					try {
						int pos = positionsList
								.get(itemsLen);
						FileItem item = fragment.binItems.get(pos);
						boolean restored = FileItem
								.restoreFile((MainActivity) fragment.getActivity(),
										item.absolutePath, item.getPath(fragment.settings),
										false,
										item);
						if (!restored) {
							failed = true;
							continue;
						}
						// Reached only when restoreFile copied the file back, so only completed restores
						// are counted.
						fragment.settings.incrementRestoreCount();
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
		
		Toast.makeText(fragment.getActivity(),
				failed ? R.string.restore_files_failed_message : R.string.restore_files_success_message,
				Toast.LENGTH_LONG).show();
		dialog.dismiss();
	}
}
