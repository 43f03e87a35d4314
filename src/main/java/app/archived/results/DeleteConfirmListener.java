/*
 * Handles the delete confirmation. It walks the adapter's selected positions from last to first,
 * passes each selected file's path, and any thumbnail with the same name, to
 * RecoveredFile.rememberPath, and removes the row from the adapter. It then copies the adapter's
 * rows back into the fragment's items and updates the counts. Any failure marks the run as failed,
 * which picks the toast text, and the bar is closed in every case.
 */
package app.archived.results;

import android.content.DialogInterface;
import android.widget.Toast;

import app.recover.item.ListItem;
import app.recover.item.RecoveredFile;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ArchiveListFragment fragment;

    public DeleteConfirmListener(ArchiveListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set when a selected row fails, so the failure text is shown in place of success.
        boolean failed = false;

        try {
            List<Integer> positions = fragment.adapter.getSelectedPositions();
            int size = positions.size();
            // Three selected positions are read at indexes 2, 1 and 0. Header rows in the
            // selection are passed over.
            while (--size >= ArchiveListFragment.INITIAL_POSITION) {

                try {
                    int pos = positions.get(size);

                    if (fragment.items.get(pos) instanceof RecoveredFile) {
                        RecoveredFile item = (RecoveredFile) fragment.items.get(pos);
                        RecoveredFile.rememberPath(((MainActivity) fragment.getActivity()), item.path);
                        File file = new File(item.path);
                        // The thumbnail is looked up in App.thumbnailDir under the file's own
                        // name, so a/b/c.jpg maps to thumbnailDir/c.jpg.
                        File thumbnailFile = new File(App.thumbnailDir, file.getName());
                        if (thumbnailFile.exists()) {
                            RecoveredFile.rememberPath(((MainActivity) fragment.getActivity()), thumbnailFile.getAbsolutePath());
                        }
                        fragment.adapter.removeItem(pos);
                    }
                } catch (Exception ignored) {
                    // One bad row marks the run as failed, but the loop goes on with the remaining
                    // rows.
                    failed = true;
                }
            }
            fragment.adapter.notifyDataSetChanged();

            // items is rebuilt from the adapter's rows so the two hold the same rows before
            // updateCounts reads the sizes.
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
        Toast.makeText(fragment.getActivity(), failed ? R.string.delete_failed_toast : R.string.delete_success_toast, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
}
