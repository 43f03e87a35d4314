package app.billing;

import android.os.Bundle;
import android.widget.Toast;

import c.a.a.a.q;

import com.android.billingclient.api.Purchase;
import com.landario.recoverbin.subs.R;

import java.io.IOException;
import java.util.List;

/**
 * Receives purchase updates. Only verified purchases of the three configured subscription IDs
 * unlock pro.
 */
public class PurchaseListener implements q {

    public final BillingManager manager;

    public PurchaseListener(BillingManager manager) {
        this.manager = manager;
    }

    public void a(c.a.a.a.o billingResult, List<Purchase> purchases) {
        // A result code other than 0, or a null list, is ignored without any message.
        if (billingResult.a == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                String signedData = purchase.a;
                String signature = purchase.b;
                boolean verified = false;
                // A verification that throws counts the same as one that fails.
                try {
                    // Verify the purchase signature
                    verified = b.u.a_2.a0("BASE64_PUBLIC_KEY_PLACEHOLDER",
                            signedData, signature);
                } catch (IOException ignored) {
                }
                if (verified) {
                    // State 1 unlocks pro and state 2 only shows the pending toast. Other states
                    // do nothing.
                    if (purchase.a() == 1) {
                        if (purchase.c().equals(manager.trialYearlySku)
                                || purchase.c().equals(manager.monthlySku)
                                || purchase.c().equals(manager.yearlySku)) {
                            manager.prefs.setProUnlocked(true);
                            // A missing "acknowledged" key defaults to true, so only an explicit
                            // false sends an acknowledgement.
                            if (!purchase.c_4.optBoolean("acknowledged", true)) {
                                String token = purchase.b();
                                c.a.a.a.a_2 acknowledgePurchaseParams = new c.a.a.a.a_2(null);
                                acknowledgePurchaseParams.a = null;
                                acknowledgePurchaseParams.b = token;
                                manager.billingClient.a(acknowledgePurchaseParams, manager.purchaseListener);
                            }
                            // The success dialog is skipped while the activity is finishing. The
                            // activity must also be a b.b.c.e_2, or the cast throws.
                            if (!manager.activity.isFinishing()) {
                                PurchaseSuccessDialog dialog = new PurchaseSuccessDialog();
                                Bundle args = new Bundle();
                                dialog.s0(args);
                                dialog.J0(((b.b.c.e_2)manager.activity).l(), dialog.x);
                            }
                        }
                    } else if (purchase.a() == 2) {
                        Toast.makeText(manager.activity, R.string.purchase_pending, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed signature shows a toast only; pro status is left unchanged.
                    if (!manager.activity.isFinishing()) {
                        Toast.makeText(manager.activity, R.string.purchase_cannot_verify, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
