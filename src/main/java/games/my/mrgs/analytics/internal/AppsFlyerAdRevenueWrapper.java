/*
 * Static bridge to AppsFlyer's ad-revenue SDK: initialize takes the application, and logAdRevenue
 * reports each ad impression.
 */
package games.my.mrgs.analytics.internal;

import android.app.Application;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad revenue through AppsFlyer's ad-revenue SDK; ad networks report prices in USD.
 */
final class AppsFlyerAdRevenueWrapper {

    static void initialize(Application application) {
        AppsFlyerAdRevenue.initialize(application);
    }

    static void logAdRevenue(String adNetwork, String impressionId, String countryCode, double price,
                             Map<String, String> parameters) {
        // The caller's map is copied, so the keys added below never change it; a null map starts
        // empty.
        Map<String, String> values = parameters != null ? new HashMap<>(parameters) : new HashMap<>();
        // These two keys overwrite any entries of the same names the caller passed.
        values.put("impression_id", impressionId);
        values.put("country", countryCode);
        AppsFlyerAdRevenue.logAdRevenue(adNetwork, "USD", price, values);
    }
}
