/*
 * Sets up a Play Billing client for subscriptions and holds the state its listeners share. The
 * constructor loads the three SKU ids from preferences, builds the client with a PurchaseListener
 * and starts an asynchronous connection whose result goes to a BillingSetupListener. The prices
 * and skuDetailsLoaded keep their defaults until that listener's SKU query answers.
 */
package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;

import app.prefs.Prefs;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import com.landario.recoverbin.subs.App;

import java.util.List;
import java.util.Objects;

public class BillingManager {

    /**
     * Static, so each constructor call overwrites these ids for every reader; the literals here
     * are also the defaults used when the preference keys are absent.
     */
    public static String trialYearlySku = "recoverbin_premium_v1_trial_7d_yearly";
    public static String monthlySku = "recoverbin_premium_v1_trial_0d_monthly";
    public static String yearlySku = "recoverbin_premium_v1_trial_0d_yearly";

    /**
     * Both are in micros; 0 means the price has not been loaded yet.
     */
    public long originalPrice = 0;
    public long salePrice = 0;

    public Context context;
    public Activity activity;
    public Handler handler;
    public Prefs prefs;

    public BillingClient billingClient;
    public AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    public BillingManager(Activity activity, Context context) {
        skuDetailsLoaded = false;

        this.activity = activity;
        this.context  = context;

        // The context must be the App object, or this cast throws ClassCastException.
        prefs = ((App)context).getPrefsHelper();
        Objects.requireNonNull(prefs);
        trialYearlySku = Prefs.prefs.getString("KEY_PREMIUM_TRIAL_SKUghchg", "recoverbin_premium_v1_trial_7d_yearly");
        Objects.requireNonNull(prefs);
        monthlySku = Prefs.prefs.getString("KEY_PREMIUM_MONTHLY_SKUgiuyg", "recoverbin_premium_v1_trial_0d_monthly");
        Objects.requireNonNull(prefs);
        yearlySku = Prefs.prefs.getString("KEY_PREMIUM_YEARLY_SKUvyuv", "recoverbin_premium_v1_trial_0d_yearly");

        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        handler = new Handler();

        Context clientContext = this.context;
        PurchaseListener purchasesUpdatedListener = new PurchaseListener(this);
        if (clientContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        BillingClient client = BillingClient.newBuilder(clientContext).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient = client;

        // Connect to the Play billing service
        BillingSetupListener setupListener = new BillingSetupListener(this);
        // Returns at once; the result arrives later in onBillingSetupFinished.
        client.startConnection(setupListener);
    }

    public boolean skuDetailsLoaded = false;
}
