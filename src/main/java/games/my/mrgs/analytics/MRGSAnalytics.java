package games.my.mrgs.analytics;

import games.my.mrgs.analytics.internal.AnalyticsImpl;

import java.util.Map;

/**
 * The analytics of the service; events go to AppsFlyer.
 */
public abstract class MRGSAnalytics {

    private static final MRGSAnalytics instance = new AnalyticsImpl();

    public static MRGSAnalytics getInstance() {
        return instance;
    }

    public abstract MRGSAppsFlyer getAppsFlyer();

    public abstract void sendEvent(String name, Map<String, Object> params);
}
