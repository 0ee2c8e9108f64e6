/*
 * Adapts the AppsFlyer SDK singleton for the analytics module. init stores the context and the
 * forwarding flags, then sets up the SDK with the dev key. start begins tracking from an activity.
 * The send methods log events through the context that init saved, so init must run before them.
 * Trial and subscription events reuse the value maps their event classes built; purchase values
 * are built here.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.analytics.internal.events.SubscriptionEvent;
import games.my.mrgs.analytics.internal.events.TrialEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the analytics events to the AppsFlyer SDK.
 */
public final class AppsFlyerImpl implements MRGSAppsFlyer {

    private final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
    private Context context;
    /**
     * Both flags are set from the params in init and only read back through the is...Enabled
     * getters; no send method here checks them.
     */
    private boolean forwardPayments;
    private boolean forwardMetrics;

    void setCollectOaid(boolean collectOaid) {
        appsFlyer.setCollectOaid(collectOaid);
    }

    void init(Context context, MRGSAppsFlyerParams params, boolean anonymize) {
        // Saved first because sendEvent and getAppsFlyerId pass this context to the SDK.
        this.context = context;
        forwardPayments = params.isForwardPayments();
        forwardMetrics = params.isForwardMetrics();
        // Anonymization is set before the SDK's init call in this sequence.
        appsFlyer.anonymizeUser(anonymize);
        appsFlyer.init(params.getDevKey(), null, context);
    }

    void start(Activity activity) {
        appsFlyer.start(activity);
    }

    @Override
    public void sendEvent(String name, Map<String, Object> params) {
        appsFlyer.logEvent(context, name, params);
    }

    void sendTrial(TrialEvent event) {
        sendEvent(AFInAppEventType.START_TRIAL, event.values);
    }

    void sendSubscription(SubscriptionEvent event) {
        sendEvent(AFInAppEventType.SUBSCRIBE, event.values);
    }

    /**
     * For example, sendPurchase("gems", "order1", "USD", 2, 1.98) logs a PURCHASE event with those
     * five values.
     */
    void sendPurchase(String id, String orderId, String currency, int quantity, double revenue) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.CONTENT_ID, id);
        values.put(AFInAppEventParameterName.ORDER_ID, orderId);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.QUANTITY, quantity);
        values.put(AFInAppEventParameterName.REVENUE, revenue);
        sendEvent(AFInAppEventType.PURCHASE, values);
    }

    boolean isForwardPaymentsEnabled() {
        return forwardPayments;
    }

    boolean isForwardMetricsEnabled() {
        return forwardMetrics;
    }

    String getAppsFlyerId() {
        return appsFlyer.getAppsFlyerUID(context);
    }

    void setCustomerUserId(String userId) {
        appsFlyer.setCustomerUserId(userId);
    }
}
