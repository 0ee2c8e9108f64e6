/*
 * Handles server responses to receipt-check uploads and forwards newly validated purchases to
 * AnalyticsImpl. uploadFinished parses the response, drops errors and purchases already reported,
 * then branches on the posted productType. Subscriptions produce trial and subscription events;
 * other purchases go through Google, Samsung, Huawei and Amazon handlers in that order until one
 * accepts. Request params supply SENDING_PARAMS (store data) and POST (the posted body), while the
 * response supplies intro offer, trial, test and sendToAf flags. The discount price is written
 * into the caller's maps, so those maps are changed by this handler.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.internal.events.SubscriptionEvent;
import games.my.mrgs.analytics.internal.events.TrialEvent;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MapUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

final class BillingCheckHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Keys read from the server response or posted product; J_DISCOUNT_PRICE is also written into
     * store maps for AnalyticsImpl to read.
     */
    private static final String J_SEND_TO_AF = "sendToAf";
    private static final String J_TRIAL_PERIOD = "isTrialPeriod";
    private static final String J_INTRO_OFFER_PERIOD = "isInIntroOfferPeriod";
    private static final String J_OFFER_PRICE = "offerPrice";
    private static final String J_DISCOUNT_PRICE = "discount_price";
    private static final String J_FIRST_CLIENT_VALIDATION = "isFirstClientValidation";
    private static final String J_IS_TEST_PURCHASE = "isTestPurchase";

    /**
     * Nothing is tracked when params is null, the response is not JSON or lacks action, or
     * errorText is present with any value.
     */
    @Override
    public void uploadFinished(String response, MRGSMap params) {
        if (params == null) {
            return;
        }

        MRGSMap purchaseResponse = MRGSJson.mapWithString(response);
        if (purchaseResponse == null || purchaseResponse.valueForKey("action") == null) {
            return;
        }

        if (purchaseResponse.valueForKey("errorText") != null) {
            // do nothing
        } else if (isAlreadySent(purchaseResponse)) {
            MRGSLog.vp("MRGSAnalytics trackPurchase was sent before: " + purchaseResponse);
        } else {
            MRGSLog.vp("MRGSAnalytics trackPurchase: " + purchaseResponse);
            // The subscription decision uses productType from POST, not anything in the response.
            if (isPurchaseSubscription(params)) {
                trackTrial(purchaseResponse, params);
                trackSubscription(purchaseResponse, params);
            } else {
                trackPurchase(purchaseResponse, params);
            }
        }
    }

    /**
     * Missing or negative status counts as already sent. If isFirstClientValidation is present it
     * alone decides, so status 1 with true is tracked. Otherwise only status 0 is treated as new.
     */
    private boolean isAlreadySent(MRGSMap response) {
        int status = (int) response.get("status", -1);
        MRGSLog.vp("MRGSAnalytics status: " + status);

        if (status < 0) {
            return true;
        }

        if (response.containsKey(J_FIRST_CLIENT_VALIDATION)) {
            boolean isFirstValidation = (boolean) response.get(J_FIRST_CLIENT_VALIDATION, false);
            MRGSLog.vp("MRGSAnalytics isFirstClientValidation: " + isFirstValidation);
            return !isFirstValidation;
        }

        return status != 0;
    }

    /**
     * SENDING_PARAMS is required; POST is optional here and only feeds the discount and the Amazon
     * path.
     */
    private void trackPurchase(MRGSMap response, MRGSMap params) {
        MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
        MRGSMap postParams = MapUtils.get(params, "POST", null);

        if (sendingParams == null) {
            MRGSLog.vp("MRGSAnalytics trackPurchase, failed: sending params is null");
            return;
        }

        // The discount is added only during an intro offer and before any store handler runs,
        // because those handlers read it from sendingParams.
        boolean isInIntroOfferPeriod = MapUtils.get(response, J_INTRO_OFFER_PERIOD, false);
        if (postParams != null && isInIntroOfferPeriod) {
            tryToAddDiscountPrice(sendingParams, postParams);
        }

        // Only an integer 1 marks a test purchase; a missing flag defaults to 0, a real purchase.
        boolean isTest = MapUtils.get(response, J_IS_TEST_PURCHASE, 0) == 1;
        // Order matters: the chain stops at the first handler returning true, and Amazon is tried
        // last because it needs the response and POST rather than sendingParams.
        if (trackGooglePurchase(sendingParams, isTest)) {
        } else if (trackSamsungPurchase(sendingParams, isTest)) {
        } else if (trackHuaweiPurchase(sendingParams, isTest)) {
        } else if (trackAmazonPurchase(response, postParams)) {
        } else {
            MRGSLog.error("MRGSAnalytics trackPurchase, failed: unknown params: " + sendingParams);
        }
    }

    /**
     * Stores product.offerPrice.price into sendingParams; a missing price key stores Integer 0,
     * which getDiscountPriceFromParams turns into 0.
     */
    private void tryToAddDiscountPrice(MRGSMap sendingParams, MRGSMap postParams) {
        MRGSMap product = MapUtils.get(postParams, "product", new MRGSMap());

        if (product.isEmpty() || !product.containsKey(J_OFFER_PRICE)) {
            return;
        }

        MRGSMap offerPrice = MapUtils.get(product, J_OFFER_PRICE, null);
        if (offerPrice == null) {
            return;
        }

        sendingParams.put(J_DISCOUNT_PRICE, MapUtils.get(offerPrice, "price", 0));
    }

    private boolean trackGooglePurchase(MRGSMap sendingParams, boolean isTest) {
        String skuDetails = (String) sendingParams.get("GOOGLE_ITEM");
        String purchaseData = (String) sendingParams.get("GOOGLE_DATA");
        String signature = (String) sendingParams.get("GOOGLE_SIGNATURE");
        int quantity = (int) sendingParams.get("quantity", 1);
        double discountPrice = getDiscountPriceFromParams(sendingParams);

        if (checkGooglePurchaseParams(skuDetails, purchaseData, signature)) {
            AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
            analytics.trackPurchase(skuDetails, purchaseData, quantity, discountPrice, isTest);
            return true;
        }

        return false;
    }

    /**
     * Only String and Double values are understood, so "0.99" gives 0.99 while an Integer such as
     * 1 or a missing value gives 0.
     */
    private double getDiscountPriceFromParams(MRGSMap params) {
        Object res = params.get(J_DISCOUNT_PRICE);

        if (res instanceof String)
            return Double.parseDouble((String)res);

        if (res instanceof Double)
            return (Double)res;

        return 0.;
    }

    /**
     * A Google purchase is accepted only when SKU details, purchase data and signature are all
     * non-empty; the signature is checked but not forwarded.
     */
    private boolean checkGooglePurchaseParams(String skuDetails, String purchaseData, String signature) {
        if (MRGSStringUtils.isEmpty(skuDetails)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: skuDetails is empty");
            return false;
        }
        if (MRGSStringUtils.isEmpty(purchaseData)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: purchaseData is empty");
            return false;
        }
        if (MRGSStringUtils.isEmpty(signature)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: dataSignature is empty");
            return false;
        }

        return true;
    }

    /**
     * Copies the discount into the nested SAMSUNG_ITEM map itself, which AnalyticsImpl then
     * parses.
     */
    private boolean trackSamsungPurchase(MRGSMap sendingParams, boolean isTest) {
        MRGSMap samsungPurchase = (MRGSMap) sendingParams.get("SAMSUNG_ITEM");
        if (samsungPurchase == null) {
            return false;
        }

        samsungPurchase.put(J_DISCOUNT_PRICE, getDiscountPriceFromParams(sendingParams));

        AnalyticsImpl analytics = (AnalyticsImpl)MRGSAnalytics.getInstance();
        analytics.trackSamsungPurchase(samsungPurchase, isTest);
        return true;
    }

    /**
     * Same as the Samsung path, but using HUAWEI_ITEM.
     */
    private boolean trackHuaweiPurchase(MRGSMap sendingParams, boolean isTest) {
        MRGSMap huaweiPurchase = (MRGSMap) sendingParams.get("HUAWEI_ITEM");
        if (huaweiPurchase == null) {
            return false;
        }

        huaweiPurchase.put(J_DISCOUNT_PRICE, getDiscountPriceFromParams(sendingParams));

        AnalyticsImpl analytics = (AnalyticsImpl)MRGSAnalytics.getInstance();
        analytics.trackHuaweiPurchase(huaweiPurchase, isTest);
        return true;
    }

    /**
     * Accepts only when POST billing equals "amazon" and a product map exists; price comes from
     * the response's paymentAmount and the transaction id from POST.
     */
    private boolean trackAmazonPurchase(MRGSMap response, MRGSMap postParams) {
        if (postParams == null)
            return false;

        String billing = (String) postParams.get("billing");
        if (billing != null && billing.equals("amazon")) {
            MRGSMap amazonPurchase = (MRGSMap) postParams.get("product");
            if (amazonPurchase == null) {
                return false;
            }

            amazonPurchase.put("price_amount", response.get("paymentAmount"));
            amazonPurchase.put("transaction_id", postParams.get("transactionId"));

            AnalyticsImpl analytics = (AnalyticsImpl)MRGSAnalytics.getInstance();
            analytics.trackAmazonPurchase(amazonPurchase);
            return true;
        }

        return false;
    }

    /**
     * A trial event is sent only with POST present, sendToAf not false and isTrialPeriod true;
     * errors building or sending it are logged and swallowed.
     */
    private void trackTrial(MRGSMap response, MRGSMap params) {
        MRGSMap postParams = MapUtils.get(params, "POST", null);
        if (postParams == null) {
            MRGSLog.vp("MRGSAnalyticsModule trackTrial, failed: post params is null");
            return;
        }

        boolean isTrial = MapUtils.get(response, J_TRIAL_PERIOD, false);
        if (!isAllowSendSubscriptionToAf(response) || !isTrial) {
            return;
        }

        try {
            TrialEvent event = TrialEvent.newEvent(postParams);
            AnalyticsImpl analytics = (AnalyticsImpl)MRGSAnalytics.getInstance();
            analytics.trackTrial(event);
        } catch (Throwable throwable) {
            MRGSLog.vp("MRGSAnalyticsModule trackTrial, failed: " + throwable);
        }
    }

    /**
     * status == 0 is passed to the event along with the trial, intro offer and test flags; any
     * Throwable is logged, not rethrown.
     */
    private void trackSubscription(MRGSMap response, MRGSMap params) {
        MRGSMap postParams = MapUtils.get(params, "POST", null);
        if (postParams == null) {
            MRGSLog.vp("MRGSAnalyticsModule trackSubscription, failed: post params is null");
            return;
        }

        if (!isAllowSendSubscriptionToAf(response)) {
            return;
        }

        try {
            int status = (int) response.get("status", -1);
            SubscriptionEvent event = SubscriptionEvent.newEvent(postParams
                                                                , status == 0
                                                                , MapUtils.get(response, J_TRIAL_PERIOD, false)
                                                                , MapUtils.get(response, J_INTRO_OFFER_PERIOD, false)
                                                                , MapUtils.get(response, J_IS_TEST_PURCHASE, 0) == 1);
            AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
            analytics.trackSubscription(event);
        } catch (Throwable throwable) {
            MRGSLog.vp("MRGSAnalyticsModule trackSubscription, failed: " + throwable);
        }
    }

    /**
     * A missing sendToAf defaults to true, so sending is allowed unless the server explicitly
     * forbids it.
     */
    private boolean isAllowSendSubscriptionToAf(MRGSMap response) {
        return MapUtils.get(response, J_SEND_TO_AF, true);
    }

    /**
     * Without POST the purchase is treated as a non-subscription and goes through trackPurchase.
     */
    private boolean isPurchaseSubscription(MRGSMap params) {
        MRGSMap postParams = MapUtils.get(params, "POST", null);
        if (postParams == null) {
            MRGSLog.vp("MRGSAnalyticsModule isPurchaseSubscription, failed: post params is null");
            return false;
        }

        String productType = MapUtils.get(postParams, "productType", null);
        return AppsFlyerUtils.isSubscriptions(productType);
    }

    /**
     * Failed uploads are ignored, so purchases whose check fails are never reported.
     */
    @Override
    public void uploadFailed(MRGSMap error, String url, MRGSMap params) {

    }
}
