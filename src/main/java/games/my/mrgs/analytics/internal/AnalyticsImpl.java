/*
 * Routes analytics calls to the single AppsFlyerImpl it owns. init configures that instance,
 * turning on OAID collection for the Huawei platform, and records any failure with the integration
 * check instead of throwing. start, plain events, trials and subscriptions pass straight through
 * to it. The purchase methods each take one store's data (Google SKU JSON, Samsung, Huawei or
 * Amazon maps) and pull out product id, price, currency and order or transaction id. They then
 * compute a revenue figure and hand everything to sendPurchase, returning silently when a required
 * field is missing.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.analytics.internal.events.SubscriptionEvent;
import games.my.mrgs.analytics.internal.events.TrialEvent;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

public final class AnalyticsImpl extends MRGSAnalytics {

    /**
     * Uses the base class name, so logs and integration problems from this class appear under
     * MRGSAnalytics.
     */
    private static final String TAG = MRGSAnalytics.class.getSimpleName();

    /**
     * Every tracking method in this class delegates to this one instance, and getAppsFlyer hands
     * out the same object.
     */
    private final AppsFlyerImpl appsFlyer = new AppsFlyerImpl();

    /**
     * Returns true only when afParams is non-null and appsFlyer.init completes without a
     * RuntimeException; both failure paths log and add an integration problem rather than
     * propagate.
     */
    boolean init(Context context, MRGServiceParams serviceParams, MRGSAppsFlyerParams afParams) {
        if (afParams == null) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "AppsFlyerParams is null");
            MRGSLog.error(TAG + " initialisation failed, cause: AppsFlyerParams is null");
            return false;
        }

        // OAID collection is switched on only for MRGSPlatform.HUAWEI and is set before
        // appsFlyer.init runs.
        boolean collectOaid = serviceParams.getPlatform() == MRGSPlatform.HUAWEI;
        appsFlyer.setCollectOaid(collectOaid);

        try {
            appsFlyer.init(context, afParams, serviceParams.isUserAnonymizationEnabled());
            return true;
        } catch (RuntimeException e) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "init error: " + e);
            MRGSLog.error(TAG + " init error", e);
        }

        return false;
    }

    @Override
    public MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }

    @Override
    public void sendEvent(String name, Map<String, Object> params) {
        appsFlyer.sendEvent(name, params);
    }

    void trackTrial(TrialEvent event) {
        appsFlyer.sendTrial(event);
    }

    void trackSubscription(SubscriptionEvent event) {
        appsFlyer.sendSubscription(event);
    }

    void start(Activity contextProvider) {
        appsFlyer.start(contextProvider);
    }

    /**
     * Test purchases report revenue 0; otherwise a nonzero discountPrice replaces the list price,
     * e.g. price_amount_micros 1990000 gives 1.99, but discountPrice 0.99 sends 0.99.
     */
    void trackPurchase(String skuDetails, String purchaseData, int quantity, double discountPrice, boolean isTest) {
        // An unparseable skuDetails, or a missing productId, price, currency or type, ends the
        // call with nothing sent; type is only checked for presence.
        MRGSMap purchaseDetails = MRGSJson.mapWithString(skuDetails);
        if (purchaseDetails == null) {
            return;
        }

        Object productId = purchaseDetails.get("productId");
        Object priceAmountMicros = purchaseDetails.get("price_amount_micros");
        Object currencyCode = purchaseDetails.get("price_currency_code");
        Object type = purchaseDetails.get("type");

        if (productId == null || priceAmountMicros == null || currencyCode == null || type == null) {
            return;
        }

        String id = productId.toString();
        String orderId = getGoogleOrderId(purchaseData);
        // Google reports prices in micros, so multiplying by 1e-6 turns 1990000 into 1.99.
        double priceD = Double.valueOf(priceAmountMicros.toString()) * 1e-6;
        String currency = currencyCode.toString();

        double revenue = isTest ? 0 : (discountPrice != 0 ? discountPrice : priceD);
        appsFlyer.sendPurchase(id, orderId, currency, quantity, revenue);
    }

    /**
     * Falls back to "" when purchaseData does not parse or reading orderId throws, for example if
     * the value is not a String.
     */
    private String getGoogleOrderId(String purchaseData) {
        try {
            MRGSMap p = MRGSJson.mapWithString(purchaseData);
            return p != null ? (String)p.get("orderId", "") : "";
        } catch (Exception exc) {
            return "";
        }
    }

    /**
     * BillingCheckHandler stores discount_price in this map before calling, and it is parsed from
     * its string form; quantity defaults to 1 when absent.
     */
    void trackSamsungPurchase(MRGSMap samsungPurchase, boolean isTest) {
        Object productId = samsungPurchase.get("productId");
        Object priceAmountMicros = samsungPurchase.get("price_amount_micros");
        Object currencyCode = samsungPurchase.get("price_currency_code");
        Object type = samsungPurchase.get("type");
        Object discountPriceValue = samsungPurchase.get("discount_price");
        int quantity = (int) samsungPurchase.get("quantity", 1);

        if (productId == null || priceAmountMicros == null || currencyCode == null || type == null) {
            return; // Unknown state
        }

        String id = productId.toString();
        String orderId = getTransactionId(samsungPurchase);
        double priceD = Double.valueOf(priceAmountMicros.toString()) * 1e-6;
        double discountPrice = Double.valueOf(discountPriceValue.toString());
        String currency = currencyCode.toString();

        double revenue = isTest ? 0 : (discountPrice != 0 ? discountPrice : priceD);
        appsFlyer.sendPurchase(id, orderId, currency, quantity, revenue);
    }

    /**
     * Follows the same rules as the Samsung path: micros-based price, discount override, zero
     * revenue for tests.
     */
    void trackHuaweiPurchase(MRGSMap huaweiPurchase, boolean isTest) {
        Object productId = huaweiPurchase.get("productId");
        Object priceAmountMicros = huaweiPurchase.get("price_amount_micros");
        Object currencyCode = huaweiPurchase.get("price_currency_code");
        Object type = huaweiPurchase.get("type");
        Object discountPriceValue = huaweiPurchase.get("discount_price");
        int quantity = (int) huaweiPurchase.get("quantity", 1);

        if (productId == null || priceAmountMicros == null || currencyCode == null || type == null) {
            return; // Unknown state
        }

        String id = productId.toString();
        String orderId = getTransactionId(huaweiPurchase);
        double priceD = Double.valueOf(priceAmountMicros.toString()) * 1e-6;
        double discountPrice = Double.valueOf(discountPriceValue.toString());
        String currency = currencyCode.toString();

        double revenue = isTest ? 0 : (discountPrice != 0 ? discountPrice : priceD);
        appsFlyer.sendPurchase(id, orderId, currency, quantity, revenue);
    }

    /**
     * Amazon's price_amount is already in currency units and is parsed directly; no discount or
     * test zeroing applies, and an empty or missing currency becomes "USD".
     */
    void trackAmazonPurchase(MRGSMap amazonPurchase) {
        Object productId = amazonPurchase.get("productIdentifier");
        Object price = amazonPurchase.get("price_amount");
        Object currencyCode = amazonPurchase.get("price_currency_code");
        Object type = amazonPurchase.get("type");
        int quantity = (int) amazonPurchase.get("quantity", 1);

        if (productId == null || price == null || type == null) {
            return; // Unknown state
        }

        String id = productId.toString();
        String orderId = getTransactionId(amazonPurchase);
        double priceD = Double.parseDouble(price.toString());
        String currency = currencyCode == null ? null : currencyCode.toString();

        if (MRGSStringUtils.isEmpty(currency)) {
            currency = "USD";
        }

        appsFlyer.sendPurchase(id, orderId, currency, quantity, priceD);
    }

    /**
     * Returns "" if reading transaction_id throws, such as when the stored value is not a String.
     */
    private String getTransactionId(MRGSMap p) {
        try {
            return (String) p.get("transaction_id", "");
        } catch (Exception exc) {
            return "";
        }
    }
}
