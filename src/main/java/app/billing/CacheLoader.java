/*
 * Walks a directory tree and opens a FileInputStream for each allowed file, storing it in the
 * shared App.openStreams map under its absolute path together with its modification time and
 * length. The constructor has to run first, because it sets App.cacheLimit, the shared limit that
 * cacheDirectory checks before each new entry. The first failure to open a file sets cacheFailed;
 * from then on the walk opens no more files and enters no more folders.
 */
package app.billing;

import android.content.ContextWrapper;

import app.prefs.Prefs;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;

public class CacheLoader {

    /**
     * Once set to true it stays true for the life of this loader, since nothing here resets it.
     */
    public boolean cacheFailed = false;

    public Prefs settings;

    /**
     * Sets the shared cache limit App.cacheLimit to udlt() minus 400. For example, "1000" gives
     * 600, and a non-numeric value falls back to 624.
     */
    public CacheLoader(ContextWrapper wrapper) {
        this.settings = ((App) wrapper.getApplicationContext()).getPrefsHelper();
        try {
            App.cacheLimit = Long.parseLong(((App) wrapper.getApplicationContext()).udlt()) - 400;
        } catch (NumberFormatException nfe) {
            App.cacheLimit = 624;
        }
    }

    /**
     * The filter keeps non-hidden folders whose names don't start with a dot, and non-hidden files
     * that FileUtils.isFileAllowed accepts. The recursion goes as deep as the folder tree.
     */
    public void cacheDirectory(File directory) {
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.isHidden() && ((pathname.isDirectory() && !pathname.getName().startsWith(".")) || FileUtils.isFileAllowed(settings, pathname));
            }
        });
        // listFiles returns null when the path is not a folder or can't be read, and such a folder
        // is skipped without notice.
        if (files != null) {
            for (final File file : files) {
                if (file.isDirectory()) {
                    // These are substring tests, so a folder whose path contains /Android/data or
                    // either restored-files suffix anywhere is skipped together with everything
                    // below it.
                    boolean exclude = (cacheFailed || file.getAbsolutePath().contains("/Android/data") || file.getAbsolutePath().contains(App.restoredFilesSuffix) || file.getAbsolutePath().contains(App.binRestoredFilesSuffix));
                    if (!exclude) {
                        cacheDirectory(file);
                    }
                } else {
                    // Files already cached are skipped. Over the limit, new files are skipped
                    // rather than evicting, so the cache can reach cacheLimit + 1 entries.
                    if (!cacheFailed && (App.openStreams.keySet() == null || !App.openStreams.keySet().contains(file.getAbsolutePath()))) {
                        if (App.openStreams.size() > App.cacheLimit) {
                            continue;
                        }
                        try {
                            // The stream stays open, owned by its map entry; CachedStream.close is
                            // what releases it.
                            FileInputStream inputStream = new FileInputStream(file);
                            App.openStreams.put(file.getAbsolutePath(), new CachedStream(inputStream, file.lastModified(), file.length()));
                        } catch (Exception e) {
                            cacheFailed = true;
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
