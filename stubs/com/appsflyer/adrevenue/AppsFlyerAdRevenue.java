// Stand-in for AppsFlyer's ad-revenue SDK (not served): each ad impression's revenue is sent to the AppsFlyer SDK
// as an "af_ad_revenue" event.
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public final class AppsFlyerAdRevenue {

    private static Application application;

    public static void initialize(Application app) {
        application = app;
    }

    public static void logAdRevenue(String network, String currency, double revenue, Map<String, String> params) {
        Map<String, Object> values = new HashMap<>(params);
        values.put(AFInAppEventParameterName.AD_REVENUE_NETWORK_NAME, network);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.REVENUE, revenue);
        AppsFlyerLib.getInstance().logEvent(application, "af_ad_revenue", values);
    }
}
