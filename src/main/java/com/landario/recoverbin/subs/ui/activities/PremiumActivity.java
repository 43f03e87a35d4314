/*
 * Shows the upgrade screen: a trial button starts the purchase of the primary subscription through
 * App, a text option continues without buying, and a disclaimer shows the trial price. Both
 * choices record that the screen was shown. The from_activity extra, 1 by default, selects the
 * exit animation in finish and, when it is 1, which screen opens on leaving, based on
 * isWelcomeDone. initBilling runs in onCreate, before any click can reach launchPurchase.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.prefs.Prefs;
import app.recover.ui.activity.CrashHandlerActivity;

import androidx.core.app.ActivityOptionsCompat;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

public class PremiumActivity extends CrashHandlerActivity {
    public Button startTrialButton;
    public TextView startBasicText, disclaimerText, tryPremiumText;
    public Prefs prefs;
    private final static StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    /**
     * 2 slides down on exit, 0 uses activity_exit, and any other value, including the default 1,
     * fades.
     */
    public int fromActivity = 1;

    @Override
    public void finish() {
        super.finish();
        if (this.fromActivity == 2) {
            overridePendingTransition(R.anim.activity_static, R.anim.slide_down);
        } else if (this.fromActivity == 0) {
            overridePendingTransition(R.anim.activity_static, R.anim.activity_exit);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only with value 1 does leaving start MainActivity (if isWelcomeDone) or WelcomeActivity
        // (otherwise). A failed start is ignored.
        if (fromActivity == 1) {
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
            boolean welcomeDone = this.prefs.isWelcomeDone();
            try {
                if (welcomeDone) {
                    startActivity(new Intent(this, MainActivity.class), bundle);
                } else {
                    startActivity(new Intent(this, WelcomeActivity.class), bundle);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The field keeps its default of 1 unless the extra is present.
        if (getIntent().hasExtra("from_activity")) {
            this.fromActivity = getIntent().getIntExtra("from_activity", 1);
        }
        setContentView(R.layout.activity_premium_upgrade);
        this.prefs = ((App) getApplication()).getPrefsHelper();
        this.startBasicText = (TextView) findViewById(R.id.tv_start_basic);
        this.disclaimerText = (TextView) findViewById(R.id.tv_subs_disclaimer);
        this.tryPremiumText = (TextView) findViewById(R.id.tv_try_premium);
        this.startTrialButton = (Button) findViewById(R.id.button_start_trial);
        this.tryPremiumText.setText(R.string.try_pro_free);
        ((App) getApplication()).initBilling(this);
        this.startTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((App) PremiumActivity.this.getApplication()).launchPurchase(((App) PremiumActivity.this.getApplication()).skuDetailsPrimary);
                // Marked as shown as soon as the purchase is launched, whatever its outcome.
                PremiumActivity.this.prefs.setPremiumShown(true);
            }
        });
        this.startBasicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors onBackPressed, but then always marks the screen shown and finishes,
                // whatever the value.
                if (fromActivity == 1) {
                    Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(PremiumActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                    boolean welcomeDone = PremiumActivity.this.prefs.isWelcomeDone();
                    try {
                        if (welcomeDone) {
                            PremiumActivity.this.startActivity(new Intent(PremiumActivity.this, MainActivity.class), bundle);
                        } else {
                            PremiumActivity.this.startActivity(new Intent(PremiumActivity.this, WelcomeActivity.class), bundle);
                        }
                    } catch (Exception e) {
                    }
                }
                PremiumActivity.this.prefs.setPremiumShown(true);
                PremiumActivity.this.finish();
            }
        });
        // The stored trial price fills the placeholder in subs_disclaimer.
        this.disclaimerText.setText(getString(R.string.subs_disclaimer, new Object[]{this.prefs.getTrialPrice()}));
        if (this.prefs.isProUnlocked()) {
            this.startTrialButton.setEnabled(false);
            this.startTrialButton.setText(R.string.upgraded_to_vip);
            // 4 is View.INVISIBLE, so the disclaimer keeps its space and the layout does not
            // shift.
            this.disclaimerText.setVisibility(4);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each onStart, so the animation plays again whenever the screen returns.
        this.startTrialButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.milkshake));
    }
}
