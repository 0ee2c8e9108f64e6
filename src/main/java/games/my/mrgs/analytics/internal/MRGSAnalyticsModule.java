/*
 * Lifecycle module that sets up the MRGSAnalytics singleton and exposes its AppsFlyer functions to
 * the service. init finds AppsFlyer params, initialises AnalyticsImpl, starts the ad revenue
 * wrapper and records the outcome in diagnostics. Only on success with payment forwarding does it
 * register BillingCheckHandler for BankCheckReceipt uploads. Afterwards onAppStart starts
 * tracking, metric dispatches become named AppsFlyer events, and ad revenue is logged when remote
 * config allows. Each such method reaches AppsFlyer by casting MRGSAnalytics.getInstance() to
 * AnalyticsImpl.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class MRGSAnalyticsModule  extends MRGSLifecycleModule
                                    implements AppsFlyerProvider {

    /**
     * Returns the result of AnalyticsImpl.init; the diagnostic receives the params even when they
     * are null.
     */
    @Override
    public boolean init(MRGService service, MRGServiceParams serviceParams,
                        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> params,
                        Map<String, JSONObject> jsonParams) {

        AnalyticsDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class);

        MRGSAppsFlyerParams afParams = AppsFlyerUtils.findParams(params, jsonParams);
        diagnostic.setParams(afParams);

        // Relies on the service being MRGServiceImpl and, at the wrapper call below, on its
        // context being an Application.
        MRGServiceImpl serviceImpl = (MRGServiceImpl) service;
        Context context = serviceImpl.getContext();

        AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
        boolean isSucceed = analytics.init(context, serviceParams, afParams);

        // The ad revenue wrapper is initialised whether or not AppsFlyer init succeeded.
        AppsFlyerAdRevenueWrapper.initialize((Application) context);
        diagnostic.setEnabled(isSucceed);

        AppsFlyerImpl afAnalytics = (AppsFlyerImpl) analytics.getAppsFlyer();
        // Without this registration, validated receipts never reach BillingCheckHandler and
        // purchases are not reported to AppsFlyer.
        if (isSucceed && afAnalytics.isForwardPaymentsEnabled()) {
            diagnostic.forwardPaymentsEnabled();
            serviceImpl.registerTransferManagerDelegate("BankCheckReceipt", new BillingCheckHandler());
        }

        if (isSucceed && afAnalytics.isForwardMetricsEnabled()) {
            diagnostic.forwardMetricsEnabled();
        }

        return isSucceed;
    }

    @Override
    public String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @Override
    public String getVersion() {
        // Combined by getVersionString as "6.6.0:11376".
        return "6.6.0";
    }

    @Override
    public String getBuild() {
        return "11376";
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(Activity contextProvider) {
        AnalyticsImpl analytics = (AnalyticsImpl)MRGSAnalytics.getInstance();
        analytics.start(contextProvider);
    }

    //region Module Interface

    @Override
    public String getAppsFlyerId() {
        AnalyticsImpl analytics = (AnalyticsImpl)MRGSAnalytics.getInstance();
        AppsFlyerImpl appsFlyer = (AppsFlyerImpl)analytics.getAppsFlyer();
        return appsFlyer.getAppsFlyerId();
    }

    @Override
    public void setCustomerUserId(String userId) {
        AnalyticsImpl analytics = (AnalyticsImpl)MRGSAnalytics.getInstance();
        AppsFlyerImpl appsFlyer = (AppsFlyerImpl)analytics.getAppsFlyer();
        appsFlyer.setCustomerUserId(userId);
    }

    /**
     * Numeric metrics are sent under their id as the event name, e.g. metricId 12 becomes event
     * "12".
     */
    @Override
    public void dispatchMetricEvent(int metricId, int value, int level, int objectId) {
        MRGSMap params = new MRGSMap();
        params.put("metricId", metricId);
        params.put("value", value);
        params.put("level", level);
        params.put("objectId", objectId);

        processMetricAction(params);
    }

    /**
     * Code-based metrics use metricCode itself as the event name.
     */
    @Override
    public void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {
        MRGSMap params = new MRGSMap();
        params.put("metricCode", metricCode);
        params.put("value", value);
        params.put("level", level);
        params.put("objectId", objectId);

        processMetricAction(params);
    }

    @Override
    public void logAdRevenue(String adNetwork, String impressionId, String countryCode, double price, Map<String, String> parameters) {
        // Ad revenue is dropped when no remote config has been loaded yet or reporting is disabled
        // in it.
        MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
        if (config != null && config.isAfAdRevenueReportingEnabled()) {
            AppsFlyerAdRevenueWrapper.logAdRevenue(adNetwork, impressionId, countryCode, price, parameters);
        }
    }

//endregion

    private void processMetricAction(MRGSMap params) {
        MRGSAnalytics analytics = MRGSAnalytics.getInstance();

        // A negative metricId discards the event, and a present metricId takes precedence over
        // metricCode; with neither, nothing is sent.
        Integer metricId = (Integer)params.get("metricId");
        if (metricId != null && metricId < 0) {
            return;
        }

        String eventName = metricId != null ? String.valueOf(metricId) : (String)params.get("metricCode");

        if (eventName == null) {
            MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
            return;
        }

        // Every value is stringified, e.g. value 5 becomes "5", and level is sent twice, as level
        // and af_level.
        Map<String, Object> values = new HashMap<>(4);
        values.put("value", String.valueOf(params.get("value")));

        values.put("level", String.valueOf(params.get("level")));
        values.put("af_level", String.valueOf(params.get("level")));
        values.put("objectId", String.valueOf(params.get("objectId")));

        analytics.getAppsFlyer().sendEvent(eventName, values);
    }
}
