/*
 * Reacts to the billing connection result. On success it posts a PurchaseQueryTask to the
 * manager's handler to restore the current subscription state. It then asks for details of the
 * three subscription SKUs. For each SKU returned, it stores the SkuDetails on the App object,
 * writes a formatted price to preferences and records the price on the manager. A failed setup is
 * only logged to Crashlytics, and a dropped connection is left as is.
 */
package app.billing;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.prefs.Prefs;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.android.billingclient.api.SkuDetails;
import com.landario.recoverbin.subs.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingSetupListener implements BillingClientStateListener {

    public final BillingManager manager;

    public BillingSetupListener(BillingManager manager) {
        this.manager = manager;
    }

    public void onBillingSetupFinished(BillingResult billingResult) {
        // A response code of 0 is BillingResponseCode.OK.
        if (billingResult.getResponseCode() == 0) {
            try {
                PurchaseQueryTask queryPurchases = new PurchaseQueryTask(manager);
                // Posted rather than run here, so the purchase query runs later on the handler's
                // thread.
                manager.handler.post(queryPurchases);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            try {
                List<String> skuList = new ArrayList<>();
                skuList.add(BillingManager.trialYearlySku);
                skuList.add(BillingManager.monthlySku);
                skuList.add(BillingManager.yearlySku);
                List<String> skuListSubscription = new ArrayList<>(skuList);

                SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // A non-OK code or a null list leaves every price and flag as it was.
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                long priceMicros = skuDetails.getPriceAmountMicros();
                                String currencyCode = skuDetails.getPriceCurrencyCode();
                                skuDetails.getFreeTrialPeriod();

                                // An SKU that matches none of the three ids is skipped.
                                if (BillingManager.trialYearlySku.equals(sku)) {
                                    ((App)manager.context).skuDetailsPrimary = skuDetails;
                                    Objects.requireNonNull(manager.prefs);
                                    // The long is divided by a double, so no cents are lost:
                                    // 4990000 micros with USD gives "USD 4.99". String.format uses
                                    // the default locale, so some locales print a comma as the
                                    // decimal mark.
                                    String trialYearlyPrice = currencyCode + " " + String.format("%.2f", Double.valueOf(priceMicros / 1E06));
                                    SharedPreferences.Editor editor = Prefs.prefs.edit();
                                    editor.putString("KEY_PRICE_TRIAL_YEARLY86", trialYearlyPrice);
                                    editor.apply();
                                    manager.skuDetailsLoaded = true;
                                } else if (BillingManager.monthlySku.equals(sku)) {
                                    ((App)manager.context).skuDetailsSecondary = skuDetails;
                                    Objects.requireNonNull(manager.prefs);
                                    String monthlyPrice = currencyCode + " " + String.format("%.2f", Double.valueOf(priceMicros / 1E06));
                                    SharedPreferences.Editor editor = Prefs.prefs.edit();
                                    editor.putString("KEY_PRICE_ORIGINALad", monthlyPrice);
                                    editor.apply();
                                    manager.skuDetailsLoaded = true;
                                    // Whichever of the monthly and yearly answers arrives second
                                    // finds the other price above 0 and writes the discount; the
                                    // first one skips it.
                                    manager.originalPrice = priceMicros;
                                    long salePrice = manager.salePrice;
                                    if (salePrice > 0) {
                                        Objects.requireNonNull(manager.prefs);
                                        SharedPreferences.Editor offEditor = Prefs.prefs.edit();
                                        // Compares the yearly price with twelve monthly payments.
                                        // For example, yearly 29990000 and monthly 4990000 give
                                        // 29990000*100/59880000 = 50.08, cast to 50, which is
                                        // stored as 50 percent off.
                                        offEditor.putInt("KEY_PRICE_OFFCGC", 100 - (int)(salePrice * 100f / (priceMicros * 12f)));
                                        offEditor.apply();
                                    }
                                } else if (BillingManager.yearlySku.equals(sku)) {
                                    ((App)manager.context).skuDetailsTertiary = skuDetails;
                                    Objects.requireNonNull(manager.prefs);
                                    // Dividing by 1.2E07 converts micros to units and then divides
                                    // by twelve, so the yearly price is shown as a monthly amount:
                                    // 59880000 micros prints as "4.99".
                                    String yearlyPrice = currencyCode + " " + String.format("%.2f", Double.valueOf(priceMicros / 1.2E07));
                                    SharedPreferences.Editor editor = Prefs.prefs.edit();
                                    editor.putString("KEY_PRICE_SALEadc", yearlyPrice);
                                    editor.apply();
                                    manager.skuDetailsLoaded = true;
                                    // Stores the full yearly amount in micros, not the per-month
                                    // figure written above.
                                    manager.salePrice = priceMicros;
                                    long originalPrice = manager.originalPrice;
                                    if (originalPrice > 0) {
                                        Objects.requireNonNull(manager.prefs);
                                        SharedPreferences.Editor offEditor = Prefs.prefs.edit();
                                        // Uses the same formula as the monthly branch, with the
                                        // operands taken from the other side.
                                        offEditor.putInt("KEY_PRICE_OFFCGC", 100 - (int)(priceMicros * 100f / (originalPrice * 12f)));
                                        offEditor.apply();
                                    }
                                }
                            }
                        }
                    }
                };

                // If the client is not connected, the listener gets a null list, which it
                // ignores.
                manager.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuListSubscription).setType(BillingClient.SkuType.SUBS).build(), skuDetailsListener);
            } catch (Exception e) {
                // Catches exceptions thrown while building or sending the query; the callback runs
                // later, outside this try.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            FirebaseCrashlytics.getInstance().log("onBillingSetupFinished failed:" + "\n" + billingResult.toString());
        }
    }

    /**
     * No reconnect is attempted here.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
