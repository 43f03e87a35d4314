/*
 * Builds a display record for a file on disk. The constructor reads the name, extension, parent
 * folder, size and modified time straight from the File, formats the size and date text, and gets
 * a MIME type and icon through FileUtils. It then sets a group label from a sort mode read from
 * Prefs.prefs. updateLabel recomputes that label with the same five-way switch, and getParentName
 * refills a missing parent name before calling it. The static helpers delete a path tree and send
 * paths to a share chooser; neither touches instance state.
 */
package app.recover.item;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.prefs.Prefs;
import app.util.FileUtils;
import com.landario.recoverbin.subs.R;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileEntry implements Serializable {
    /**
     * parentPath and parentName stay null when path is empty; the folder label and getParentName
     * check for that.
     */
    public String fileName, extension, path, parentPath, parentName;
    public long size, modifiedTime;
    public int iconRes;
    public String sizeText;
    public String dateText;
    public String label;
    public String absolutePath = null;
    public String thumbnailPath = null;
    public String smallThumbnailPath = null;
    public String mimeType;

    public FileEntry(Prefs prefs, File file) {
        // FilenameUtils.getExtension takes the text after the last dot, so "a.tar.gz" gives "gz"
        // and a name with no dot gives "".
        extension = FilenameUtils.getExtension(file.getName());
        fileName = file.getName();
        if (fileName == null) fileName = "";

        path = file.getAbsolutePath();
        if (path != null && !path.isEmpty()) {
            File parentFile = new File(path).getParentFile();
            parentName = parentFile.getName();
            parentPath = parentFile.getAbsolutePath();
        }

        size = file.length();
        sizeText = FileUtils.formatFileSize(size);

        modifiedTime = file.lastModified();
        // The pattern prints day and month without leading zeros and a 12-hour clock with an AM/PM
        // marker, in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("d/M/yyyy h:mm aa");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(modifiedTime);
        dateText = formatter.format(calendar.getTime());

        absolutePath = file.getAbsolutePath();
        thumbnailPath = null;
        smallThumbnailPath = null;
        mimeType = FileUtils.getMimeTypeWildcard(file);
        iconRes = FileUtils.getFileIcon(file);

        // group label depends on the sort mode stored for restored files
        switch (Prefs.prefs.getInt("jfjhjhjj7hrestored", 0)) {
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
     * Refills only when the name is empty. It derives the name from path, leaves parentPath as it
     * was, and relabels so folder grouping matches the new name. The mode is read from
     * Prefs.prefs, not from the prefs argument.
     */
    public String getParentName(Prefs prefs) {
        if (parentName == null || parentName.isEmpty()) {
            if (path != null && !path.isEmpty()) {
                File parentFile = new File(path).getParentFile();
                parentName = parentFile.getName();
            }
            updateLabel(prefs);
        }
        return parentName;
    }

    /**
     * Must match the constructor's switch exactly, since both set labels for the same objects;
     * change the two together.
     */
    public void updateLabel(Prefs prefs) {
        switch (Prefs.prefs.getInt("jfjhjhjj7hrestored", 0)) {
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
        // Only PDFs get a thumbnail, and once both paths are set later calls do nothing.
        if (extension.equalsIgnoreCase("pdf")) {
            if (thumbnailPath == null || smallThumbnailPath == null) {
                thumbnailPath = FileUtils.getPdfThumbnail(context, file);
                // The small path is the large one with ".png" swapped for "_small.png", so
                // "/t/a.png" becomes "/t/a_small.png"; every ".png" in the path is replaced.
                smallThumbnailPath = new File(thumbnailPath).getAbsolutePath().replace(".png", "_small.png");
            }
        }
    }


    /**
     * Works depth-first, because File.delete removes a directory only when it is empty. If listing
     * throws, the children are skipped and the delete below still runs.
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
     * Builds one ACTION_SEND_MULTIPLE intent for all paths. Any exception while building or
     * starting it is printed, and no chooser appears.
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
