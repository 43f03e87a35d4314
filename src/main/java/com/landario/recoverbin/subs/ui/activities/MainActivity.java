/*
 * Hosts three tab fragments in one container and switches between them by hiding and showing, so
 * each keeps its state. It starts the background recovery task once storage permission is held,
 * shows ads for store installs, and runs a licence check until a preference records a pass. The
 * navigation listener, onCreate and the permission callbacks share the fragment fields and
 * currentFragment, which must always point at the visible fragment because every switch hides it
 * first. Licence results come back through LicenseCallback, which posts toasts and dialogs through
 * handler, and onCreateDialog builds the dialog shown when the licence is refused.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import app.billing.AppUtils;
import app.billing.DismissClickListener;
import app.billing.LaterClickListener;
import app.billing.RateClickListener;
import app.prefs.Prefs;
import app.recover.ui.activity.ShowDialogRunnable;
import app.recover.ui.activity.ShowToastRunnable;
import app.recover.ui.activity.ThemedActivity;
import app.archived.results.ArchivedFragment;
import app.bin.ui.BinFragment;
import app.settings.SettingsFragment;

import c.d.b.f.a.c_2;
import c.d.b.f.a.f_2;
import c.d.b.f.a.k;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.services.ServiceRecover;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Objects;

public class MainActivity extends ThemedActivity {
    /**
     * Combined with the package name and the device's android_id into the a_2 object built in
     * onCreate.
     */
    public static final byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public AdView adView;
    public BottomNavigationView bottomNav;
    /**
     * Created eagerly for a first start; after a recreation onCreate replaces all three with the
     * instances restored under tags "1", "2" and "3".
     */
    public Fragment binFragment = new BinFragment();
    /**
     * onCreate resets this to archiveFragment before any switch runs, so this initial value is
     * never hidden by the listener.
     */
    public Fragment currentFragment = binFragment;
    public Fragment archiveFragment = new ArchivedFragment();
    public Handler handler = new Handler();
    /**
     * Both are assigned in onCreate, and checkLicense synchronizes on licenseChecker, so calling
     * it before then throws a NullPointerException.
     */
    public c.d.b.f.a.e_2 licenseCallback;
    public c_2 licenseChecker;
    /**
     * Static, so the two-second window survives a new instance of the activity within the same
     * process.
     */
    public static long lastBackPressTime = 0;
    public Fragment settingsFragment = new SettingsFragment();
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // Any open action mode in either list is ended before the switch, and any failure here
            // is ignored so the tab still changes.
            try {
                BinFragment binFragment = (BinFragment) MainActivity.this.binFragment;
                ActionMode actionMode = binFragment.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                    // Cleared after finishing so a later check of binFragment.actionMode sees no
                    // active mode.
                    binFragment.actionMode = null;
                }
            } catch (Exception e) {
            }
            try {
                ((ArchivedFragment) MainActivity.this.archiveFragment).finishActionModes();
            } catch (Exception e2) {
            }
            // Returning true makes the bottom bar show the item as selected; an unknown id returns
            // false and leaves the selection unchanged.
            switch (menuItem.getItemId()) {
                case R.id.navigation_dashboard: {
                    FragmentTransaction transaction = MainActivity.this.fragmentManager.beginTransaction();
                    transaction.hide(MainActivity.this.currentFragment);
                    transaction.show(MainActivity.this.archiveFragment);
                    transaction.commit();
                    // Recorded so the next switch hides this fragment; commit only schedules the
                    // transaction, but the field is updated at once.
                    MainActivity.this.currentFragment = MainActivity.this.archiveFragment;
                    return true;
                }
                case R.id.navigation_home: {
                    FragmentTransaction transaction = MainActivity.this.fragmentManager.beginTransaction();
                    transaction.hide(MainActivity.this.currentFragment);
                    transaction.show(MainActivity.this.binFragment);
                    transaction.commit();
                    MainActivity.this.currentFragment = MainActivity.this.binFragment;
                    return true;
                }
                case R.id.navigation_notifications: {
                    FragmentTransaction transaction = MainActivity.this.fragmentManager.beginTransaction();
                    transaction.hide(MainActivity.this.currentFragment);
                    transaction.show(MainActivity.this.settingsFragment);
                    transaction.commit();
                    MainActivity.this.currentFragment = MainActivity.this.settingsFragment;
                    return true;
                }
                default:
                    return false;
            }
        }
    };

    // Uses the cached licence result when the policy allows it, otherwise binds to the Play licensing service.
    public final void checkLicense() {
        setProgressBarIndeterminateVisibility(true);
        if (!isFinishing()) {
            try {
                // Duration 1 is Toast.LENGTH_LONG; a failure to show the toast is ignored so the
                // check still runs.
                Toast.makeText(this, R.string.checking_license, 1).show();
            } catch (Exception e) {
            }
        }
        c_2 checker = this.licenseChecker;
        c.d.b.f.a.e_2 callback = this.licenseCallback;
        // The whole decision and the queuing run under the checker's monitor.
        synchronized (checker) {
            // When this holds, the pass path is taken without any binding. LicenseCallback.a
            // ignores its argument, so 256 changes nothing there.
            if (checker.b.a()) {
                ((LicenseCallback) callback).a(256);
                return;
            }
            // A new validator is built for every attempt, each with a fresh nextInt() value.
            f_2 validator = new f_2(checker.b, new c.d.b.f.a.g_2(), callback, c_2.j.nextInt(), checker.c_4, checker.d);
            if (checker.g == null) {
                try {
                    // The intent's package is pinned to com.android.vending, and the flag 1 is
                    // Context.BIND_AUTO_CREATE; the validator is queued only when binding
                    // succeeds.
                    if (checker.a.bindService(new Intent(new String(c.d.b.f.a.m.a_2.a("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U="))).setPackage("com.android.vending"), checker, 1)) {
                        checker.f.offer(validator);
                    } else {
                        checker.b(validator);
                    }
                } catch (SecurityException e2) {
                    ((LicenseCallback) callback).b(6);
                } catch (c.d.b.f.a.m.b_2 e3) {
                    // This exception is only printed: no callback runs, so the user sees only the
                    // earlier checking toast.
                    e3.printStackTrace();
                }
            } else {
                checker.f.offer(validator);
                checker.c();
            }
        }
    }

    /**
     * Every failure, including a missing view, is swallowed so ads never crash the screen. Ads are
     * requested only for store installs; otherwise the view is GONE. showInterstitial also asks for an
     * interstitial: onCreate passes true and onResume passes false, so only creation shows one.
     */
    public final void refreshAds(boolean showInterstitial) {
        try {
            AdView adView = (AdView) findViewById(R.id.adView);
            this.adView = adView;
            if (AppUtils.isInstalledFromStore(this.settings, this)) {
                this.adView.setVisibility(View.VISIBLE);
                // A new request is built on each call, so every resume loads a fresh banner.
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest request = builder.build();
                this.adView.loadAd(request);
                if (showInterstitial) {
                    ((App) getApplication()).showInterstitialAd(this);
                }
            } else {
                this.adView.setVisibility(View.GONE);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Handler() is bound to the looper of the thread that built the activity, so licence callbacks
     * from any thread show their toast on that thread.
     */
    public static void showMessage(MainActivity mainActivity, String str) {
        mainActivity.handler.post(new ShowToastRunnable(mainActivity, str));
    }

    @Override
    public void finish() {
        super.finish();
        // The fade applies to every exit, including the double-back exit and the licence dialog
        // buttons.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Requests 1 and 2 are handled the same way here: resultCode is ignored and the permission
        // is checked again. When it is held, both static flags are raised and RecoverTask starts
        // only if ServiceRecover is not already running, so the service is not updated twice.
        if (requestCode == 1) {
            if (AppUtils.hasStoragePermissions(this)) {
                BinFragment.reloadPending = true;
                ArchivedFragment.scanning = true;
                if (!AppUtils.isServiceRunning(this, ServiceRecover.class)) {
                    new RecoverTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode != 2) {
            // Any other request code is left to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (AppUtils.hasStoragePermissions(this)) {
            BinFragment.reloadPending = true;
            ArchivedFragment.scanning = true;
            if (!AppUtils.isServiceRunning(this, ServiceRecover.class)) {
                new RecoverTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    // A second press within two seconds closes the activity.
    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms and another at 11500 ms gives 12000 > 11500, so the
        // activity finishes. A press at 12500 ms would only show the toast again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            finish();
        } else {
            Toast.makeText(this, R.string.click_twice_to_exit, Toast.LENGTH_SHORT).show();
        }
        // Written after both branches, so every press restarts the two-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle bundle) {
        Toolbar toolbar;
        boolean fromService;
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        // true is passed so a fresh start also requests an interstitial, which onResume never
        // does.
        refreshAds(true);
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.nav_view);
        this.bottomNav = bottomNavigationView;
        // Registered before setSelectedItemId below, so that call runs the listener and performs
        // the first real tab switch.
        bottomNavigationView.setOnNavigationItemSelectedListener(this.navigationListener);
        // All three tabs are added once; only the dashboard is left visible.
        // After a recreation the restored ones are kept instead, with only the dashboard visible as on a first start.
        if (bundle != null) {
            binFragment = fragmentManager.findFragmentByTag("1");
            archiveFragment = fragmentManager.findFragmentByTag("2");
            settingsFragment = fragmentManager.findFragmentByTag("3");
            // Restored fragments keep their container, so the add transactions below are built but
            // not committed, and an uncommitted transaction is simply dropped.
            fragmentManager.beginTransaction().hide(binFragment).hide(settingsFragment).show(archiveFragment).commit();
        }
        FragmentTransaction settingsTransaction = this.fragmentManager.beginTransaction();
        settingsTransaction.add(R.id.nav_host_fragment, this.settingsFragment, "3");
        settingsTransaction.hide(this.settingsFragment);
        if (bundle == null) settingsTransaction.commit();
        FragmentTransaction binTransaction = this.fragmentManager.beginTransaction();
        binTransaction.add(R.id.nav_host_fragment, this.binFragment, "1");
        binTransaction.hide(this.binFragment);
        if (bundle == null) binTransaction.commit();
        FragmentTransaction archiveTransaction = this.fragmentManager.beginTransaction();
        archiveTransaction.add(R.id.nav_host_fragment, this.archiveFragment, "2");
        if (bundle == null) archiveTransaction.commit();
        // Matches the fragment left visible on both paths, so the first listener call hides the
        // right one.
        this.currentFragment = this.archiveFragment;
        if (AppUtils.hasStoragePermissions(this)) {
            if (!AppUtils.isServiceRunning(this, ServiceRecover.class)) {
                new RecoverTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            // The recovery task then starts from one of the result callbacks, which check the
            // permission again.
            AppUtils.requestStoragePermissions(this);
        }
        try {
            // A missing extra or a failure while reading it counts as false, which opens the
            // dashboard tab.
            if (getIntent() == null || !getIntent().hasExtra("FROM_SERVICE")) {
                fromService = false;
            } else {
                fromService = getIntent().getBooleanExtra("FROM_SERVICE", false);
            }
        } catch (Exception e2) {
            fromService = false;
        }
        if (fromService) {
            // Launches that carry FROM_SERVICE open the home tab, which shows binFragment.
            this.bottomNav.setSelectedItemId(R.id.navigation_home);
        } else {
            this.bottomNav.setSelectedItemId(R.id.navigation_dashboard);
        }
        String string = Settings.Secure.getString(getContentResolver(), "android_id");
        this.licenseCallback = new LicenseCallback();
        this.licenseChecker = new c_2(this, new k(this, new c.d.b.f.a.a_2(salt, getPackageName(), string)), "MIIBIjANBgkqhkiG9w0SLSBGCWCOQW6CIYVSLtZNDJBYz2kIxWX7IYcWPEL9SLuBwgez1o2war03qhJt5vOjxDy5r3jbnEDhKMknnipzrc2GI4LmGCWgWWLPaHMGmCVjUzFcH6Gg7eDTveSxAqh2Ud4KxWEooNUOopnxHgDofcqYgW5wik+2jmW75qC+tnI1+vQzvc4G5iub6lMgUPd/5DEjzwjANokIjCHkYv6Y99i3C19zUkaoKUrCnjEHF4LxNw42HJADbcxu0K5s6JJalK6r/89KOapYt3CN5EqFz+h4PEIWH9Ihe3KC4gmi0HOjrVtReevaKXPthrccbdJ6UotvCOvZI7JsG7tjQuxlCE1e/+j/TUSQpwmHEz7mqEbSCBBHNVZE");
        Objects.requireNonNull(this.settings);
        // The flag is written only by LicenseCallback.a, so after one pass later starts skip the
        // check and may show the rate prompt instead.
        if (!Prefs.prefs.getBoolean("hfhgf67f3vhjBJ765", false)) {
            checkLicense();
        } else {
            Prefs prefs = this.settings;
            try {
                Objects.requireNonNull(prefs);
                // The prompt is shown when ojoj87vhvi is unset, more than one restore is recorded,
                // and the open count leaves remainder 7 when divided by 9 (for example 7, 16 or
                // 25). It can't be cancelled, so one of the three buttons must be chosen. Errors
                // are swallowed.
                if (!Prefs.prefs.getBoolean("ojoj87vhvi", false) && prefs.getOpenCount() % 9 == 7 && prefs.getRestoreCount() > 1) {
                    // rate_summary is formatted with the restore count, for example 3 restores
                    // gives a message built with 3.
                    AlertDialog.Builder positiveButton = new AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(getResources().getString(R.string.rate_summary, Integer.valueOf(prefs.getRestoreCount()))).setPositiveButton(R.string.rate, new RateClickListener(prefs, this));
                    positiveButton.setNegativeButton(R.string.cancel, new LaterClickListener(prefs));
                    positiveButton.setNeutralButton(R.string.hide, new DismissClickListener(prefs));
                    positiveButton.setCancelable(false);
                    positiveButton.show();
                }
            } catch (Exception e3) {
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Id 1 gives the retry variant; any other id gives the buy variant, and neither can be
        // cancelled.
        final boolean retry = id == 1;
        return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setCancelable(false).setMessage(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body).setPositiveButton(retry ? R.string.retry_button : R.string.buy_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (retry) {
                    // A retry runs the full check again, including the checking toast and a new
                    // validator.
                    MainActivity.this.checkLicense();
                    return;
                }
                // Opens the store details page for this package name, then closes the activity.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("http://market.android.com/details?id=").append(MainActivity.this.getPackageName()).toString()));
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }
        }).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Quitting only closes the activity; the stored licence flag stays unset, so the
                // check runs again on the next start.
                MainActivity.this.finish();
            }
        }).create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1 relies only on hasStoragePermissions and ignores grantResults.
        if (requestCode == 1) {
            if (AppUtils.hasStoragePermissions(this)) {
                BinFragment.reloadPending = true;
                ArchivedFragment.scanning = true;
                if (!AppUtils.isServiceRunning(this, ServiceRecover.class)) {
                    new RecoverTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode != 2) {
        } else {
            // Request 2 also needs the first result to be granted; an empty grantResults array, as
            // in an interrupted request, gives the denied toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && AppUtils.hasStoragePermissions(this)) {
                BinFragment.reloadPending = true;
                ArchivedFragment.scanning = true;
                if (!AppUtils.isServiceRunning(this, ServiceRecover.class)) {
                    new RecoverTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    // Both returns skip the denied toast below.
                    return;
                }
                return;
            }
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh start requests the banner twice, but
        // only the onCreate call asks for the interstitial.
        refreshAds(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Example: open counts 6, 13 and 20 leave remainder 6 when divided by 7, so both rescan
        // flags are raised when the activity stops.
        if (this.settings.getOpenCount() % 7 == 6) {
            App.archiveRescanAsked = true;
            App.binRescanAsked = true;
        }
    }

    /**
     * Receives the licence outcome: a stores the pass, b reports an error code, and c reports a
     * refusal. Each checks isFinishing before showing anything.
     */
    public class LicenseCallback implements c.d.b.f.a.e_2 {
        public LicenseCallback() {
        }

        /**
         * The helper is only null-checked; the write goes through the static Prefs.prefs. It
         * happens before the isFinishing check, so a pass is stored even while closing.
         */
        public void a(int i) {
            Prefs prefsHelper = ((App) MainActivity.this.getApplication()).getPrefsHelper();
            Objects.requireNonNull(prefsHelper);
            SharedPreferences.Editor editor = Prefs.prefs.edit();
            editor.putBoolean("hfhgf67f3vhjBJ765", true);
            editor.apply();
            if (MainActivity.this.isFinishing()) {
                return;
            }
            MainActivity mainActivity = MainActivity.this;
            MainActivity.showMessage(mainActivity, mainActivity.getString(R.string.allow));
        }

        public void b(int i) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            // Example: code 2 gives the error toast and the non-retry dialog, while code 6 gives
            // the toast alone.
            MainActivity.showMessage(MainActivity.this, String.format(MainActivity.this.getString(R.string.application_error), Integer.valueOf(i)));
            if (i == 3 || i == 1 || i == 2) {
                MainActivity mainActivity = MainActivity.this;
                mainActivity.handler.post(new ShowDialogRunnable(mainActivity, false));
            }
        }

        public void c(int i) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            MainActivity mainActivity = MainActivity.this;
            String string = mainActivity.getString(R.string.dont_allow);
            MainActivity mainActivity2 = MainActivity.this;
            boolean retry = false;
            // Only 291 selects the retry variant of the dialog; every other code offers the buy
            // button.
            if (i == 291) {
                retry = true;
            }
            // Both posts target the same activity and run on the handler's thread in the order
            // posted.
            mainActivity.handler.post(new ShowToastRunnable(mainActivity, string));
            mainActivity2.handler.post(new ShowDialogRunnable(mainActivity2, retry));
        }
    }

    /**
     * The result is empty and the pre and post hooks only call super, so the task's only effect is
     * the updateRecoverService call made off the main thread.
     */
    public class RecoverTask extends AsyncTask<Void, Object, String> {
        public RecoverTask() {
        }

        @Override
        public String doInBackground(Void... params) {
            AppUtils.updateRecoverService(MainActivity.this);
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
