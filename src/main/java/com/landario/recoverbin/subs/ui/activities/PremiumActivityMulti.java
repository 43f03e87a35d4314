/*
 * Shows a subscription upgrade screen with trial, monthly, yearly and discounted yearly buttons,
 * and each button hands a product detail field held by App to App.launchPurchase. onCreate reads
 * the caller code from the "from_activity" extra into fromActivity. That code later decides both
 * where the close link routes and which exit animation finish() plays. Prices shown on the buttons
 * come from stored preferences, with defaults when a key is absent. When pro is already unlocked,
 * the monthly and yearly rows are hidden and the trial button becomes a disabled label, while
 * onStart shakes the three main buttons each time the screen becomes visible.
 */
package com.landario.recoverbin.subs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import app.prefs.Prefs;
import app.recover.ui.activity.CrashHandlerActivity;

import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;

public class PremiumActivityMulti extends CrashHandlerActivity {

    public Prefs prefs;
    public Button trialButton;
    public Button monthlyButton;
    public Button yearlyButton;
    public Button offYearlyButton;
    public TextView freeTrialText;
    public TextView startBasicText;

    public ScrollView mainScroll;

    public TextView disclaimerText;
    public RelativeLayout yearlyLayout;
    /**
     * Caller code. 2 slides the screen down on close and 0 slides it out to the right. 1 is the
     * default, and also the value kept when the extra is absent; it fades on close and makes the
     * close link open the next screen.
     */
    public int fromActivity = 1;

    static {
        new StrikethroughSpan();
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish(). For example, fromActivity 2 keeps the
        // screen below static while this one slides down.
        super.finish();
            if (fromActivity == 2)
                overridePendingTransition(R.anim.activity_static, R.anim.slide_down);
            else if (fromActivity == 0)
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            else
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hasExtra check keeps the field's default of 1 when no extra is sent, and
        // getIntExtra's own fallback is also 1.
        if(getIntent().hasExtra("from_activity"))
        fromActivity = getIntent().getIntExtra("from_activity",1);

        setContentView(R.layout.activity_premium_upgrade_multi);

        // prefs must be assigned here, before the close listener and the pro check below read it.
        prefs = ((App)this.getApplication()).getPrefsHelper();

        startBasicText = findViewById(R.id.tv_start_basic);
        disclaimerText = findViewById(R.id.tv_subs_disclaimer);
        freeTrialText = findViewById(R.id.tv_subs_free_trial);
        TextView tryPremiumText = findViewById(R.id.tv_try_premium);
        trialButton = findViewById(R.id.button_start_trial);
        monthlyButton = findViewById(R.id.button_start_monthly);
        yearlyButton = findViewById(R.id.button_start_yearly);
        offYearlyButton = findViewById(R.id.button_off_yearly);
        yearlyLayout = findViewById(R.id.rl_start_yearly);

        mainScroll = findViewById(R.id.sv_main);

        // post defers the scroll until after layout, so fullScroll can measure the content and
        // land at the bottom; any exception is swallowed.
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mainScroll.fullScroll(View.FOCUS_DOWN);
                } catch (Exception e) {
                }
            }
        });

        ((App)this.getApplication()).initBilling(this);

        // The listeners read the skuDetails fields from App at click time, not when they are
        // attached here after initBilling.
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App) PremiumActivityMulti.this.getApplication()).launchPurchase(((App) PremiumActivityMulti.this.getApplicationContext()).skuDetailsPrimary);
            }
        });

        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App) PremiumActivityMulti.this.getApplication()).launchPurchase(((App)PremiumActivityMulti.this.getApplicationContext()).skuDetailsSecondary);
            }
        });

        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App) PremiumActivityMulti.this.getApplication()).launchPurchase(((App)PremiumActivityMulti.this.getApplicationContext()).skuDetailsTertiary);
            }
        });
        // The sale button launches the same tertiary product as the yearly button; only its label
        // differs.
        offYearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App) PremiumActivityMulti.this.getApplication()).launchPurchase(((App)PremiumActivityMulti.this.getApplicationContext()).skuDetailsTertiary);
            }
        });

        startBasicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when opened from the splash flow does closing route onward: MainActivity if
                // isWelcomeDone(), else WelcomeActivity. Other callers just return to the
                // previous screen.
                if(fromActivity==1) {
                    Bundle opts = ActivityOptionsCompat.makeCustomAnimation(PremiumActivityMulti.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();

                    boolean welcomeDone = prefs.isWelcomeDone();
                    try {
                        if (welcomeDone)
                            startActivity(new Intent(PremiumActivityMulti.this, MainActivity.class), opts);
                        else
                            startActivity(new Intent(PremiumActivityMulti.this, WelcomeActivity.class), opts);
                    } catch (Exception e) {
                    }
                }

                // Recorded on every close through this link, whatever fromActivity is, before
                // finish() picks the exit animation.
                prefs.setPremiumShown(true);
                finish();
            }
        });

        String originalPrice = Prefs.prefs.getString("KEY_PRICE_ORIGINALad", "$1.99");
        String salePrice = Prefs.prefs.getString("KEY_PRICE_SALEadc", "$0.99");
        // sale_off gets the sale price and a percent string built by concatenation. With the
        // defaults that is "$0.99" and 50 + "%" = "50%".
        String saleText = getResources().getString(R.string.sale_off,salePrice,Prefs.prefs.getInt("KEY_PRICE_OFFCGC",50)+"%");
        monthlyButton.setText(getResources().getString(R.string.button_start_monthly,originalPrice));
        yearlyButton.setText(getResources().getString(R.string.button_start_yearly,prefs.getTrialPrice()));
        offYearlyButton.setText(saleText);
        freeTrialText.setText(getString(R.string.subs_disclaimer_free_trial, prefs.getTrialPrice()));

        // The trial button stays visible but disabled. INVISIBLE keeps the disclaimer and trial
        // text space in the layout, while GONE collapses the monthly button and the yearly row.
        if(prefs.isProUnlocked()) {
            trialButton.setEnabled(false);
            trialButton.setText(R.string.upgraded_to_vip);

            disclaimerText.setVisibility(View.INVISIBLE);
            freeTrialText.setVisibility(View.INVISIBLE);
            monthlyButton.setVisibility(View.GONE);
            yearlyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // One Animation instance drives all three buttons. It runs on every onStart, so returning
        // to this screen shakes them again.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.milkshake);
        trialButton.startAnimation(shake);
        monthlyButton.startAnimation(shake);
        yearlyButton.startAnimation(shake);
    }

}
