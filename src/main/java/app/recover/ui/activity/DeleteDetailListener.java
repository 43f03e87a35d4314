/*
 * Handles confirmation of the delete dialog in DetailActivity, for any button. It deletes the
 * item's path with FileItem.deleteRecursive, plus a thumbnail in App.thumbnailDir with the same
 * file name. It then clears App.binLoaded, asks for a bin rescan, and returns the item's position
 * under "removal_bin" with RESULT_OK.
 */
package app.recover.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.DetailActivity;

import app.recover.item.FileItem;

import java.io.File;

public class DeleteDetailListener implements DialogInterface.OnClickListener {
    public final DetailActivity activity;

    public DeleteDetailListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // delete file
        FileItem.deleteRecursive(activity.item.absolutePath);
        final File file = new File(activity.item.absolutePath);
        final File thumbnail = new File(App.thumbnailDir, file.getName());
        if (thumbnail.exists()) {
            // The thumbnail is matched by file name only, so same-named files in different folders
            // share it.
            FileItem.deleteRecursive(thumbnail.getAbsolutePath());
        }

        // A rescan drops the deleted file from App.fileItems, so a later load does not list it.
        App.binRescanAsked = true;
        App.binLoaded = false;
        activity.removed = true;
        Toast.makeText(activity, R.string.delete_success_toast, Toast.LENGTH_LONG).show();
        dialog.dismiss();

        Intent intent = new Intent();
        // The caller uses this position to drop the row without a full reload.
        intent.putExtra("removal_bin", activity.position);
        // Activity finished ok, return the data
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
