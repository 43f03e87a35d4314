/*
 * Restores subscription state from the purchases Play already knows about, running on the
 * manager's handler after billing setup. It unlocks pro if any verified, purchased purchase holds
 * one of the three SKUs, and locks it otherwise. It also acknowledges each unacknowledged purchase
 * it sees.
 */
package app.billing;

import android.text.TextUtils;

import app.util.FileUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PurchaseQueryTask implements Runnable {

    public final BillingManager manager;

    public PurchaseQueryTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // queryPurchases reads the cached list synchronously, so it holds the handler's thread
        // until it returns.
        Purchase.PurchasesResult purchasesResult = manager.billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        // A non-OK code or a null list leaves the pro flag unchanged.
        if (purchasesResult.getResponseCode() == 0) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null) {
                boolean isSubscribed = false;
                for (Purchase purchase : purchases) {
                    boolean verified = false;
                    // An IOException counts as not verified.
                    try {
                        // Verify the purchase signature
                        verified = FileUtils.verifyPurchaseSignature("BASE64_PUBLIC_KEY_PLACEHOLDER",
                                purchase.getOriginalJson(), purchase.getSignature());
                    } catch (IOException ignored) {
                    }
                    // && binds tighter than ||, so this is three verified-and-SKU-and-purchased
                    // checks; a pending purchase (state 2) does not count.
                    if (verified && (purchase.getSkus().contains(manager.trialYearlySku) && purchase.getPurchaseState() == 1)

                            || verified && (purchase.getSkus().contains(manager.monthlySku) && purchase.getPurchaseState() == 1)
                            || verified && (purchase.getSkus().contains(manager.yearlySku) && purchase.getPurchaseState() == 1)) {
                        manager.prefs.setProUnlocked(true);
                        isSubscribed = true;
                    }
                    if (!purchase.isAcknowledged()) {
                        String token = purchase.getPurchaseToken();
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                        manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, manager.purchaseListener);
                    }
                }
                // An empty list also lands here, so having no purchases locks pro.
                if (!isSubscribed) {
                    manager.prefs.setProUnlocked(false);
                }
            }
        }
    }
}
