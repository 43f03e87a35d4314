/*
 * Closes the selection bar, which clears the adapter's selection, and dismisses the restore dialog
 * without restoring anything.
 */
package app.archived.results;

import android.content.DialogInterface;

public class RestoreCancelListener implements DialogInterface.OnClickListener {
    public final ArchiveListFragment fragment;

    public RestoreCancelListener(ArchiveListFragment fragment) {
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
