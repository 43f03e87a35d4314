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

import c.a.a.a.p;

import com.landario.recoverbin.subs.App;

import java.util.List;
import java.util.Objects;

/**
 * Connects to the Play billing service on construction. Outcomes arrive through
 * BillingSetupListener and purchase updates through PurchaseListener.
 */
public class BillingManager {

    /**
     * These are static defaults. The constructor overwrites all three from preferences and falls
     * back to these same IDs.
     */
    public static String trialYearlySku = "recoverbin_premium_v1_trial_7d_yearly";
    public static String monthlySku = "recoverbin_premium_v1_trial_0d_monthly";
    public static String yearlySku = "recoverbin_premium_v1_trial_0d_yearly";

    /**
     * Prices are in micros. They are filled in by the SKU details callback, and 0 means not loaded
     * yet, which holds back the discount calculation.
     */
    public long originalPrice = 0;
    public long salePrice = 0;

    public Context context;
    public Activity activity;
    public Handler handler;
    public Prefs prefs;

    public c.a.a.a.d_2 billingClient;
    public c.a.a.a.b_2 purchaseListener = new c.a.a.a.b_2() {};

    public BillingManager(Activity activity, Context context) {
        skuDetailsLoaded = false;

        this.activity = activity;
        this.context  = context;

        // context must be the App instance, otherwise this cast throws.
        prefs = ((App)context).getPrefsHelper();
        Objects.requireNonNull(prefs);
        trialYearlySku = Prefs.preferences.getString("KEY_PREMIUM_TRIAL_SKUghchg", "recoverbin_premium_v1_trial_7d_yearly");
        Objects.requireNonNull(prefs);
        monthlySku = Prefs.preferences.getString("KEY_PREMIUM_MONTHLY_SKUgiuyg", "recoverbin_premium_v1_trial_0d_monthly");
        Objects.requireNonNull(prefs);
        yearlySku = Prefs.preferences.getString("KEY_PREMIUM_YEARLY_SKUvyuv", "recoverbin_premium_v1_trial_0d_yearly");

        handler = new Handler();

        Context clientContext = this.context;
        PurchaseListener purchasesUpdatedListener = new PurchaseListener(this);
        if (clientContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        c.a.a.a.j client = new c.a.a.a.j(clientContext, 0, 0, true, purchasesUpdatedListener);
        billingClient = client;

        // Connect to the Play billing service
        BillingSetupListener setupListener = new BillingSetupListener(this);
        // If the client is already connected, success is reported at once without binding again.
        if (client.g()) {
            c.a.a.b.a_2.f("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupListener.a(p.l);
        } else {
            int state = client.a;
            // State 1 is logged as already connecting and 3 as closed. Both report failure at once
            // and start no new bind.
            if (state == 1) {
                c.a.a.b.a_2.g("BillingClient", "Client is already in the process of connecting to billing service.");
                setupListener.a(p.d);
            } else if (state == 3) {
                c.a.a.b.a_2.g("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                setupListener.a(p.m);
            } else {
                // The client is marked as connecting before the bind. It is reset to 0 below if
                // the bind cannot start.
                client.a = 1;
                c.a.a.a.c_2 broadcastManager = client.d;
                c.a.a.a.c_2.b_2 receiver = broadcastManager.b;
                Context receiverContext = broadcastManager.a;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // receiver.b keeps the purchases-updated receiver from being registered twice.
                if (!receiver.b) {
                    receiverContext.registerReceiver(broadcastManager.b, filter);
                    receiver.b = true;
                }
                c.a.a.b.a_2.f("BillingClient", "Starting in-app billing setup.");
                client.i = client.new h_2(setupListener, null);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is tried, and only if it comes from the
                // com.android.vending package.
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", client.b);
                            if (client.e.bindService(bindIntent, client.i, 1)) {
                                c.a.a.b.a_2.f("BillingClient", "Service was bonded successfully.");
                                // On a successful bind the result arrives later through the
                                // connection object, so setupListener is not called here.
                                return;
                            }
                            c.a.a.b.a_2.g("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            c.a.a.b.a_2.g("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                // Every failed path ends here: state goes back to 0 and setup is reported with
                // p.c_4.
                client.a = 0;
                c.a.a.b.a_2.f("BillingClient", "Billing service unavailable on device.");
                setupListener.a(p.c_4);
            }
        }
    }

    /**
     * Set to true once details for any of the three subscriptions arrive.
     */
    public boolean skuDetailsLoaded = false;
}
