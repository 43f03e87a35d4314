/*
 * Handles the negative button of the fragment's delete confirmation: it ends any open selection
 * action mode, clears the fragment's reference to it, and closes the dialog without deleting
 * anything.
 */
package app.bin.ui;

import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;

public class CancelDeleteListener2 implements DialogInterface.OnClickListener {
    public final RestoredFromBinFragment fragment;

    public CancelDeleteListener2(RestoredFromBinFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        ActionMode mode = this.fragment.actionMode;
        if (mode != null) {
            mode.finish();
            this.fragment.actionMode = null;
        }
        dialog.dismiss();
    }
}
