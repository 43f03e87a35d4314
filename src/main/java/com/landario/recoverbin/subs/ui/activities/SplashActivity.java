/*
 * Shows a splash with a fading company banner and then opens the next screen. When the stored
 * "jfjyf8vjhv9" flag is true, which is its default, a privacy link and continue button are shown.
 * Otherwise checkRunnable polls on the handler every pollInterval. It finishes once more than
 * splashDelay plus 400 ms have passed with billing product details loaded, or more than 1.5 times
 * splashDelay regardless, and then picks the premium, welcome or main screen. The stopped flag is
 * set in onStop and finish and cleared in onCreate, onStart and onResume, and it halts the polling
 * loop. onCreate also starts ads for store installs, starts billing and increments the stored open
 * count.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import app.dortalia.SaleDayCheck;
import app.billing.AppUtils;
import app.prefs.Prefs;
import app.recover.ui.activity.SplashContinueListener;
import app.recover.ui.activity.ThemedActivity;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SplashActivity extends ThemedActivity {

    /**
     * In milliseconds. pollInterval is computed once at construction as 5000 / 5 = 1000 ms, so
     * changing splashDelay later does not change it.
     */
    public long splashDelay = 5000;
    public Handler handler = new Handler();
    public boolean premiumShown = false;
    public long startTime = 0;
    public Prefs prefs;
    public long pollInterval = splashDelay / 5;
    public boolean stopped = false;
    public TextView privacyLink;
    public Button continueButton;
    public LinearLayout privacyLayout;
    public boolean fromService = false;

    // Polls until billing details are loaded or the splash times out, then opens the next screen
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (SplashActivity.this != null && !stopped) {
                // Elapsed time counts from startTime. With the defaults and checks about every
                // 1000 ms, loaded details end the splash at the first check past 5400 ms, around
                // 6000. Without them it ends past 7500 ms, around 8000.
                boolean finish = (((App)getApplication()).billingHelper!=null && ((App)getApplication()).billingHelper.skuDetailsLoaded && (System.currentTimeMillis() - startTime)>splashDelay+400) || (System.currentTimeMillis() - startTime)>splashDelay*1.5f;
                if (finish) {
                    handler.removeCallbacks(checkRunnable);

                    Bundle opts = ActivityOptionsCompat.makeCustomAnimation(SplashActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();

                    // && binds tighter than ||, so pro users always skip the premium screen. Other
                    // users skip it only if it was shown before and the open count mod 13 is not
                    // 11. For example, a count of 24 gives 24 % 13 = 11, so the premium screen
                    // shows again.
                    if (premiumShown && prefs.getOpenCount() % 13 != 11 || prefs.isProUnlocked()) {
                        boolean welcomeDone = prefs.isWelcomeDone();
                        try {
                            if (welcomeDone) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                // The FROM_SERVICE flag is forwarded only on the route to
                                // MainActivity.
                                if(fromService) intent.putExtra("FROM_SERVICE",true);
                                startActivity(intent, opts);
                            }
                            else
                                startActivity(new Intent(SplashActivity.this, WelcomeActivity.class),  opts);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            // from_activity 1 marks the splash as the caller.
                            startActivity(new Intent(SplashActivity.this, PremiumActivity.class).putExtra("from_activity", 1),  opts);
                        } catch (Exception e) {
                        }
                    }

                    // Called after the next screen starts, so the fade transition applies and
                    // stopped is set.
                    finish();
                }else handler.postDelayed(checkRunnable, pollInterval);
            } else handler.removeCallbacks(checkRunnable);
        }
    };

    @Override
    public void finish() {

        super.finish();
        // Setting stopped makes any check still queued remove its callbacks without launching
        // again.
        stopped = true;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes the splash and cancels the pending check.
        handler.removeCallbacks(checkRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopped = false;

        String command = "";
        String appOp="";
            String pkg = getPackageName();
        // Tries to allow legacy storage access for this package through appops
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                appOp = "android:legacy_storage";
                command = "cmd appops set " + pkg + " "+ appOp + " allow";
                ProcessBuilder processBuilder = new ProcessBuilder(command.split(" "));
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();
                BufferedReader input = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String line;
                // The merged output is drained before waitFor so the process cannot block on a
                // full pipe; any failure is ignored.
                while((line = input.readLine()) !=null) {continue;}
                process.waitFor();
            } catch(Throwable ignore) {}
        }
        try {
            // Any exception reading the extra leaves fromService false.
            if (getIntent() != null && getIntent().hasExtra("FROM_SERVICE"))
                fromService = getIntent().getBooleanExtra("FROM_SERVICE", false);
        } catch (Exception e) { fromService = false;}

        setContentView(R.layout.activity_splash);

        prefs = ((App)this.getApplication()).getPrefsHelper();

        // Read straight from the stored boolean; it is false when the key is absent.
        premiumShown = prefs.prefs.getBoolean("KEY_PREMIUM_SHOWNf76",false);

        if(AppUtils.isInstalledFromStore(prefs,this)) {
            // Initialise the Google Mobile Ads SDK.
            OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {

                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    try {
                        StartAppAd.disableSplash();
                    }catch (Exception e){}
                    try {
                        ((App) getApplication()).loadInterstitialAd();
                    }catch (Throwable t){}
                }
            };
            // The completion listener disables the StartApp splash and loads an interstitial, and
            // it swallows each failure separately.
            MobileAds.initialize(this, listener);
        }
        ((App)this.getApplication()).initBilling(this);

        continueButton = (Button) findViewById(R.id.button_continue);
        privacyLayout = findViewById(R.id.llPrivacy);

        int curOpenCount= prefs.getOpenCount();
        // The incremented count is saved asynchronously with apply.
        SharedPreferences.Editor edit = Prefs.prefs.edit();
        edit.putInt("67578jhvjhicf", ++curOpenCount);

        edit.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
    }


    @Override
    public void onStart() {
        super.onStart();
        stopped = false;

        App application = ((App)getApplicationContext());
        try {
            // A remote config fetch starts on each onStart and its completion goes to
            // SaleDayCheck; exceptions are ignored.
            application.getRemoteConfig().fetchAndActivate().addOnCompleteListener(new SaleDayCheck(((App)getApplicationContext())) );
        } catch (Exception e) {}

        // Reset on every onStart, so elapsed time in checkRunnable counts from the latest start.
        startTime = System.currentTimeMillis();

        // Four times the platform's long animation time, shared by both fades.
        int fadeDuration = getResources().getInteger(
                android.R.integer.config_longAnimTime)*4;

        LinearLayout companyLayout = (LinearLayout)findViewById(R.id.llCompany);
        companyLayout.setAlpha(0f);
        companyLayout.setVisibility(View.VISIBLE);

        companyLayout.animate()
                .alpha(1f)
                .setDuration(fadeDuration)
                .setListener(null);

        // On this branch no check is posted; moving on is left to SplashContinueListener.
        if (Prefs.prefs.getBoolean("jfjyf8vjhv9",true)) {

            privacyLayout.setAlpha(0f);
            privacyLayout.setVisibility(View.VISIBLE);

            privacyLayout.animate()
                    .alpha(1f)
                    .setDuration(fadeDuration)
                    .setListener(null);
            privacyLink = findViewById(R.id.privacy_link);
            privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new SplashContinueListener(this));
        }else {
            privacyLayout.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            handler.postDelayed(checkRunnable, pollInterval);
        }


        // When the flag is false, an immediate check also runs while the delayed post above is
        // still queued; removeCallbacks in checkRunnable clears pending posts once it decides to
        // finish.
        if (!Prefs.prefs.getBoolean("jfjyf8vjhv9",true)) {
            handler.post(checkRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Queued checks see stopped and remove their callbacks; polling starts again only through
        // onStart.
        stopped = true;
    }

}
