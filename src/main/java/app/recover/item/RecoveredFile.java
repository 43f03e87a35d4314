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

/**
 * All fields are read from the file once, in the constructor. They are not refreshed if the file
 * changes later.
 */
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

    public RecoveredFile(File f) {
        super();

        extension = f.getAbsolutePath();
        extension = FilenameUtils.getExtension(f.getName());
        name = f.getName();
        size = f.length();
        sizeText = FileUtils.formatFileSize(size);
        path = f.getAbsolutePath();
        lastModified = f.lastModified();
        mimeType = FileUtils.getMimeTypeWildcard(f);
        iconRes = FileUtils.getFileIcon(f);
        label = FileUtils.formatDateLabel(lastModified);
    }

    /**
     * Appends path to a "]"-terminated list in prefs unless it is already there, ignoring case.
     * For example, stored "a", "b" plus "C" is written as "a]b]C]". If the path is already
     * present, nothing is written.
     */
    public static void rememberPath(AppCompatActivity self, String path) {
        App app = (App)self.getApplicationContext();
        Prefs ph = app.getPrefsHelper();
        StringBuilder sb = new StringBuilder();
        List<String> items = ph.getSecondItemList();
        boolean needsAdd = true;
        for (int g = 0; g < items.size(); g++) {
            sb.append(items.get(g)).append("]");
            if(items.get(g).equalsIgnoreCase(path))
                needsAdd = false;
        }

        if(needsAdd){
            sb.append(path).append("]");
            Prefs.prefs.edit().putString("jjhhyutvhw2", sb.toString()).apply();
        }
    }

    /**
     * Copies f into App.restoredDir under its own name, records the source path and starts a media
     * scan. A file with the same name is overwritten, because FileOutputStream truncates it. Any
     * exception is swallowed, which also skips the reloadPending flag.
     * Answers whether the copy was made.
     */
    public static boolean restoreFile(final AppCompatActivity self, final RecoveredFile f, boolean gotoFinish){
        try {
            File srcFile = new File(f.path);
            FileInputStream fis = new FileInputStream(srcFile);
            // Closes fis however the restore ends.
            try (fis) {
            String destFile = App.restoredDir + File.separator +  f.name;

            File mediaFile = new File(destFile);

            File parentFile = mediaFile.getParentFile();
            if(!parentFile.exists())
                parentFile.mkdirs();

            mediaFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(mediaFile);
            if (!FileUtils.copyStream(fis, fos, srcFile.length())) return false;

            try {
                fis.close();
                fos.flush();
                fos.close();
            } catch (Exception e2) {}

            // Reached only after the copy completed without an exception.
            rememberPath(self, f.path);
            // The scan lets media apps index the restored copy.
            MediaScannerConnection.scanFile(self, new String[]{mediaFile.toString()}, null, null);

            if(gotoFinish) {
                Snackbar snackbar = Snackbar
                        .make(self.findViewById(android.R.id.content), self.getString(R.string.restore_success_message, destFile), 0);

                snackbar.setAction(R.string.open, new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // The destination path comes from the action view's tag, which is
                                // set further below before the snackbar is shown.
                                final File f = new File(view.getTag().toString());
                                MediaScannerConnection.scanFile(self, new String[]{f.toString()
                                        ,}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                                try {
                                                    Intent intentUrl = new Intent(android.content.Intent.ACTION_VIEW);
                                                    intentUrl.setDataAndType(uri, FileUtils.getMimeType(f.getAbsolutePath()));
                                                    intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    self.startActivity(intentUrl);

                                                    self.finish();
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

                int color = self.getResources().getColor(R.color.textColorLightDefault);
                SnackbarContentLayout contentLayout = (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
                TextView tv = contentLayout.getActionView();
                tv.setTextColor(color);

                // Carries destFile to the Open click handler.
                snackbar.getView().findViewById(snackbarActionId).setTag(destFile);
                try {
                    ((TextView)snackbar.getView().findViewById(snackbarTextId)).setMaxLines(4);
                } catch (Exception ignore) {}

                snackbar.show();

                // When onDismissed(...) runs, the activity finishes. addCallback creates the list if it is
                // still null.
                Snackbar.Callback c = new Snackbar.Callback(){

                    @Override
                    public void onDismissed(Snackbar t, int event) {
                        Snackbar sb = (Snackbar)t;
                        if(self!=null)
                            self.finish();
                    }

                    @Override
                    public void onShown(Snackbar e) {
                        Snackbar sb = (Snackbar)e;
                    }
                };


                snackbar.addCallback(c);
            }
            // Makes RestoredFragment reload. This is reached only when nothing above threw.
            RestoredFragment.reloadPending = true;
            return true;
            }
        } catch (Exception ignore) {}
        return false;
    }

    /**
     * Only pdf files get thumbnails; for other types both paths stay unchanged. The small path
     * swaps ".png" for "_small.png", so "a.png" becomes "a_small.png".
     */
    public void generateThumbnail(ContextWrapper context, File srrcFile) {
        if(extension.equalsIgnoreCase("pdf")){
            thumbnailPath = FileUtils.getPdfThumbnail(context, srrcFile);
            smallThumbnailPath = new File(thumbnailPath).getAbsolutePath().replace(".png", "_small.png");
        }
    }

    public static void shareFiles(ContextWrapper ctx, List<String> paths) {
        try {
            Intent i = null;
            i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList list = new ArrayList();

            for (int g = 0; g < paths.size(); g++) {
                String path = paths.get(g);
                File f = new File(path);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24)
                    uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", f);
                else
                    uri = Uri.fromFile(f);

                list.add(uri);
            }

            // A wildcard type is used because the list may mix file types.
            i.setType("*/*");
            // The read grant lets the receiving app open the content Uris.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);

            i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    ctx.getString(R.string.share_image_title));

            i.putExtra(
                    Intent.EXTRA_TEXT,
                    ctx.getString(R.string.share_image_body, ctx.getPackageName()));

            ctx.startActivity(Intent.createChooser(i, ctx.getResources().getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
