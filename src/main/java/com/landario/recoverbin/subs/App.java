/*
 * Android Application subclass that applies the saved language before any resource is read, and on
 * create works out the bin-restore, restore and thumbnail folders from saved preferences or
 * built-in defaults, creating any that are missing. It also sets up remote config and a default
 * crash handler that reports to Crashlytics. The static fields hold state shared across the whole
 * process: scan results, file observers, loaders, open streams, date labels and load flags. The
 * instance fields wrap billing and interstitial ads; launchPurchase does nothing until initBilling
 * has created the manager, and showInterstitialAd does nothing until loadInterstitialAd has
 * delivered an ad.
 */
package com.landario.recoverbin.subs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import app.billing.BillingManager;
import app.billing.CacheLoader;
import app.billing.CachedStream;
import app.billing.PurchaseQueryTask;
import app.billing.RecursiveFileObserver;
import app.prefs.Prefs;
import app.util.FileUtils;
import app.recover.item.FileItem;
import app.recover.item.RecoveredFile;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends MultiDexApplication {
    public Prefs prefsHelper;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Both suffixes start and end with the file separator, so they can be appended straight to a
     * root path with no separator added between.
     */
    public static final String restoredFilesSuffix =
            File.separator + "RecoverBin" + File.separator + "RestoredFiles" + File.separator;
    public static final String binRestoredFilesSuffix =
            File.separator + "RecoverBin" + File.separator + "RestoredFiles (Bin)" + File.separator;

    static {
        // Loaded in the static initializer so the library is present before any instance exists;
        // the native method udlt resolves against it.
        System.loadLibrary("native-lib");
    }

    /**
     * Built lazily, with a one-hour (3600 s) minimum fetch interval and XML defaults. Both setters
     * are asynchronous, so the instance can be returned before they take effect. onCreate assigns
     * remoteConfig itself, so after startup this returns that instance and skips the setup.
     */
    public FirebaseRemoteConfig getRemoteConfig(){
        if(remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
            remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600L);
            FirebaseRemoteConfigSettings settings = remoteConfigSettings.build();
            remoteConfig.setConfigSettingsAsync(settings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
        return remoteConfig;
    }

    /////////////////////////////////// CACHE LIMIT ///////////////////////////////////
    public static long cacheLimit = 3696;

    public native String udlt();

    /**
     * Static, so one observer and loader per storage area lives for the whole process; this class
     * never assigns them.
     */
    public static RecursiveFileObserver dataObserver, externalObserver, secondaryObserver;
    public static CacheLoader dataLoader, externalLoader, secondaryLoader;


    @Override
    public void attachBaseContext(Context base) {
        // Any failure while wrapping the context is only printed, and the plain base attached below
        // stays in use.
        try {
            // The saved language is loaded and applied to the context before it is attached, so
            // every resource lookup after this, including the date labels in onCreate, uses that
            // locale.
            base = FileUtils.setAppLocale(base, FileUtils.loadLanguage(base, FileUtils.getSavedLanguage(base)));
        } catch (Exception e) {e.printStackTrace();}
        super.attachBaseContext(base);
    }

    /**
     * Plain ArrayLists shared by the whole process with no locking, so callers must coordinate any
     * writes.
     */
    public static List<FileItem> fileItems = new ArrayList<>();
    public static List<String> binOriginalPaths = new ArrayList<>();
    public static List<RecoveredFile> folderItems = new ArrayList<>();
    public static List<String> noMediaFolders = new ArrayList<>();
    public static List<String> ignoredPaths = new ArrayList<>();
    /**
     * Null until onCreate sets all three folders.
     */
    public static File thumbnailDir = null;
    public static File restoredDir = null;
    public static File binRestoredDir = null;

    /**
     * Uses the single Prefs.instance, creating it with the application context if it is still
     * null, and caches it in prefsHelper so later calls skip both checks.
     */
    public Prefs getPrefsHelper(){
        if(prefsHelper == null){
            if(Prefs.instance == null){
                Prefs.instance = new Prefs(getApplicationContext());
            }
            prefsHelper = Prefs.instance;
        }
        return prefsHelper;
    }

    /**
     * Passed to launchPurchase; while one is still null, that call shows the "please wait" toast
     * instead of opening the purchase flow.
     */
    public SkuDetails skuDetailsPrimary = null, skuDetailsSecondary = null, skuDetailsTertiary = null;
    public static Map<String, CachedStream> openStreams = new HashMap<>();
    public static String yesterdayLabel, todayLabel;
    /**
     * Volatile so a flag written on one thread is seen by reads on other threads without extra
     * locking.
     */
    public static volatile boolean archiveLoaded = false, archiveRescanAsked = false, binLoaded = false, binRescanAsked = false;
    public BillingManager billingHelper = null;
    public boolean creatingHelper = false;

    /**
     * The first call only creates the manager for this activity. Each later call points the
     * manager at the new activity and posts a purchase query to its handler, and any failure to
     * post is ignored.
     */
    public void initBilling(final Activity activity){
        if(billingHelper == null){
            if(!creatingHelper){
                creatingHelper = true;
                billingHelper = new BillingManager(activity, this);
                creatingHelper = false;
            }
        } else{
            billingHelper.activity = activity;
            try{
                PurchaseQueryTask purchaseQueryTask = new PurchaseQueryTask(billingHelper);
                billingHelper.handler.post(purchaseQueryTask);
            }catch(Exception ignored){}
        }
    }

    /**
     * Returns true only when launchBillingFlow returned without throwing. It returns false
     * silently when billing was never set up, false with a "wait" toast when skuDetails is null,
     * and false with a "cannot be made" toast on any exception.
     */
    public boolean launchPurchase(SkuDetails skuDetails){
        boolean launched = false;
        if(billingHelper != null){
            try{
                if(skuDetails != null){
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    // Uses the activity stored by the most recent initBilling call, so the flow
                    // opens over that screen.
                    billingHelper.billingClient.launchBillingFlow(billingHelper.activity, flowParams);
                    launched = true;
                } else{
                    Toast.makeText(billingHelper.context, R.string.purchase_wait, Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                Toast.makeText(billingHelper.context, R.string.purchase_cannot_be_made, Toast.LENGTH_LONG).show();
            }
        }
        return launched;
    }

    public InterstitialAd interstitialAd;
    /**
     * Loading is asynchronous: interstitialAd is set only in the callback and stays unchanged
     * until an ad arrives.
     */
    public void loadInterstitialAd(){
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdRequest adRequest = adRequestBuilder.build();
        String adUnitId = getString(R.string.admob_interstitial_id);
        InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        };
        InterstitialAd.load(this, adUnitId, adRequest, loadCallback);
    }
    /**
     * Each ad is shown only once, because the dismiss callback drops the reference. A second call
     * made before the reload finishes does nothing.
     */
    public void showInterstitialAd(Activity activity){
        if(interstitialAd != null){
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    interstitialAd = null;
                    //load new ad when dismissed by user
                    loadInterstitialAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }
            });
            interstitialAd.show(activity);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the saved paths are read below, since prefsHelper is used directly
        // there.
        getPrefsHelper();
        try{
            // A failure here is ignored so startup carries on.
            StartAppAd.disableSplash();
        }catch(Exception ignored){}

        // Cached in static fields after attachBaseContext applied the saved locale, so they hold
        // the translated words.
        todayLabel = getString(R.string.today);
        yesterdayLabel = getString(R.string.yesterday);
        String binPathString;
        binPathString = prefsHelper.getBinRestorePath();
        // An empty saved path means no folder has been chosen yet. The default is built one level
        // at a time under the storage directory, so for a root R it becomes R plus the app folder
        // plus "RestoredFiles (Bin)", and it is saved so later starts skip this branch.
        if(binPathString.isEmpty()){
            try{
                binPathString = FileUtils.getStorageDirectory(this).getAbsolutePath() + File.separator + "RecoverBin";
                File newRecoveredBin = new File(binPathString);
                if(!newRecoveredBin.exists()){
                    newRecoveredBin.mkdir();
                }
                binPathString = newRecoveredBin.getAbsolutePath() + File.separator + "RestoredFiles (Bin)";
                File newRestoredBin = new File(binPathString);
                if(!newRestoredBin.exists()){
                    newRestoredBin.mkdir();
                }
                SharedPreferences.Editor editor = Prefs.prefs.edit();
                editor.putString("ggffhhddrrte4bin", binPathString);
                editor.apply();
                binRestoredDir = new File(binPathString);
                if (!binRestoredDir.exists()) {
                    binRestoredDir.mkdirs();//make folder only
                }
            }catch(Exception ignored){}
        }
        // Runs on every start, for a saved path and a default path alike, so a folder deleted
        // since the last run is recreated.
        binRestoredDir = new File(binPathString);
        if (!binRestoredDir.exists()) {
            binRestoredDir.mkdirs();//make folder only
        }
        String fullPath;
        fullPath = prefsHelper.getRestorePath();
        // Same defaulting as the bin folder but ending in "RestoredFiles". This path is written
        // under two preference keys.
        if(fullPath.isEmpty()){
            try{
                fullPath = FileUtils.getStorageDirectory(this).getAbsolutePath() + File.separator + "RecoverBin";
                File newRecoveredFiles = new File(fullPath);
                if(!newRecoveredFiles.exists()){
                    newRecoveredFiles.mkdir();
                }
                fullPath = newRecoveredFiles.getAbsolutePath() + File.separator + "RestoredFiles";
                File newRestoredFiles = new File(fullPath);
                if(!newRestoredFiles.exists()){
                    newRestoredFiles.mkdir();
                }
                SharedPreferences.Editor editor = Prefs.prefs.edit();
                editor.putString("ggffhhddrrte4default", fullPath);
                editor.apply();
                restoredDir = new File(fullPath);
                if (!restoredDir.exists()) {
                    restoredDir.mkdirs();//make folder only
                }
                SharedPreferences.Editor pathEditor = Prefs.prefs.edit();
                pathEditor.putString("ggffhhddrrte4", fullPath);
                pathEditor.apply();
                restoredDir = new File(fullPath);
                if (!restoredDir.exists()) {
                    restoredDir.mkdirs();//make folder only
                }
            }catch(Exception ignored){}
        }
        restoredDir = new File(fullPath);
        if (!restoredDir.exists()) {
            restoredDir.mkdirs();//make folder only
        }
        String thumbnailPath;
        // The default lives in the app's private files directory under a dot-prefixed folder, not
        // on shared storage.
        thumbnailPath = Prefs.prefs.getString("gdctdty77j", "");
        if(thumbnailPath.isEmpty()){
            try{
                thumbnailPath = getFilesDir().getAbsolutePath() + File.separator + ".com.landario.recoverbin.subs.thumbnail";
                File thumbsFile = new File(thumbnailPath);
                if(!thumbsFile.exists()){
                    thumbsFile.mkdir();
                }
                SharedPreferences.Editor editor = Prefs.prefs.edit();
                editor.putString("gdctdty77j", thumbnailPath);
                editor.apply();
            }catch(Exception ignored){}
        }
        thumbnailDir = new File(thumbnailPath);
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();//make folder only
        }

        // Unlike getRemoteConfig this always runs, so every process start reapplies the fetch
        // interval and defaults.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings settings = remoteConfigSettings.build();
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Every uncaught exception is handed to FirebaseCrashlytics.getInstance().recordException. Errors while installing the
        // handler are ignored so startup continues.
        try {
            // The earlier handler is captured before it is replaced, so the new handler can pass
            // each crash on to it.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // The exception is recorded first, before the earlier handler ends the
                    // process.
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                    // The handler found here then ends the process as it would have.
                    if (previous != null) previous.uncaughtException(thread, throwable);
                }
            });
        } catch (Throwable ignored) {}


    }

}
