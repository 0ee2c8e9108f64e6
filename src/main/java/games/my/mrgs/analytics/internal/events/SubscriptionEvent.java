package games.my.mrgs.analytics.internal.events;

import com.appsflyer.AFInAppEventParameterName;

import games.my.mrgs.MRGSMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A validated subscription, from the POST params of its receipt check. Trials and test purchases earn 0; in
 * the intro-offer period the offer price is the revenue, else the product's price (micros to units).
 */
public final class SubscriptionEvent {

    public final Map<String, Object> values = new HashMap<>();

    public static SubscriptionEvent newEvent(MRGSMap post, boolean isNew, boolean isTrial, boolean isIntroOffer,
                                             boolean isTest) {
        MRGSMap product = (MRGSMap) post.get("product");
        double revenue = isTest || isTrial ? 0
                : isIntroOffer ? Double.parseDouble(((MRGSMap) product.get("offerPrice")).get("price").toString())
                : Double.parseDouble(product.get("price_amount_micros").toString()) * 1e-6;
        SubscriptionEvent event = new SubscriptionEvent();
        event.values.put(AFInAppEventParameterName.CONTENT_ID, product.get("productId").toString());
        event.values.put(AFInAppEventParameterName.ORDER_ID, post.get("transactionId", ""));
        event.values.put(AFInAppEventParameterName.CURRENCY, product.get("price_currency_code").toString());
        event.values.put(AFInAppEventParameterName.REVENUE, revenue);
        event.values.put("is_new", isNew);
        event.values.put("is_trial", isTrial);
        event.values.put("is_intro_offer", isIntroOffer);
        return event;
    }
}
