package app.recover.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.DetailArchiveActivity;

import app.recover.item.RecoveredFile;

import java.io.File;

public class DeleteArchiveListener implements DialogInterface.OnClickListener {
    public final DetailArchiveActivity activity;

    public DeleteArchiveListener(DetailArchiveActivity thisActivity) {
        this.activity = thisActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // delete file
        RecoveredFile.rememberPath(activity, activity.item.path);
        // The thumbnail shares the file name inside App.thumbnailDir. Its path is passed to
        // rememberPath only when that file exists.
        final File mFile = new File(activity.item.path);
        final File thumbOriginal = new File(App.thumbnailDir, mFile.getName());
        if (thumbOriginal.exists()) {
            RecoveredFile.rememberPath(activity, thumbOriginal.getAbsolutePath());
        }

        activity.removed = true;
        Toast.makeText(activity, R.string.delete_success_toast, Toast.LENGTH_LONG).show();
        dialog.dismiss();

        Intent in = new Intent();
        // The handled item's position goes back to the caller under "removal_archive" with
        // RESULT_OK.
        in.putExtra("removal_archive", activity.position);
        // Activity finished ok, return the data
        activity.setResult(Activity.RESULT_OK, in);
        activity.finish();
    }
}
