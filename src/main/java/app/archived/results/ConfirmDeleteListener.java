/*
 * Handles the confirm button of the delete dialog. Each selected file row is deleted from storage
 * along with its thumbnail and removed from the adapter. displayItems is then rebuilt from the
 * adapter's items, and the counts are refreshed. Finally it ends selection mode, shows a success
 * or failure toast, and closes the dialog.
 */
package app.archived.results;

import android.content.DialogInterface;
import android.widget.Toast;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

import app.recover.item.FileRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener
{

    public final RestoredFragment fragment;

    public ConfirmDeleteListener(RestoredFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RestoredFragment fragment = this.fragment;
        // Set when a selected file is left on storage, so the failure text is shown in place of success.
        boolean failed = false;
        try {
            List<Integer> selected = fragment.adapter.getSelectedPositions();
            try {
                // Walks the selection from its last entry to its first. When the positions are in
                // ascending order, removing a row then leaves the lower positions that are still
                // to be visited unchanged.
                for (int i = selected.size(); --i >= 0;) {
                    try {
                        int adapterPos = selected.get(i);
                        // Header rows can be selected too; they are skipped, not deleted.
                        if (fragment.displayItems.get(adapterPos) instanceof FileRecord) {
                            FileRecord record = (FileRecord) fragment.displayItems.get(adapterPos);
                            FileRecord.deleteRecursive(record.path);
                            // The file is checked again after the delete call because
                            // deleteRecursive reports nothing here. A file still present marks the
                            // run as failed and keeps its row.
                            if (new File(record.path).exists()) {
                                failed = true;
                                continue;
                            }
                            // The thumbnail is looked up in App.thumbnailDir under the record's
                            // file name.
                            File thumbFile = new File(App.thumbnailDir, new File(record.path).getName());
                            if (thumbFile.exists()) {
                                FileRecord.deleteRecursive(thumbFile.getAbsolutePath());
                            }
                            fragment.adapter.removeItem(adapterPos);
                        }
                    } catch (Exception ignored) { failed = true; }
                }
                // Refreshes after the loop. displayItems is then refilled from adapter.items, an
                // empty list if that is null, so both hold the same rows for updateCounts.
                fragment.adapter.notifyDataSetChanged();
                fragment.displayItems.clear();
                fragment.displayItems.addAll(fragment.adapter.items != null ? fragment.adapter.items : new ArrayList());
                fragment.updateCounts();
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}
        // Runs even if the steps above threw, so selection mode always ends.
        if (fragment.actionMode != null) {
            fragment.actionMode.finish();
            fragment.actionMode = null;
        }
        Toast.makeText(fragment.getActivity(), failed ? R.string.delete_failed_toast : R.string.delete_success_toast, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }

}
