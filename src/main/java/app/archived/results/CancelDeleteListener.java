/*
 * Handles the dialog's cancel button. It ends any open selection mode, which also clears the
 * adapter's selection, then closes the dialog without deleting anything.
 */
package app.archived.results;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener
{

    public final RestoredFragment fragment;

    public CancelDeleteListener(RestoredFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.fragment.actionMode != null) {
            this.fragment.actionMode.finish();
            // Nulled so that the next toggleSelection starts a fresh action mode.
            this.fragment.actionMode = null;
        }
        dialog.dismiss();
    }

}
