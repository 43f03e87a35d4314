/*
 * Runs as a started background service that keeps two lists in static fields of App: saved bin
 * items from the bin folder, and recoverable media and PDF files found under folders holding a
 * .nomedia marker. onStartCommand, given storage permission and an activated bin, runs
 * StorageInitTask, which resolves the storage roots, starts worker threads that load both lists,
 * schedules the expiry runnable, and attaches a RecursiveFileObserver and CacheLoader to each
 * root. The observers report new files back through addFile. Handler runnables poll App flags and
 * repost themselves. onDestroy stops observers, closes cached streams and resets the shared App
 * state.
 */
package com.landario.recoverbin.subs.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import app.util.FileUtils;

import app.prefs.Prefs;
import app.recover.workers.RecoverTaskThread;
import app.recover.workers.DelayedScanThread;
import app.recover.workers.DelayedRecoverThread;
import app.recover.item.RecoveredFile;
import app.recover.item.FileItem;
import app.billing.CacheLoader;
import app.billing.CachedStream;
import app.billing.RecursiveFileObserver;
import app.billing.AppUtils;
import app.bin.ui.BinFragment;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.SplashActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ServiceRecover extends Service implements RecursiveFileObserver.RecoverCallback {

    /**
     * All stay null until StorageInitTask sets them, except dataDir, which onCreate can set from a
     * saved bin path; loadRecoverableFiles skips any root that is still null.
     */
    public File externalStorage, secondaryStorage, dataRoot, dataDir;
    /**
     * Appended to the files directory, or to a root under .data_dir, to form dataDir when no bin
     * path is saved.
     */
    public String dataDirName = ".com.landario.recoverbin.subs.dfs";

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public Prefs prefs;

    /**
     * Built by the no-argument constructor on the thread that creates the service, so every
     * runnable here runs on that looper, even when posted from StorageInitTask's background
     * thread.
     */
    public Handler handler = new Handler();
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day; removeExpiredFiles multiplies this value into its
     * keep periods.
     */
    public long scanInterval = 24*60*60*1000;

    // A set in found order: a folder inside one already collected, or with two markers, adds no file twice.
    public LinkedHashSet<File> scannedFiles = new LinkedHashSet<>();
    /**
     * Shared accumulator for collectMatchingFiles and all its recursive calls; DirectoryScanner
     * clears it before each top-level call.
     */
    public ArrayList<File> matchedFiles = new ArrayList<>();

    public boolean scanRunning = false;
    /**
     * Read before a worker thread is started, so a load or expiry run already in progress is not
     * started a second time.
     */
    public boolean archiveLoading = false, binLoading = false,
            expiryRunning = false;

    public Runnable periodicExpiry = new Runnable() {
        public void run() {
            // Starts at most one expiry run at a time and none while the bin list loads; the
            // runnable reposts itself every scanInterval until removed in onDestroy.
            if(!expiryRunning && !binLoading) {
                expiryRunning = true;
                new RecoverTaskThread(ServiceRecover.this).start();
            }
            handler.postDelayed(periodicExpiry, scanInterval);
        }
    };

    public Runnable archiveRescanCheck = new Runnable() {
        public void run() {
            // App.archiveRescanAsked is a one-shot flag polled every 2000 ms; it is cleared before the
            // thread starts so each set triggers exactly one run.
            if(App.archiveRescanAsked) {
                App.archiveRescanAsked = false;
                new DelayedRecoverThread(ServiceRecover.this).start();
            }
            handler.postDelayed(archiveRescanCheck, 2000);
        }
    };

    public static final int defaultFlag = 0;
    /**
     * Read from prefs in loadSavedFiles and reused by addFile, so items added later are sorted the
     * same way.
     */
    public int sortMode = 0;

    public Runnable binRescanCheck = new Runnable() {
        public void run() {
            // Like archiveRescanCheck, but it also waits while an expiry run is in progress, leaving the flag
            // set until the next poll.
            if(App.binRescanAsked && !expiryRunning) {
                App.binRescanAsked = false;
				new DelayedScanThread(ServiceRecover.this).start();
            }
            handler.postDelayed(binRescanCheck, 2000);
        }
    };

    /**
     * True while a delayed notification update is queued; showNotification drops new text until
     * notifyRunnable clears it.
     */
    public boolean notifyPending = false;
    public Runnable notifyRunnable = new Runnable() {
        public void run() {
            try {
                notifyPending = false;
                // Id 239 is the foreground notification's id, so this replaces its text instead of
                // adding a second notification.
                notificationManager.notify(239, notificationBuilder.build());
                handler.removeCallbacks(notifyRunnable);
            } catch (Exception ignored) {}
        }
    };

    /**
     * Reloaded from prefs at each loadRecoverableFiles and matched against a file's whole absolute
     * path, not as a prefix.
     */
    public List<String> excludedPaths = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        prefs = ((App) this.getApplicationContext()).getPrefsHelper();
        // A saved bin folder is created if missing; mkdir makes only the last level, so it fails
        // when the parent is missing. With no saved path, dataDir is chosen later by
        // StorageInitTask.
        if(!prefs.getBinFolderPath().isEmpty()) {
            dataDir = new File(prefs.getBinFolderPath());
            if (!dataDir.exists())
                dataDir.mkdir();
        }
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 and up require a channel; its id is the package name, and it is created once,
        // silent and hidden on the lock screen.
        if(Build.VERSION.SDK_INT >= 26) {
            if (notificationManager.getNotificationChannel(this.getPackageName()) == null) {
                NotificationChannel mChannel = new NotificationChannel(this.getPackageName(), this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                mChannel.setSound(null, null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, this.getPackageName());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, (String) null);
        }

        if(Build.VERSION.SDK_INT >= 26) {
            // Posting the ongoing notification as foreground under id 239 here keeps the service
            // running on API 26 and up.
            startForeground(239, buildNotification(this, this.getString(R.string.running)));
        }
    }

    @TargetApi(26)
    public Notification buildNotification(Service context, String message) {
        Intent openAppIntent = new Intent(context, SplashActivity.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openAppIntent.putExtra("FROM_SERVICE", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if(Build.VERSION.SDK_INT >= 26) {
            if (notificationManager.getNotificationChannel(context.getPackageName()) == null) {
                NotificationChannel mChannel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                mChannel.setSound(null, null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, context.getPackageName());
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, (String) null);
        }

        NotificationCompat.Builder builder = notificationBuilder;
        builder.setContentText(message);
        // Time 0, minimum priority, ongoing and no auto-cancel keep the notification quiet and
        // stop it being swiped away.
        builder.setWhen(0);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setSound(null);
        builder.setSmallIcon(R.mipmap.ic_notif);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        return notification;
    }

    /**
     * With delayed 0 the text is shown at once; otherwise notifyRunnable shows it later, and calls
     * in between are dropped. Example: showNotification("a", 1000) then ("b", 0) within that
     * second leaves "b" unset, and "a" appears after 1000 ms.
     */
    public final void showNotification(String text, long delayed) {
        try {
            if (!notifyPending) {
                notifyPending = true;
                notificationBuilder.setContentText(text);
                if(delayed == 0) {
                    notificationManager.notify(239, notificationBuilder.build());
                    notifyPending = false;
                } else {
                    handler.postDelayed(notifyRunnable, delayed);
                }
            }
        } catch (Throwable ignored) {}
    }

    public void loadSavedFiles() {
        // binLoaded is cleared first, which also keeps removeExpiredFiles from running against a
        // half-built list.
        App.binLoaded = false;
        App.fileItems.clear();
        App.binOriginalPaths.clear();
        sortMode = prefs.getBinSortMode();
        File directory = new File(prefs.getBinFolderPath());
        // listFiles returns null when the path is not a readable directory, which leads to the
        // else branch.
        File[] files = directory.listFiles();

        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                if(files[i].exists()) {
                    FileItem fileItem = new FileItem(prefs, files[i]);
                    fileItem.generateThumbnail(this, files[i]);
                    App.fileItems.add(fileItem);
                    // binOriginalPaths mirrors fileItems and is what addFile checks to skip
                    // duplicates.
                    App.binOriginalPaths.add(fileItem.getPath(prefs));
                }
            }
            // Sorted once after all items are added, with the mode read above.
            FileUtils.sortFiles(prefs, sortMode);
        } else {
            // When the saved directory cannot be listed, the item list is replaced with a new
            // empty list; binOriginalPaths is already cleared above.
            App.fileItems = new ArrayList<>();
        }
    }

    /**
     * Rebuilds App.folderItems from the data root, external and secondary storage, in that order.
     * scannedFiles is cleared between roots, so each list holds one root's matches. De-duplication
     * holds only within one root, because the lists are concatenated as they are. Each match
     * becomes a RecoveredFile with a thumbnail, and the list ends newest first.
     */
    public void loadRecoverableFiles() {
        App.archiveLoaded = false;
        App.folderItems.clear();
        App.noMediaFolders.clear();
        scannedFiles.clear();
        matchedFiles.clear();

        excludedPaths = prefs.getExcludedPaths();

        ArrayList<File> internalMatchList = new ArrayList<>();
        if (dataRoot != null) {
            DirectoryScanner dataScanner = new DirectoryScanner();
            dataScanner.scanDirectory(dataRoot);

            internalMatchList.addAll(scannedFiles);
            scannedFiles.clear();
        }
        
        ArrayList<File> externalMatchList = new ArrayList<>();
        if (externalStorage != null) {
            DirectoryScanner sdcardScanner = new DirectoryScanner();
            sdcardScanner.scanDirectory(externalStorage);

            externalMatchList.addAll(scannedFiles);
            scannedFiles.clear();
        }

        ArrayList<File> secondaryMatchList = new ArrayList<>();
        if (secondaryStorage != null) {
            DirectoryScanner xdcardScanner = new DirectoryScanner();
            xdcardScanner.scanDirectory(secondaryStorage);

            secondaryMatchList.addAll(scannedFiles);
        }

        internalMatchList.addAll(externalMatchList);
        internalMatchList.addAll(secondaryMatchList);
        // A file whose item or thumbnail throws is skipped without stopping the rest.
        for (int i = 0; i < internalMatchList.size(); i++) {
            try {
                File file = new File(internalMatchList.get(i).getAbsolutePath());
                RecoveredFile folderItem = new RecoveredFile(file);
                folderItem.generateThumbnail(this, file);
                App.folderItems.add(folderItem);
            } catch (Throwable ignored) {}
        }

        Collections.sort(App.folderItems, new Comparator() {

            @Override
            public int compare(Object object1, Object object2) {

                // The raw Comparator needs these casts; folderItems must hold only RecoveredFile.
                RecoveredFile recoveredFile1 = (RecoveredFile) object1;
                RecoveredFile recoveredFile2 = (RecoveredFile) object2;

                // descending order
                if (recoveredFile1.lastModified > recoveredFile2.lastModified) {
                    return -1;
                } else if (recoveredFile1.lastModified < recoveredFile2.lastModified) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Walks the folder tree depth first, adding supported files to the shared matchedFiles. The
     * recursive calls' return value is ignored because they fill the same list. The list itself is
     * returned, not a copy, so a caller must copy it before it is cleared again.
     */
    public final ArrayList<File> collectMatchingFiles(File folder) {
        File[] files = folder.listFiles();

        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    collectMatchingFiles(files[i]);
                } else {
                    File file = files[i];
                    // supported media and PDF files, unless the path is excluded
                    boolean supported = FileUtils.isImageFile(file) || FileUtils.isVideoFile(file) || FileUtils.isAudioFile(file)
                            || file.getAbsolutePath().endsWith(".pdf");
                    // endsWith(".pdf") is case-sensitive, so ".PDF" does not match. Files under
                    // one fixed Android/data app folder are always skipped.
                    if (supported && !(file.getAbsolutePath().contains("/Android/data/com.google.android.apps.maps")
                            || excludedPaths.contains(file.getAbsolutePath()))) {
                        matchedFiles.add(files[i]);
                    }
                }
            }
        }
        return matchedFiles;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = ((App) this.getApplicationContext()).getPrefsHelper();
        // A scan task starts only with storage permission and when isBinActivated is true;
        // scanRunning stops a second task while one is still running.
        if(AppUtils.hasStoragePermissions(this) && prefs.isBinActivated()) {
            // onPreExecute runs on the calling thread inside executeOnExecutor, so scanRunning is
            // already true when the next start arrives.
            if(!scanRunning)
                new StorageInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // A thread of its own waits, so the calling (main) thread is not blocked.
            new Thread(new Runnable() { @Override public void run() {
            try {
                // This waits five seconds before the service stops itself, unless a later start came.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                stopSelf(startId);
            } catch (Exception e) {}
            }}).start();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here, so a null one is harmless.
        return Service.START_STICKY;
    }

    @Override public void onDestroy() {
        // The observers are stopped first, so no file deleted after the service stops is caught.
        for (RecursiveFileObserver observer : new RecursiveFileObserver[]{App.dataObserver, App.externalObserver, App.secondaryObserver}) {
            if (observer != null) observer.stopWatching();
        }
        try {
            // Streams are closed while iterating a copy, so changes to App.openStreams during closing
            // cannot break the loop.
            final Map<String, CachedStream> mapCopy;
            // Entries whose lastModified is 0 are not closed, only dropped with the map.
            if(App.openStreams != null) {
                try {
                    mapCopy = new HashMap<>(App.openStreams);
                    for(Map.Entry<String, CachedStream> entry : mapCopy.entrySet()) {
                        try {
                            if (entry.getValue().lastModified != 0L) {
                                entry.getValue().close();
                            }
                        } catch (Exception e) {}
                    }
                } catch (Exception e) {}
                App.openStreams.clear();
                App.openStreams = null;
            }
        } catch (Exception e) {}

        try {
            // New empty collections replace the old ones, so a restart begins empty, while code
            // holding an old reference keeps its contents.
            App.archiveLoaded = false;
            App.archiveRescanAsked = false;
            App.binLoaded = false;
            App.binRescanAsked = false;
            App.externalObserver = null;
            App.secondaryObserver = null;
            App.dataObserver = null;
            App.externalLoader = null;
            App.secondaryLoader = null;
            App.dataLoader = null;
            App.fileItems = null;
            App.fileItems = new ArrayList<>();
            App.binOriginalPaths = null;
            App.binOriginalPaths = new ArrayList<>();
            App.folderItems = null;
            App.folderItems = new ArrayList<>();
            App.noMediaFolders = null;
            App.noMediaFolders = new ArrayList<>();
            App.openStreams = null;
            App.openStreams = new HashMap<>();
        } catch(Exception e) {}

        // Removing these stops the self-reposting chains; otherwise they would keep running on the
        // handler after the service is gone.
        handler.removeCallbacks(binRescanCheck);
        handler.removeCallbacks(archiveRescanCheck);
        handler.removeCallbacks(periodicExpiry);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the ongoing notification.
            stopForeground(true);
        }
        super.onDestroy();
    }

    /**
     * RecoverCallback entry point for the observers. Each new item triggers a full re-sort and
     * sets BinFragment's flags so the list view reloads and re-sorts.
     */
    @Override public void addFile(File file) {
        if(file.exists()) {
            FileItem fileItem = new FileItem(prefs, file);
            // Called by the file observers; a path already in binOriginalPaths is ignored, so
            // repeated events for the same file add one item.
            if(!App.binOriginalPaths.contains(fileItem.getPath(prefs))) {
                App.fileItems.add(fileItem);
                App.binOriginalPaths.add(fileItem.getPath(prefs));
                FileUtils.sortFiles(prefs, sortMode);
                BinFragment.reloadPending = true;
                BinFragment.sortPending = true;
            }
        }
    }

    /**
     * Walks a tree and, for each folder containing a .nomedia entry, adds that folder's supported
     * files and everything below it to scannedFiles. The folder is also recorded in
     * App.noMediaFolders.
     */
    public class DirectoryScanner {

        public void scanDirectory(File path) {

            File[] files = path.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    // Only subfolders and .nomedia entries pass, so ordinary files are not listed
                    // at this level.
                    if (pathname.isDirectory() || pathname.getPath().endsWith(".nomedia") || pathname.getName().endsWith(".nomedia")) {
                        return true;
                    }
                    return false;
                }
            });

            if (files != null) {
                for (File file : files) {
                    // A folder whose name ends in .nomedia counts as a directory and is descended
                    // into, not treated as a marker.
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        File directory = file.getParentFile();
                        // Clearing first limits matchedFiles to this folder's subtree before it is
                        // copied into the set.
                        matchedFiles.clear();
                        scannedFiles.addAll(collectMatchingFiles(directory));
                        // contains keeps each folder path once, even when a folder has more than
                        // one marker.
                        if (!App.noMediaFolders.contains(directory.getAbsolutePath())) {
                            App.noMediaFolders.add(directory.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once per start command and is guarded by scanRunning. The background step sets up
     * roots, workers, expiry and observers; onPostExecute only clears the flag.
     */
    public class StorageInitTask extends AsyncTask<Void,Void,String> {

        @Override
        public void onPreExecute() {
            scanRunning = true;
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... args) {
            String externalPath = null;
            String secondaryPath = null;

            try {
                // If a variable is unset, getenv returns null and new File(null) throws
                // NullPointerException; that is caught below, leaving the field at its earlier
                // value.
                externalPath = System.getenv("EXTERNAL_STORAGE");
            } catch (Exception e) {}
            try {
                secondaryPath = System.getenv("SECONDARY_STORAGE");
            } catch (Exception e) {}

            try {
                externalStorage = new File(externalPath);
            } catch (Exception e) {}
            try {
                secondaryStorage = new File(secondaryPath);
            } catch (Exception e) {}

            // The system data directory becomes the first scan and watch root.
            dataRoot = Environment.getDataDirectory();
            try {
                // dataDir is set here unless this block throws, so the later fallbacks under the
                // data root and external storage apply only after such a failure.
                String dataName = getFilesDir().getAbsolutePath();
                File dataExp = new File(dataName);
                if (!dataExp.exists())
                    dataExp.mkdir();
                if (dataDir == null) {
                    dataDir = new File(dataName + File.separator + dataDirName);
                    if (!dataDir.exists())
                        dataDir.mkdir();
                }
            } catch (Exception e) {}

            // Each loader thread starts only if its list is not already loading.
            if (!archiveLoading)
				new DelayedRecoverThread(ServiceRecover.this).start();
            if (!binLoading) {
				new DelayedScanThread(ServiceRecover.this).start();
                // Removing before posting keeps repeated inits from stacking two expiry chains;
                // expiryRunning is reset so the first run is not skipped.
                handler.removeCallbacks(periodicExpiry);
                expiryRunning = false;
                // 86,400,000 / 24 = 3,600,000 ms, so the first periodic expiry comes one hour after
                // init instead of one day.
                handler.postDelayed(periodicExpiry, scanInterval/24);
            }

            // Same closing pass as onDestroy, followed by a fresh map for the new session.
            final Map<String, CachedStream> mapCopy;
            if(App.openStreams != null) {
                try {
                    mapCopy = new HashMap<>(App.openStreams);
                    for(Map.Entry<String, CachedStream> entry : mapCopy.entrySet()) {
                        try {
                            if (entry.getValue().lastModified != 0L) {
                                entry.getValue().close();
                            }
                        } catch (Exception e) {}
                    }
                } catch (Exception e) {}
                App.openStreams.clear();
                App.openStreams = null;
                App.openStreams = new HashMap<>();
            } else {
                App.openStreams = new HashMap<>();
            }

            if(dataRoot != null && dataRoot.exists()) {
                try {
                    // The previous observer is stopped before it is replaced, so a repeated init
                    // does not leave two observers watching one root.
                    if (App.dataObserver != null) {
                        App.dataObserver.stopWatching();
                    }
                } catch (Exception ignored) {}
                // This service is passed as the callback, so each file the observer reports
                // reaches addFile.
                App.dataObserver = new RecursiveFileObserver(ServiceRecover.this, dataRoot.getAbsolutePath(), 0, ServiceRecover.this);
                App.dataObserver.startWatching();
                App.dataLoader = new CacheLoader(ServiceRecover.this);
                App.dataLoader.cacheDirectory(dataRoot);

                try {
                    if (dataDir == null) {
                        dataDir = new File(dataRoot.getAbsolutePath() + File.separator + ".data_dir" + File.separator + dataDirName);
                        if (!dataDir.exists())
                            dataDir.mkdir();
                    }
                } catch (Exception e) {}
            }
            if(externalStorage != null && externalStorage.exists()) {
                try {
                    if (App.externalObserver != null) {
                        App.externalObserver.stopWatching();
                    }
                } catch (Exception ignored) {}
                App.externalObserver = new RecursiveFileObserver(ServiceRecover.this, externalStorage.getAbsolutePath(), 0, ServiceRecover.this);
                App.externalObserver.startWatching();
                App.externalLoader = new CacheLoader(ServiceRecover.this);
                App.externalLoader.cacheDirectory(externalStorage);

                try {
                    if (dataDir == null) {
                        dataDir = new File(externalStorage.getAbsolutePath() + File.separator + ".data_dir" + File.separator + dataDirName);
                        if (!dataDir.exists())
                            dataDir.mkdir();
                    }
                } catch (Exception e) {}
            }
            // Secondary storage is watched only when its path differs from external storage's.
            // Example: both variables set to one path skips it, so the same tree is not observed
            // or cached twice.
            if(secondaryStorage != null && secondaryStorage.exists() && (externalStorage == null || !externalPath.equals(secondaryPath))) {
                try {
                    if (App.secondaryObserver != null) {
                        App.secondaryObserver.stopWatching();
                    }
                } catch (Exception ignored) {}
                App.secondaryObserver = new RecursiveFileObserver(ServiceRecover.this, secondaryStorage.getAbsolutePath(), 0, ServiceRecover.this);
                App.secondaryObserver.startWatching();
                App.secondaryLoader = new CacheLoader(ServiceRecover.this);
                App.secondaryLoader.cacheDirectory(secondaryStorage);
            }
            // The result string is not read; onPostExecute only clears scanRunning.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            scanRunning = false;
            super.onPostExecute(result);
            cancel(true);
        }
    }

    /**
     * Deletes bin items older than the keep period. Mode 0 disables expiry, mode 2 keeps 30 days,
     * mode 3 keeps 90 days, and any other non-zero value keeps 7 days. Example: with mode 1, an
     * item modified 8 days ago has age 691,200,000 ms, which is at least 604,800,000 ms, so it is
     * deleted.
     */
    public static void removeExpiredFiles(ServiceRecover service) {
		// Expiry runs only once the bin list is loaded and only when there are saved items to check.
		if (!App.binLoaded || App.fileItems == null || App.fileItems.isEmpty())
			return;
		SharedPreferences preferences = Prefs.prefs;
		// The mode is read straight from the shared preferences under its stored key, with 0 as
		// the default.
		final int autoClearMode = preferences.getInt("897698bko8", 0);
		if (autoClearMode == 0)
			return;

		long scanInterval = service.scanInterval;
		// The products are long, since scanInterval is long; 90 days is 7,776,000,000 ms, which
		// fits.
		long keepInterval = 7 * scanInterval;
		if (autoClearMode == 2)
			keepInterval = 30 * scanInterval;
		else if (autoClearMode == 3)
			keepInterval = 90 * scanInterval;
		long current = System.currentTimeMillis();

		boolean changed = false;
		for (int i = 0; i < App.fileItems.size(); i++) {
			try {
				if (current - App.fileItems.get(i).modifiedTime >= keepInterval) {
					FileItem.deleteRecursive(App.fileItems.get(i).absolutePath);
					// remove(i--) steps back so the item shifted into slot i is checked next.
					// Dropping its path from binOriginalPaths lets addFile add the path again
					// later.
					App.binOriginalPaths.remove(App.fileItems.remove(i--).getPath(service.prefs));
					changed = true;
				}
			} catch (Exception ignored) {}
		}
		// The UI flags are set only when at least one item was removed.
		if (changed) {
			BinFragment.reloadPending = true;
			BinFragment.sortPending = true;
		}
    }

}
