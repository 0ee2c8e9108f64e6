/*
 * Lets callers send a named event with its parameters; AppsFlyerImpl implements it.
 */
package games.my.mrgs.analytics;

import java.util.Map;

public interface MRGSAppsFlyer {

    void sendEvent(String name, Map<String, Object> params);
}
