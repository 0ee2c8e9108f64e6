package games.my.mrgs.internal.appsflyer;

import java.util.Map;

/**
 * What the analytics module offers the game and the other modules through the service.
 */
public interface AppsFlyerProvider {

    String getAppsFlyerId();

    void setCustomerUserId(String userId);

    void dispatchMetricEvent(int metricId, int value, int level, int objectId);

    void dispatchMetricEvent(String metricCode, int value, int level, int objectId);

    void logAdRevenue(String adNetwork, String impressionId, String countryCode, double price, Map<String, String> parameters);
}
