package games.my.mrgs.analytics.internal;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;

import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerUtils {

    /** The AppsFlyer params among the module params, or null. The service hands no JSON params. */
    static MRGSAppsFlyerParams findParams(Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> params,
                                          Map<String, JSONObject> jsonParams) {
        return (MRGSAppsFlyerParams) params.get(MRGSAppsFlyerParams.class);
    }

    /** Google Play's product type of subscriptions. */
    static boolean isSubscriptions(String productType) {
        return "subs".equals(productType);
    }
}
