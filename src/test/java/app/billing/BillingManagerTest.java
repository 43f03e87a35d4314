/*
 * Exercises BillingManager by swapping a hand-written BillingClient, StoreAnswers, into the App's
 * billingHelper, so setup, price loading, purchase checks and flow launches run without a store
 * connection. StoreAnswers returns fixed SKU details and purchases and records the tokens it
 * acknowledges and the SKUs it launches. Tests call the manager's listeners directly, then idle
 * the main looper so posted work runs before the prefs, toasts and fragments are checked.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.prefs.Prefs;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.landario.recoverbin.subs.App;
import com.landario.recoverbin.subs.R;
import com.landario.recoverbin.subs.ui.activities.PremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Response code 0 is BillingClient's OK code.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
    private PremiumActivity activity;
    private BillingManager manager;

    /** Answers the manager's queries as a store would; the purchases it lists carry no valid signature. */
    static class StoreAnswers extends BillingClient {
        List<SkuDetails> skuDetails = new ArrayList<>();
        Purchase.PurchasesResult purchases;
        List<String> acknowledged = new ArrayList<>();
        List<String> launched = new ArrayList<>();

        /**
         * 2 is BillingClient.ConnectionState.CONNECTED.
         */
        public int getConnectionState() { return 2; }
        public BillingResult isFeatureSupported(String f) { return OK; }
        public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
            launched.add(p.zzj().get(0).getSku()); // zzj: the flow's SkuDetails in billing 4.0.0
            return OK;
        }
        public Purchase.PurchasesResult queryPurchases(String type) { return purchases; }
        public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            acknowledged.add(p.getPurchaseToken());
        }
        public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {}
        public void endConnection() {}
        public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {}
        public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) {}
        public void queryPurchasesAsync(String t, PurchasesResponseListener l) {}
        /**
         * Answers at once on the caller's thread, so the details are in place before the main
         * looper is idled.
         */
        public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { l.onSkuDetailsResponse(OK, skuDetails); }
        public void startConnection(BillingClientStateListener l) {}
        public boolean isReady() { return true; }
    }

    /**
     * SKU details from JSON: a subscription priced in micros of USD, so 29990000 is 29.99.
     */
    static SkuDetails sku(String id, long micros) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\"}");
    }

    /**
     * An unacknowledged purchase in state 0; the second argument is its signature.
     */
    static Purchase purchase(String id, String token) throws Exception {
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        manager = ((App) activity.getApplication()).billingHelper;
    }

    @Test
    public void withoutAStoreSetupEndsUnavailableAndNothingLoads() {
        // Runs whatever setup posted; the real client never connects here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.billingClient.isReady());
        assertFalse(manager.skuDetailsLoaded);
        assertNull(((App) activity.getApplication()).skuDetailsPrimary);
        assertFalse(Prefs.prefs.contains("KEY_PRICE_TRIAL_YEARLY86"));
    }

    @Test
    public void setupLoadsPricesAndTrialLaunchesFirstProduct_unverifiedPurchasesClearPro() throws Exception {
        StoreAnswers store = new StoreAnswers();
        // The trial yearly and yearly products cost 29.99 each, the monthly product 4.99.
        store.skuDetails = Arrays.asList(sku(BillingManager.trialYearlySku, 29990000L),
                sku(BillingManager.monthlySku, 4990000L), sku(BillingManager.yearlySku, 29990000L));
        store.purchases = new Purchase.PurchasesResult(OK, Collections.singletonList(purchase(BillingManager.trialYearlySku, "tok")));
        // The client is replaced before setup finishes, so every query goes to StoreAnswers.
        manager.billingClient = store;
        // Pro is set first, so its clearing by the owned purchase shows.
        Prefs.instance.setProUnlocked(true);

        new BillingSetupListener(manager).onBillingSetupFinished(OK);
        shadowOf(Looper.getMainLooper()).idle();

        // The stored prices are the trial at 29.99, the monthly at 4.99 and 2.50, which is 29.99
        // over 12 months (2.499 rounded). The 50 matches the saving of 2.50 against 4.99, which is
        // about 49.9%.
        assertEquals("USD 29.99", Prefs.instance.getTrialPrice());
        assertEquals("USD 4.99", Prefs.prefs.getString("KEY_PRICE_ORIGINALad", null));
        assertEquals("USD 2.50", Prefs.prefs.getString("KEY_PRICE_SALEadc", null));
        assertEquals(50, Prefs.prefs.getInt("KEY_PRICE_OFFCGC", 0));
        assertTrue(manager.skuDetailsLoaded);
        // The owned purchase does not verify with the placeholder key: pro is cleared, the purchase acknowledged.
        assertFalse(Prefs.instance.isProUnlocked());
        assertEquals(Collections.singletonList("tok"), store.acknowledged);

        // The trial button launches the flow for the trial yearly SKU, the first product listed.
        activity.startTrialButton.performClick();
        assertEquals(Collections.singletonList(BillingManager.trialYearlySku), store.launched);
    }

    @Test
    public void anUnverifiedPurchaseUpdateUnlocksNothing() throws Exception {
        StoreAnswers store = new StoreAnswers();
        manager.billingClient = store;
        // A purchase update from the store, with a signature that does not verify.
        new PurchaseListener(manager).onPurchasesUpdated(OK,
                Collections.singletonList(purchase(BillingManager.monthlySku, "tok")));
        shadowOf(Looper.getMainLooper()).idle();
        // The user gets the cannot-verify toast; pro stays off, nothing is acknowledged and no
        // fragment is shown.
        assertEquals(activity.getString(R.string.purchase_cannot_verify), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.instance.isProUnlocked());
        assertTrue(store.acknowledged.isEmpty());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
