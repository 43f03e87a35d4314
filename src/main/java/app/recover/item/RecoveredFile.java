/*
 * Describes one file on disk as a serializable list entry and provides the actions taken on such
 * files: restoring a copy, recording the source path, building PDF thumbnails and sharing. The
 * constructor reads name, size, date and type from the File once, so the fields are a snapshot and
 * do not follow later changes to the file. restoreFile copies the file into App.restoredDir, calls
 * rememberPath with the source path, asks the media scanner to index the copy and can show a
 * snackbar whose Open action views it. shareFiles turns paths into URIs for one send intent.
 */
package app.recover.item;

import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.archived.results.RestoredFragment;
import app.prefs.Prefs;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class RecoveredFile extends ListItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public long lastModified;
    public String label;
    public String sizeText;
    public String extension;
    public String mimeType;

    public String thumbnailPath;
    public String smallThumbnailPath;
    public int iconRes;

    /**
     * Every derived field is computed here from the same File, for example sizeText from size and
     * label from lastModified.
     */
    public RecoveredFile(File file) {
        super();

        extension = FilenameUtils.getExtension(file.getName());
        name = file.getName();
        size = file.length();
        sizeText = FileUtils.formatFileSize(size);
        path = file.getAbsolutePath();
        lastModified = file.lastModified();
        mimeType = FileUtils.getMimeTypeWildcard(file);
        iconRes = FileUtils.getFileIcon(file);
        label = FileUtils.formatDateLabel(lastModified);
    }

    /**
     * Appends path to the saved list of paths unless it is already there, ignoring case. The
     * existing entries are joined with a ']' after each one, so for stored a and b and a new path
     * c the string a]b]c] is written. If path matches an entry, nothing is written.
     */
    public static void rememberPath(AppCompatActivity activity, String path) {
        // The activity's application context must be an App, or this cast throws.
        App app = (App)activity.getApplicationContext();
        Prefs prefs = app.getPrefsHelper();
        StringBuilder sb = new StringBuilder();
        List<String> items = prefs.getExcludedPaths();
        boolean needsAdd = true;
        for (int i = 0; i < items.size(); i++) {
            sb.append(items.get(i)).append("]");
            if(items.get(i).equalsIgnoreCase(path))
                needsAdd = false;
        }

        if(needsAdd){
            sb.append(path).append("]");
            Prefs.prefs.edit().putString("jjhhyutvhw2", sb.toString()).apply();
        }
    }

    /**
     * Copies item into App.restoredDir under its own name, records the source path and starts a media
     * scan. A file with the same name is overwritten, because FileOutputStream truncates it. Any
     * exception is swallowed, which also skips the reloadPending flag.
     * Answers whether the copy was made.
     */
    public static boolean restoreFile(final AppCompatActivity activity, final RecoveredFile item, boolean showPopUp){
        try {
            File srcFile = new File(item.path);
            // The source is opened first, so a missing file throws into the outer catch and
            // restoreFile returns false.
            FileInputStream fis = new FileInputStream(srcFile);
            // Closes fis however the restore ends.
            try (fis) {
            String destPath = App.restoredDir + File.separator +  item.name;

            File destFile = new File(destPath);

            // Creates the restore folder when it is missing, so the first restore can open its
            // output stream.
            File parentFile = destFile.getParentFile();
            if(!parentFile.exists())
                parentFile.mkdirs();

            destFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(destFile);
            // A failed copy returns false here, before the path is recorded, the scan runs or
            // reloadPending is set.
            if (!FileUtils.copyStream(fis, fos, srcFile.length())) return false;

            // Errors while flushing or closing are ignored, so the restore still counts as done.
            try {
                fis.close();
                fos.flush();
                fos.close();
            } catch (Exception e2) {}

            rememberPath(activity, item.path);
            MediaScannerConnection.scanFile(activity, new String[]{destFile.toString()}, null, null);

            // With showPopUp false no snackbar appears, but reloadPending is still set below.
            if(showPopUp) {
                Snackbar snackbar = Snackbar
                        .make(activity.findViewById(android.R.id.content), activity.getString(R.string.restore_success_message, destPath), Snackbar.LENGTH_LONG);

                // The Open action reads the destination path from the action view's tag and scans
                // that file again. Once the scanner reports its URI, it opens the file with
                // ACTION_VIEW under the MIME type for its path and finishes the activity.
                snackbar.setAction(R.string.open, new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                final File file = new File(view.getTag().toString());
                                MediaScannerConnection.scanFile(activity, new String[]{file.toString()
                                        ,}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                try {
                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, FileUtils.getMimeType(file.getAbsolutePath()));
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    activity.startActivity(intent);

                                                    activity.finish();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        })
                ;

                int snackbarTextId = R.id.snackbar_text;
                int snackbarActionId = R.id.snackbar_action;

                int color = activity.getResources().getColor(R.color.textColorLightDefault);
                // The first child of the snackbar view is taken as its content layout so the
                // action text can be recolored.
                SnackbarContentLayout contentLayout = (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
                TextView actionView = contentLayout.getActionView();
                actionView.setTextColor(color);

                // Carries destPath to the Open click handler.
                snackbar.getView().findViewById(snackbarActionId).setTag(destPath);
                // Lets long destination paths wrap onto up to four lines; a missing text view is
                // ignored.
                try {
                    ((TextView)snackbar.getView().findViewById(snackbarTextId)).setMaxLines(4);
                } catch (Exception ignore) {}

                snackbar.show();

                // When onDismissed(...) runs, the activity finishes. addCallback creates the list if it is
                // still null.
                Snackbar.Callback callback = new Snackbar.Callback(){

                    // Any dismissal finishes the activity, whatever event ended the snackbar.
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if(activity!=null)
                            activity.finish();
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                    }
                };


                snackbar.addCallback(callback);
            }
            RestoredFragment.reloadPending = true;
            return true;
            }
        } catch (Exception ignore) {}
        return false;
    }

    /**
     * Only PDF files get thumbnails; for other extensions both thumbnail paths keep their earlier
     * value. The small path swaps .png for _small.png in the full path, so /t/a.png gives
     * /t/a_small.png.
     */
    public void generateThumbnail(ContextWrapper context, File file) {
        if(extension.equalsIgnoreCase("pdf")){
            thumbnailPath = FileUtils.getPdfThumbnail(context, file);
            smallThumbnailPath = new File(thumbnailPath).getAbsolutePath().replace(".png", "_small.png");
        }
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent for all paths and opens a chooser. Any failure is
     * printed and nothing is sent.
     */
    public static void shareFiles(ContextWrapper context, List<String> paths) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                File file = new File(path);
                Uri uri;
                // From Android N on, files are shared through the FileProvider whose authority is
                // the package name plus .provider; older versions use plain file URIs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                else
                    uri = Uri.fromFile(file);

                uris.add(uri);
            }

            // The wildcard type allows mixed kinds of file, and the read grant lets the receiving
            // app open the content URIs.
            intent.setType("*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    context.getString(R.string.share_image_title));

            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(R.string.share_image_body, context.getPackageName()));

            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
