/*
 * Handles purchase updates pushed by the billing client. Each purchase's signed JSON is checked
 * against its signature. A verified, purchased subscription to one of the three SKUs unlocks pro,
 * is acknowledged if needed and brings up PurchaseSuccessDialog. A verified pending purchase shows
 * a toast, and an unverified one shows an error toast.
 */
package app.billing;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FileUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.android.billingclient.api.Purchase;
import com.landario.recoverbin.subs.R;

import java.io.IOException;
import java.util.List;

public class PurchaseListener implements PurchasesUpdatedListener {

    public final BillingManager manager;

    public PurchaseListener(BillingManager manager) {
        this.manager = manager;
    }

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK code, which includes a user cancel, or a null list does nothing.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                String signedData = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                boolean verified = false;
                // An IOException leaves verified false, so the purchase is treated as unverified.
                try {
                    // Verify the purchase signature
                    verified = FileUtils.verifyPurchaseSignature("BASE64_PUBLIC_KEY_PLACEHOLDER",
                            signedData, signature);
                } catch (IOException ignored) {
                }
                if (verified) {
                    // Purchase state 1 is PURCHASED and 2 is PENDING; any other state falls
                    // through silently.
                    if (purchase.getPurchaseState() == 1) {
                        // getSkus() lists every SKU in the purchase, so a single match is enough.
                        if (purchase.getSkus().contains(manager.trialYearlySku)
                                || purchase.getSkus().contains(manager.monthlySku)
                                || purchase.getSkus().contains(manager.yearlySku)) {
                            // Pro is unlocked before the acknowledgement is sent, and is not
                            // undone if that acknowledgement fails, since the manager's callback
                            // ignores the result.
                            manager.prefs.setProUnlocked(true);
                            if (!purchase.isAcknowledged()) {
                                String token = purchase.getPurchaseToken();
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                                // Play expects subscriptions to be acknowledged; the outcome goes
                                // to the manager's callback.
                                manager.billingClient.acknowledgePurchase(acknowledgePurchaseParams, manager.purchaseListener);
                            }
                            // The success dialog is skipped while the activity is finishing. The
                            // activity must also be an AppCompatActivity, or the cast throws.
                            if (!manager.activity.isFinishing()) {
                                PurchaseSuccessDialog dialog = new PurchaseSuccessDialog();
                                Bundle args = new Bundle();
                                dialog.setArguments(args);
                                dialog.show(((AppCompatActivity)manager.activity).getSupportFragmentManager(), dialog.getTag());
                            }
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        // A pending purchase does not unlock pro; that waits for a later update or
                        // query that sees it as purchased.
                        Toast.makeText(manager.activity, R.string.purchase_pending, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!manager.activity.isFinishing()) {
                        Toast.makeText(manager.activity, R.string.purchase_cannot_verify, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
