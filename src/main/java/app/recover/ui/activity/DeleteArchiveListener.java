/*
 * Handles confirmation of the delete dialog in DetailArchiveActivity, for any button. It passes
 * the item's path, and a thumbnail in App.thumbnailDir with the same file name, to
 * RecoveredFile.rememberPath. It then marks the activity removed and finishes it with RESULT_OK.
 */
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

    public DeleteArchiveListener(DetailArchiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // delete file
        RecoveredFile.rememberPath(activity, activity.item.path);
        final File file = new File(activity.item.path);
        // The thumbnail is matched by file name only, so two files with the same name in different
        // folders map to one thumbnail.
        final File thumbnail = new File(App.thumbnailDir, file.getName());
        if (thumbnail.exists()) {
            RecoveredFile.rememberPath(activity, thumbnail.getAbsolutePath());
        }

        activity.removed = true;
        Toast.makeText(activity, R.string.delete_success_toast, Toast.LENGTH_LONG).show();
        dialog.dismiss();

        Intent intent = new Intent();
        // The caller uses this position to take the row out of its list.
        intent.putExtra("removal_archive", activity.position);
        // Activity finished ok, return the data
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
