package app.billing;

import android.text.TextUtils;

import c.a.a.a.p;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Rechecks owned subscriptions. Pro is unlocked if any verified state-1 purchase of a configured
 * ID exists, and locked otherwise.
 */
public class PurchaseQueryTask implements Runnable {

    public final BillingManager manager;

    public PurchaseQueryTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        c.a.a.a.j client = (c.a.a.a.j) manager.billingClient;
        Purchase.a_2 purchasesResult;
        if (!client.g()) {
            purchasesResult = new Purchase.a_2(p.m, null);
        } else if (TextUtils.isEmpty("subs")) {
            c.a.a.b.a_2.g("BillingClient", "Please provide a valid SKU type.");
            purchasesResult = new Purchase.a_2(p.f, null);
        } else {
            // Blocks the handler's thread for up to 5000 ms while waiting.
            Future future = client.e(new c.a.a.a.k(client, "subs"), 5000L, null);
            try {
                purchasesResult = (Purchase.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException e) {
                purchasesResult = new Purchase.a_2(p.n, null);
            } catch (Exception e) {
                purchasesResult = new Purchase.a_2(p.i, null);
            }
        }

        // Pro status only changes when the query returns code 0 and a list; otherwise the stored
        // flag is kept.
        if (purchasesResult.b.a == 0) {
            List<Purchase> purchases = purchasesResult.a;
            if (purchases != null) {
                boolean isSubscribed = false;
                for (Purchase purchase : purchases) {
                    boolean verified = false;
                    try {
                        // Verify the purchase signature
                        verified = b.u.a_2.a0("BASE64_PUBLIC_KEY_PLACEHOLDER",
                                purchase.a, purchase.b);
                    } catch (IOException ignored) {
                    }
                    if (verified && (purchase.c().equals(manager.trialYearlySku) && purchase.a() == 1)

                            || verified && (purchase.c().equals(manager.monthlySku) && purchase.a() == 1)
                            || verified && (purchase.c().equals(manager.yearlySku) && purchase.a() == 1)) {
                        manager.prefs.setProUnlocked(true);
                        isSubscribed = true;
                    }
                    // Acknowledgement is sent for any unacknowledged purchase, whether or not it
                    // was verified or matches a configured ID.
                    if (!purchase.c_4.optBoolean("acknowledged", true)) {
                        String token = purchase.b();
                        c.a.a.a.a_2 acknowledgePurchaseParams = new c.a.a.a.a_2(null);
                        acknowledgePurchaseParams.a = null;
                        acknowledgePurchaseParams.b = token;
                        manager.billingClient.a(acknowledgePurchaseParams, manager.purchaseListener);
                    }
                }
                // An empty list also locks pro.
                if (!isSubscribed) {
                    manager.prefs.setProUnlocked(false);
                }
            }
        }
    }
}
