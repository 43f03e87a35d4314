/*
 * startWatching walks the tree below the root with an explicit stack, registering a PathObserver
 * per folder and skipping folders that directly hold a .nomedia file, that isExcluded rejects or
 * whose path contains a fixed package-name string. Each PathObserver reacts to create and modify
 * events by watching the path and caching an open stream for it. It reacts to delete events by
 * calling recoverFile, which copies the cached stream into a new time-named file in the
 * ServiceRecover's dataDir and records the original name, extension and path in Prefs.prefs.
 * FileObserver events arrive on their own thread, so every change to watchers happens inside
 * synchronized(watchers).
 */
package app.billing;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.FileObserver;

import app.prefs.Prefs;
import app.util.FileUtils;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.services.ServiceRecover;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

/**
 * Keeps one PathObserver per watched path in watchers. When an allowed file is deleted, its
 * stream, held open in App.openStreams, is copied into the recovery directory.
 */
public class RecursiveFileObserver extends FileObserver {
    /**
     * Guarded by its own monitor in addObserver, stopWatching and watchPath, because event
     * callbacks and outside callers can reach it from different threads.
     */
    public final Map<String, FileObserver> watchers = new HashMap<String, FileObserver>();
    public String path;

    public Prefs settings;

    /**
     * Every PathObserver gets this fixed mask of delete-self, delete, create and modify; the mask
     * passed to the constructor goes only to the superclass.
     */
    public int eventMask;

    /**
     * recoverFile casts this to ServiceRecover, so any other implementation fails with a
     * ClassCastException on the first recovery; a null listener turns recovery off.
     */
    public RecoverCallback listener;

    /** The time the last recovery target was named by; see nextTargetTime. */
    public static long lastTargetTime = 0;

    public RecursiveFileObserver(ContextWrapper wrapper, String path, int mask, RecoverCallback listener) {
        super(path, mask);
        this.settings = ((App) wrapper.getApplicationContext()).getPrefsHelper();
        this.path = path;
        this.eventMask = FileObserver.DELETE_SELF
                | FileObserver.DELETE
                | FileObserver.CREATE
                | FileObserver.MODIFY;
        this.listener = listener;
    }

    /**
     * A null path means the event is about the watched path itself; otherwise the name is relative
     * to it. Only delete events lead to recovery here.
     */
    @Override
    public void onEvent(int event, String path) {
        File file;
        String newPath;
        if (path == null) {
            file = new File(this.path);
            newPath = this.path;
        } else {
            file = new File(this.path, path);
            newPath = this.path + File.separator + path;
        }

        if ((event & FileObserver.DELETE) != 0)
            recoverFile(newPath, file);
    }

    /**
     * Depth-first with an explicit stack rather than recursion, so a deep tree does not grow the
     * call stack. The root is registered unconditionally, but below it only folders are pushed and
     * nothing is cached, unlike watchPath.
     */
    @Override
    public void startWatching() {
        Stack<String> stack = new Stack<String>();
        stack.push(path);

        while (!stack.empty()) {
            String parent = stack.pop();
            addObserver(parent);
            File path = new File(parent);
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });

            if (files != null) {
                for (File file : files) {
                    // If App.noMediaFolders is unset, containsNoMedia lists each child folder,
                    // which costs one extra listing per folder.
                    boolean exclude = (file.getAbsolutePath().contains("com.landario.recoverbin") || isExcluded(file) || !file.isDirectory() || containsNoMedia(file));
                    if (!exclude) {
                        stack.push(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Stops and drops every per-path observer; a later startWatching builds them all again from
     * scratch.
     */
    @Override
    public void stopWatching() {
        synchronized (watchers) {
            for (FileObserver observer : watchers.values()) {
                observer.stopWatching();
            }
            watchers.clear();
        }
    }

    /**
     * Holds rfo.watchers for the whole walk; Java monitors are reentrant, so the nested lock that
     * addObserver takes on the same map does not block. A regular file gets one observer of its
     * own, while a folder is walked below.
     */
    public static void watchPath(RecursiveFileObserver rfo, String path) {
        synchronized (rfo.watchers) {
            FileObserver observer;

            observer = rfo.watchers.remove(path);
            if (observer != null) {
                observer.stopWatching();
            }

            File file = new File(path);
            // A path that is neither an existing file nor a folder fails isFile and lists as null,
            // so only addObserver runs for it.
            if (file.isFile()) {
                observer = rfo.new PathObserver(path, rfo.eventMask);
                observer.startWatching();

                rfo.watchers.put(path, observer);
            } else {
                Stack<String> stack = new Stack<String>();
                stack.push(path);

                while (!stack.empty()) {
                    String parent = stack.pop();
                    rfo.addObserver(parent);
                    File pathFile = new File(parent);
                    // There is no filter here, unlike in startWatching. Allowed files that pass
                    // shouldWatch are pushed and cached as well, and when popped they get their
                    // own observer through addObserver.
                    File[] files = pathFile.listFiles();
                    if (files != null)
                        for (File subitem : files) {
                            if (rfo.shouldWatch(subitem)) {
                                stack.push(subitem.getAbsolutePath());
                                rfo.cacheFile(subitem);
                            }
                        }
                }
            }
        }
    }

    /**
     * Skips paths that are already cached and hidden files, and opens only files that
     * FileUtils.isFileAllowed accepts. Below the limit, the new entry is stamped with the current
     * time. Above it, a random entry is closed and removed first, and the new entry is stamped
     * with the file's lastModified.
     */
    public final void cacheFile(File subitem) {
        if (App.openStreams.keySet() != null && App.openStreams.keySet().contains(subitem.getAbsolutePath())) return;
        if (subitem.isHidden()) return;
        if (FileUtils.isFileAllowed(settings, subitem)) {
            if (App.openStreams.size() > App.cacheLimit) {
                // Cache is full: evict a random entry to make room
                try {
                    int min = 0;
                    // Example: with 625 entries, max is 624 and nextInt(625) picks an index from 0
                    // to 624, so each entry is equally likely; the index follows the map's key
                    // iteration order.
                    int max = App.openStreams.size() - 1;

                    Random random = new Random();
                    int i = random.nextInt(max - min + 1) + min;
                    String key = ((String) App.openStreams.keySet().toArray()[i]);
                    App.openStreams.get(key).close();
                    App.openStreams.remove(key);

                    try {
                        FileInputStream inputStream = new FileInputStream(subitem);
                        App.openStreams.put(subitem.getAbsolutePath(), new CachedStream(inputStream, subitem.lastModified(), subitem.length()));
                    } catch (Exception e) {
                    }

                } catch (Throwable e) {

                }
            } else {
                try {
                    FileInputStream inputStream = new FileInputStream(subitem);
                    App.openStreams.put(subitem.getAbsolutePath(), new CachedStream(inputStream, System.currentTimeMillis(), subitem.length()));
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }

    }

    /**
     * Substring tests on the absolute path: any path containing /Android/data at any depth is
     * excluded, and so is any path containing either restored-files suffix.
     */
    public boolean isExcluded(File file) {
        return file.getAbsolutePath().contains("/Android/data") || file.getAbsolutePath().contains(App.restoredFilesSuffix) || file.getAbsolutePath().contains(App.binRestoredFilesSuffix);
    }

    /**
     * When App.noMediaFolders is set, membership in it replaces the directory scan. Otherwise any
     * regular file whose name ends in .nomedia counts.
     */
    public boolean containsNoMedia(File file) {
        boolean contains = false;
        if (App.noMediaFolders != null) {
            if (App.noMediaFolders.contains(file.getAbsolutePath()))
                contains = true;
        } else {
            // Only direct children are checked, so a .nomedia file deeper down does not count.
            File[] filesInDirectory = file.listFiles();
            if (filesInDirectory != null && filesInDirectory.length > 0) {
                for (int i = 0; i < filesInDirectory.length; i++) {
                    if (filesInDirectory[i].isFile())
                        if (filesInDirectory[i].getName().endsWith(".nomedia"))
                            contains = true;
                }
            }
        }
        return contains;
    }

    /**
     * Goes on only for an allowed, non-excluded file that still has a cache entry, and first stops
     * the observer for that exact path. It returns early for a path in App.ignoredPaths, when the
     * service has no dataDir, or when the entry's stream is null or marked closed.
     */
    public final void recoverFile(String path, File file) {
        if (listener != null && FileUtils.isFileAllowed(settings, file) && !isExcluded(file) && App.openStreams.containsKey(file.getAbsolutePath())) {
            stopWatching(file.getAbsolutePath());
            CachedStream cached = App.openStreams.get(file.getAbsolutePath());
            FileInputStream inputStream = (!cached.closed ? cached.stream : null);
            long size = cached.size;
            ServiceRecover recover = (ServiceRecover) listener;
            try {
                if (App.ignoredPaths.contains(file.getAbsolutePath())) {
                    return;
                }
                if (recover.dataDir == null || inputStream == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Copy the still open stream of the deleted file into the recovery folder
            try {
                String extension = FilenameUtils.getExtension(file.getName());
                File target;
                // The target is named by the current millisecond time, plus the extension when one
                // is found; a time of 12345 gives 12345.jpg.
                // nextTargetTime gives each target a later time than the last one, so files deleted
                // in the same millisecond get a name each.
                if (extension.isEmpty()) {
                    target = new File(recover.dataDir.getAbsolutePath() + File.separator + nextTargetTime());
                } else {
                    target = new File(recover.dataDir.getAbsolutePath() + File.separator + nextTargetTime() + "."
                            + extension);
                }
                // If the target already exists, nothing is copied and the cache entry stays.
                if (!target.exists()) {
                    target.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(target);
                    FileUtils.copyStream(inputStream, outputStream, size);
                    target.length();
                    File recovered = new File(target.getAbsolutePath());
                    long recoveredLength = recovered.length();
                    try {
                        inputStream.close();
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        // After a copy the cache entry is closed and removed, so a second delete
                        // event for the same path finds no entry and recovers nothing.
                        App.openStreams.get(file.getAbsolutePath()).close();
                        App.openStreams.remove(file.getAbsolutePath());
                    } catch (Exception e) {
                    }
                    // A zero-length copy is deleted, and it gets no notification and no prefs
                    // entries.
                    if (recoveredLength > 0) {
                        try {
                            recover.showNotification(recover.getString(R.string.catching_file), 0);
                        } catch (Exception e) {
                        }
                        // Keyed by the base name of the target, the editors below store the
                        // original name, the extension and the original path, plus the last
                        // recovery directory.
                        String recoveredName = FilenameUtils.getBaseName(target.getName());
                        // Example: photo.jpg recovered as 12345.jpg stores "photo", "jpg" and the
                        // original path under keys that end in 12345.
                        String originalName = FilenameUtils.getBaseName(file.getName());
                        SharedPreferences.Editor editor = Prefs.prefs.edit();
                        editor.putString("udyfur76vjhv" + recoveredName, originalName);
                        editor.apply();
                        SharedPreferences.Editor editor2 = Prefs.prefs.edit();
                        editor2.putString("tfy7fjv9" + recoveredName, extension);
                        editor2.apply();
                        String recoverDirPath = recover.dataDir.getAbsolutePath();
                        SharedPreferences.Editor editor3 = Prefs.prefs.edit();
                        editor3.putString("dtdtydf7jh", recoverDirPath);
                        editor3.apply();
                        String originalPath = file.getAbsolutePath();
                        SharedPreferences.Editor editor4 = Prefs.prefs.edit();
                        editor4.putString("ess5lbhiook65" + recoveredName, originalPath);
                        editor4.apply();
                        recover.addFile(recovered);
                    } else {
                        target.delete();
                    }
                }
            } catch (Exception e) {
            }
            try {
                // Runs after every attempt that got past the early returns, whether the copy
                // succeeded, the target existed or an exception was thrown.
                recover.showNotification(recover.getString(R.string.running), 10000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The current millisecond time, or one past the last one given out when that is not later, so
     * no two recovery targets share a base name (their prefs entries are keyed by it).
     */
    public static synchronized long nextTargetTime() {
        // Example: with a last value of 1000 and the clock at 1000, the result is 1001; with the
        // clock at 1500 it is 1500. Being static and synchronized, concurrent callbacks get
        // distinct values.
        lastTargetTime = Math.max(System.currentTimeMillis(), lastTargetTime + 1);
        return lastTargetTime;
    }

    /**
     * The old observer for the path is stopped before a new one starts, so the map holds at most
     * one PathObserver per path.
     */
    public final void addObserver(String path) {
        synchronized (watchers) {
            FileObserver observer;
            observer = watchers.remove(path);
            if (observer != null) {
                observer.stopWatching();
            }

            observer = new PathObserver(path, eventMask);
            observer.startWatching();

            watchers.put(path, observer);
        }
    }

    /**
     * Stops only the observer for this exact path; observers for paths below it keep running.
     */
    public final void stopWatching(String path) {
        synchronized (watchers) {
            FileObserver observer;
            observer = watchers.remove(path);
            if (observer != null) {
                observer.stopWatching();
            }
        }
    }

    /**
     * Rejects excluded paths and paths containing the fixed package-name string first. It then
     * admits folders that don't directly hold a .nomedia file, and allowed files whose names are
     * not "." or "..".
     */
    public final boolean shouldWatch(File file) {
        if (file.getAbsolutePath().contains("com.landario.recoverbin") || isExcluded(file))
            return false;
        if (file.isDirectory() && !containsNoMedia(file))
            return true;
        if (FileUtils.isFileAllowed(settings, file) && !file.getName().equals(".") && !file.getName().equals(".."))
            return true;
        return false;
    }

    /**
     * An inner class, so its callbacks reach the enclosing observer's watchers, the cache and
     * recoverFile.
     */
    public class PathObserver extends FileObserver {
        public String path;

        public PathObserver(String path, int eventMask) {
            super(path, eventMask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            File file;
            String newPath;
            if (path == null) {
                file = new File(this.path);
                newPath = this.path;
            } else {
                file = new File(this.path, path);
                newPath = this.path + File.separator + path;
            }

            // The checks form an else-if chain in the order delete, delete-self, create, modify,
            // so an event with several bits set is handled only by the first match.
            if ((event & FileObserver.DELETE) != 0) {
                recoverFile(newPath, file);
            } else if ((event & FileObserver.DELETE_SELF) != 0) {
                // The path's own observer is dropped first; recovery then succeeds only if that
                // path itself has a cache entry, as a watched file does.
                RecursiveFileObserver.this.stopWatching(newPath);
                recoverFile(newPath, file);
            } else if ((event & FileObserver.CREATE) != 0) {
                if (RecursiveFileObserver.this.shouldWatch(file)) {
                    RecursiveFileObserver.watchPath(RecursiveFileObserver.this, file.getAbsolutePath());
                    // For a new or changed file, this opens its stream right away, so a later
                    // delete of it can be recovered.
                    cacheFile(file);
                }
            } else if ((event & FileObserver.MODIFY) != 0) {
                if (RecursiveFileObserver.this.shouldWatch(file)) {
                    RecursiveFileObserver.watchPath(RecursiveFileObserver.this, file.getAbsolutePath());
                    cacheFile(file);
                }
            }
            // A name containing ".trashed-" is handled a second time with every occurrence
            // removed, so ".trashed-photo.jpg" is also processed as "photo.jpg" in the same
            // folder.
            if (path != null && path.contains(".trashed-"))
                onEvent(event, path.replace(".trashed-", ""));
        }
    }

    /**
     * addFile receives each recovered file whose copy has a non-zero length.
     */
    public interface RecoverCallback {
        void addFile(File file);
    }
}
