/*
 * Describes one file held in the bin, whose stored file name is a number. That base name both
 * dates the entry and keys the original name, extension and path saved in Prefs. The constructor
 * fills the display fields from that data and from the file on disk. The getX(prefs) accessors
 * reload any field left empty, and some of them relabel where grouping depends on it. restoreFile
 * copies a bin file back out, deletes it and records the destination. It then trims the shared
 * App.fileItems and App.binOriginalPaths caches, or flags BinFragment to reload.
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

import androidx.core.content.FileProvider;

import app.bin.ui.BinFragment;
import app.prefs.Prefs;
import app.util.FileUtils;
import androidx.appcompat.app.AppCompatActivity;
import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileItem implements Serializable
{
    /**
     * The numeric base name of the stored bin file; it is the key for every Prefs lookup below.
     */
    public String baseName;
    public String extension;
    public String fileName;
    public String path;
    public String parentPath;
    public String parentName;
    public String absolutePath = null;
    public String thumbnailPath = null;
    public String smallThumbnailPath = null;
    public String mimeType;
    public int iconRes;
    public String sizeText, dateText;
    public long size;
    public long modifiedTime;
    public String label;

    /**
     * baseName must parse as a decimal long, and getOriginalExtension must not return null, or this
     * constructor throws.
     */
    public FileItem(Prefs prefs, File file)
    {
        // A stored file named "1700.tmp" gives baseName "1700".
        baseName = FilenameUtils.getBaseName(file.getName());

        extension = prefs.getOriginalExtension(baseName);
        if (!extension.isEmpty()) {
            // Joins the original name and extension, so "photo" and "jpg" give "photo.jpg".
            fileName = prefs.getOriginalName(baseName) + "." + extension;
        } else {
            fileName = prefs.getOriginalName(baseName);
        }
        if(fileName == null)
            fileName = "";

        path = prefs.getOriginalPath(baseName);
        // The stored path must have a parent component, since getParentFile() returns null for a
        // bare name. The lazy getters set parentPath too.
        if (path != null && !path.isEmpty()) {
            File parentFile = new File(path).getParentFile();
            parentName = parentFile.getName();
            parentPath = parentFile.getAbsolutePath();
        }

        // The size is read from the bin copy, not from the original location.
        size = file.length();
        sizeText = FileUtils.formatFileSize(size);

        // The timestamp comes from the base name, not from lastModified, so "1700" gives 1700 ms
        // after the epoch.
        modifiedTime = Long.parseLong(baseName);
        SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy h:mm aa");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(modifiedTime);
        dateText = formatter.format(calendar.getTime());

        absolutePath = file.getAbsolutePath();
        thumbnailPath = null;
        smallThumbnailPath = null;
        mimeType = FileUtils.getMimeTypeWildcard(file);
        iconRes = FileUtils.getFileIcon(file);

        // group label depends on the current sort mode
        switch (prefs.getBinSortMode()) {
            case 0:
                label = FileUtils.formatDateLabel(modifiedTime);
                break;
            case 1:
                label = FileUtils.getFileSizeRange(size);
                break;
            case 2:
                if (fileName != null && fileName.length() >= 1) {
                    label = fileName.substring(0, 1).toUpperCase();
                } else {
                    label = "";
                }
                break;

            case 3:
                if (parentName != null && parentName.length() >= 1) {
                    label = "" + parentName + "    (" + parentPath + ")";
                } else {
                    label = "";
                }
                break;

            case 4:
                if (extension != null && extension.length() >= 1) {
                    label = extension;
                } else {
                    label = "";
                }
                break;
        }
    }


    /**
     * Refetches only when empty. Unlike getFileName it does not relabel, so an extension-grouped
     * label stays as it was built.
     */
    public String getExtension(Prefs prefs) {
        if (extension == null || extension.isEmpty()) {
            extension = prefs.getOriginalExtension(baseName);
        }
        return extension;
    }

    /**
     * Reloads path and parent name only when the name is empty, then refreshes label, since folder
     * grouping depends on it.
     */
    public String getParentName(Prefs prefs) {
        if (parentName == null || parentName.isEmpty()) {
            path = prefs.getOriginalPath(baseName);
            if (path != null && !path.isEmpty()) {
                File parentFile = new File(path).getParentFile();
                parentName = parentFile.getName();
                parentPath = parentFile.getAbsolutePath();
            }
            updateLabel(prefs);
        }
        return parentName;
    }

    /**
     * Refills the extension along with the name, since the name is built from it. It then relabels
     * so first-letter and extension groups follow.
     */
    public String getFileName(Prefs prefs) {
        if (fileName == null || fileName.isEmpty()) {
            extension = prefs.getOriginalExtension(baseName);
            if (!extension.isEmpty()) {
                fileName = prefs.getOriginalName(baseName) + "." + extension;
            } else {
                fileName = prefs.getOriginalName(baseName);
            }
            updateLabel(prefs);
        }
        return fileName;
    }

    /**
     * Refills path and both parent fields but does not relabel. restoreFile calls this on each
     * cached item to match restorePath.
     */
    public String getPath(Prefs prefs) {
        if (path == null || path.isEmpty()) {
            path = prefs.getOriginalPath(baseName);
            if (path != null && !path.isEmpty()) {
                File parentFile = new File(path).getParentFile();
                parentName = parentFile.getName();
                parentPath = parentFile.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Must stay in step with the constructor's switch; the lazy getters call it after refilling
     * fields.
     */
    public void updateLabel(Prefs prefs) {
        switch (prefs.getBinSortMode()) {
            case 0:
                label = FileUtils.formatDateLabel(modifiedTime);
                break;
            case 1:
                label = FileUtils.getFileSizeRange(size);
                break;
            case 2:
                if (fileName != null && fileName.length() >= 1) {
                    label = fileName.substring(0, 1).toUpperCase();
                } else {
                    label = "";
                }
                break;
            case 3:
                if (parentName != null && parentName.length() >= 1) {
                    label = "" + parentName + "    (" + parentPath + ")";
                } else {
                    label = "";
                }
                break;
            case 4:
                if (extension != null && extension.length() >= 1) {
                    label = extension;
                } else {
                    label = "";
                }
                break;
        }
    }

    public void generateThumbnail(ContextWrapper context, File file) {
        // Only PDFs get thumbnails, and each is made once. The small path is the large one with
        // ".png" replaced by "_small.png".
        if (extension.equalsIgnoreCase("pdf")) {
            if (thumbnailPath == null || smallThumbnailPath == null) {
                thumbnailPath = FileUtils.getPdfThumbnail(context, file);
                smallThumbnailPath = new File(thumbnailPath).getAbsolutePath().replace(".png", "_small.png");
            }
        }
    }


    /**
     * Children are deleted first because File.delete removes only empty directories. A failed
     * listing is ignored and the delete still runs.
     */
    public static void deleteRecursive(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                try {
                    File[] files = file.listFiles();
                    for (File child : files) {
                        deleteRecursive(child.getAbsolutePath());
                    }
                } catch (Exception e) {
                }
            }
            file.delete();
        }
    }

    /**
     * Copies the source to its destination, deletes the source, then drops the matching entry from
     * App.fileItems. A failure before the list step returns early and leaves the list untouched.
     * Answers whether the file was copied back.
     */
    public static boolean restoreFile(AppCompatActivity activity, String sourcePath, String restorePath, boolean showPopUp, FileItem fileItem) {
        // Declared outside the try because the cache step after it also needs prefs for getPath.
        Prefs prefs;
        try {
            prefs = ((App) activity.getApplicationContext()).getPrefsHelper();

            // Built even when restoring to the original place, because the snackbar text may need
            // it. With display name "photo.jpg" it is App.binRestoredDir + "/photo.jpg".
            String binRestoredPath = App.binRestoredDir + File.separator + fileItem.getFileName(prefs);
            File sourceFile = new File(sourcePath);
            FileInputStream inputStream = new FileInputStream(sourceFile);
            // Closes inputStream however the restore ends.
            try (inputStream) {
            // With the default option on, the file goes back to restorePath. Otherwise it lands in
            // App.binRestoredDir under its display name.
            File destFile = prefs.isRestoreToOriginal() ? new File(restorePath) : new File(binRestoredPath);
            File destDir = destFile.getParentFile();
            // mkdirs creates every missing ancestor of the destination.
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // createNewFile does nothing if the file already exists, and FileOutputStream then
            // truncates it. A file already at the destination is therefore overwritten.
            destFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(destFile);
            // If the copy fails, false is returned and the source is kept. The
            // source is deleted only after its bytes are written.
            if (!FileUtils.copyStream(inputStream, outputStream, sourceFile.length())) return false;
            try {
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
            }
            // Deleting only after the copy means that an exception before this point leaves the
            // bin copy in place.
            deleteRecursive(sourcePath);
            // Scanning lets gallery and media apps see the restored file.
            MediaScannerConnection.scanFile(activity, new String[]{destFile.toString()}, null, null);
            // Records the destination in prefs as a restored path.
            prefs.addBinRestoredPath(destFile.getAbsolutePath());

            if (showPopUp) {
                // The message shows restorePath or the bin-restored path, following the same
                // option that chose destFile.
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.restore_success_message, prefs.isRestoreToOriginal() ? restorePath : binRestoredPath), Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.open, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads the destination from the tag set on the action view
                        // below.
                        final File file = new File(view.getTag().toString());
                        // The scan callback supplies a media URI for ACTION_VIEW. The viewer is
                        // started in a new task, and then this activity finishes.
                        MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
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
                });

                int color = activity.getResources().getColor(R.color.textColorLightDefault);
                // Reaches the action TextView through the snackbar's first child in order to
                // recolour the button text.
                TextView textView = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
                textView.setTextColor(color);
                // Must be set before any click, because the click handler reads this tag.
                snackbar.getView().findViewById(R.id.snackbar_action).setTag(destFile.getAbsoluteFile());
                try {
                    TextView textViewText = ((TextView) snackbar.getView().findViewById(R.id.snackbar_text));
                    // Allows up to four lines so a long destination path stays readable.
                    textViewText.setMaxLines(4);
                } catch (Exception e) {
                }
                snackbar.show();
                // However the snackbar is dismissed, whether by timeout, swipe or action, the
                // activity finishes.
                Snackbar.Callback callback = new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                    }
                };
                snackbar.addCallback(callback);
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // With no cache to trim, these flags make the bin screen rescan and re-sort, and the
            // restore still reports true.
            if (App.fileItems == null || App.fileItems.isEmpty() || App.binOriginalPaths == null) {
                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
                return true;
            }

            // Checking contains first skips walking the list when the path is not cached. Items
            // are matched by original path, and matches are removed from both collections.
            if (App.binOriginalPaths.contains(restorePath)) {
                for (int i = 0; i < App.fileItems.size(); i++) {
                    FileItem item = App.fileItems.get(i);
                    if (item.getPath(prefs).equals(restorePath)) {
                        App.fileItems.remove(item);
                        App.binOriginalPaths.remove(restorePath);
                    }
                }
            }

            // A cache emptied by the removal also triggers a full reload.
            if (App.fileItems == null || App.fileItems.isEmpty()) {
                App.binRescanAsked = true;
                App.binLoaded = false;
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
            }
        } catch (Throwable t) {
        }
        // Reached only after a successful copy, even if the cache step threw.
        return true;
    }

    /**
     * Gathers all paths into one ACTION_SEND_MULTIPLE chooser. Any exception is printed and
     * nothing is shown.
     */
    public static void shareFiles(ContextWrapper context, List<String> filePaths) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (int i = 0; i < filePaths.size(); i++) {
                File file = new File(filePaths.get(i));
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                files.add(uri);
            }

            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_image_title));
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_image_body, context.getPackageName()));
            context.startActivity(
                    Intent.createChooser(
                            shareIntent,
                            context.getResources().getString(R.string.share)
                    )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
