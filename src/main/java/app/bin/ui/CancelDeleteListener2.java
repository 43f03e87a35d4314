package app.bin.ui;

import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;

public class CancelDeleteListener2 implements DialogInterface.OnClickListener {
    public final BinFragment2 fragment;

    public CancelDeleteListener2(BinFragment2 binFragment2) {
        this.fragment = binFragment2;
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
