package games.my.mrgs.analytics.internal.events;

import com.appsflyer.AFInAppEventParameterName;

import games.my.mrgs.MRGSMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The start of a subscription's free trial, from the POST params of its receipt check.
 */
public final class TrialEvent {

    public final Map<String, Object> values = new HashMap<>();

    public static TrialEvent newEvent(MRGSMap post) {
        MRGSMap product = (MRGSMap) post.get("product");
        TrialEvent event = new TrialEvent();
        event.values.put(AFInAppEventParameterName.CONTENT_ID, product.get("productId").toString());
        event.values.put(AFInAppEventParameterName.ORDER_ID, post.get("transactionId", ""));
        return event;
    }
}
