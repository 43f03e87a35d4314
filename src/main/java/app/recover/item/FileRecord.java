/*
 * A lighter display record for a file on disk, built as a ListItem. The constructor takes the
 * extension, size, path, time, MIME type and icon from the File, and always labels the record by
 * modified date through FileUtils. generateThumbnail fills the PDF thumbnail paths. The static
 * deleteRecursive and shareFiles work on raw paths without instance state.
 */
package app.recover.item;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.util.FileUtils;
import com.landario.recoverbin.subs.R;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileRecord extends ListItem  implements Serializable {
    public String extension, path;
    public long size, modifiedTime;
    public int iconRes;
    public String sizeText;
    public String label;
    public String thumbnailPath = null;
    public String smallThumbnailPath = null;
    public String mimeType;

    /**
     * Everything is read straight from the file, so a missing file gives size 0 and modified time
     * 0, as File documents.
     */
    public FileRecord(File file) {
        extension = FilenameUtils.getExtension(file.getName());
        size = file.length();
        sizeText = FileUtils.formatFileSize(size);
        path = file.getAbsolutePath();
        modifiedTime = file.lastModified();
        mimeType = FileUtils.getMimeTypeWildcard(file);
        iconRes = FileUtils.getFileIcon(file);
        // There is no sort mode here: the label is always the date group.
        label = FileUtils.formatDateLabel(modifiedTime);
    }


    /**
     * Works depth-first because File.delete removes only empty directories. A failed listing is
     * ignored and the delete still runs.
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

    /**
     * Unlike the other item classes, this regenerates on every call. The small path swaps ".png"
     * for "_small.png", so "/t/a.png" becomes "/t/a_small.png".
     */
    public void generateThumbnail(ContextWrapper context, File file) {
        if (extension.equalsIgnoreCase("pdf")) {
            thumbnailPath = FileUtils.getPdfThumbnail(context, file);
            smallThumbnailPath = new File(thumbnailPath).getAbsolutePath().replace(".png", "_small.png");
        }
    }
}
