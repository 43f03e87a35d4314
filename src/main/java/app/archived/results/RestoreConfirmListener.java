/*
 * Handles the restore confirmation. It walks the selected positions from last to first and calls
 * RecoveredFile.restoreFile on each selected file. Each success raises the restore count and
 * removes the row from the adapter. Afterwards the fragment's items are rebuilt from the adapter's
 * rows, the counts are updated, the bar is closed and the toast reports whether any file failed.
 */
package app.archived.results;

import android.content.DialogInterface;
import android.widget.Toast;

import app.recover.item.ListItem;
import app.recover.item.RecoveredFile;

import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class RestoreConfirmListener implements DialogInterface.OnClickListener {
    public final ArchiveListFragment fragment;

    public RestoreConfirmListener(ArchiveListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set when a selected file is not restored, so the failure text is shown in place of success.
        boolean failed = false;

        try {
            List<Integer> positions = fragment.adapter.getSelectedPositions();
            int size = positions.size();
            while (--size >= ArchiveListFragment.INITIAL_POSITION) {
                try {
                    int pos = positions.get(size);

                    if (fragment.items.get(pos) instanceof RecoveredFile) {
                        RecoveredFile item = (RecoveredFile) fragment.items.get(pos);
                        // restoreFile is called with false. A false result marks the run as failed
                        // and skips removal, so that row stays in the list.
                        if (!RecoveredFile.restoreFile(((MainActivity) fragment.getActivity()), item, false)) {
                            failed = true;
                            continue;
                        }
                        // The restore count goes up once per restored file, and only after the
                        // restore has succeeded.
                        fragment.settings.incrementRestoreCount();
                        fragment.adapter.removeItem(pos);
                    }
                } catch (Exception ignored) {
                    failed = true;
                }
            }
            fragment.adapter.notifyDataSetChanged();

            // items is copied from the adapter so both lists hold the same rows before the counts
            // are recomputed.
            fragment.items.clear();
            fragment.items.addAll(fragment.adapter.items != null ? fragment.adapter.items : new ArrayList<ListItem>());
            fragment.updateCounts();
        } catch (Exception ignored) {
            failed = true;
        }

        if (fragment.actionMode != null) {
            fragment.actionMode.finish();
            fragment.actionMode = null;
        }
        Toast.makeText(fragment.getActivity(), failed ? R.string.restore_files_failed_message : R.string.restore_files_success_message, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
}
