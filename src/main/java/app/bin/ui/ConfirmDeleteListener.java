/*
 * Handles the positive button of the fragment's delete confirmation. For each selected position it
 * deletes the file recursively, and only once the path is gone does it remove that path from the
 * stored restored-bin paths, delete the matching thumbnail and drop the row from both the adapter
 * and the fragment's file list. It then ends the action mode and shows a success or failure toast
 * before closing the dialog. A failure on one entry is caught and flagged, and the remaining
 * entries are still processed.
 */
package app.bin.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import app.recover.item.FileEntry;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import java.io.File;
import java.util.List;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final RestoredFromBinFragment fragment;

    public ConfirmDeleteListener(RestoredFromBinFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // Set when any selected entry is not deleted; the toast then reports the failure.
        boolean failed = false;
        try {
            List<Integer> selectedPositions = fragment.adapter.getSelectedPositions();
            int size = selectedPositions.size();
            // Walks the selected positions from the last one down. When they are in ascending
            // order, each removal leaves the lower positions still to visit pointing at the same
            // entries.
            while (true) {
                --size;
                if (size < 0) {
                    break;
                }
                try {
                    int position = selectedPositions.get(size).intValue();
                    FileEntry entry = fragment.files.get(position);
                    FileEntry.deleteRecursive(entry.absolutePath);
                    // A file still there was not deleted, so its entry and row stay.
                    if (new File(entry.absolutePath).exists()) {
                        failed = true;
                        continue;
                    }
                    fragment.settings.removeBinRestoredPath(entry.absolutePath);
                    // The thumbnail is looked up in the app's thumbnail directory by the file's
                    // bare name, not by its full path.
                    File thumb = new File(App.thumbnailDir, new File(entry.absolutePath).getName());
                    if (thumb.exists()) {
                        FileEntry.deleteRecursive(thumb.getAbsolutePath());
                    }
                    fragment.adapter.removeItem(position);
                    fragment.files.remove(position);
                } catch (Exception ex) {
                    failed = true;
                }
            }
            fragment.adapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
        ActionMode mode = this.fragment.actionMode;
        if (mode != null) {
            mode.finish();
            this.fragment.actionMode = null;
        }
        Toast.makeText(this.fragment.getActivity(), failed ? R.string.delete_failed_toast : R.string.delete_success_toast, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
}
