/*
 * Starts the MRGS service under Robolectric with AppsFlyer params and checks what its
 * AppsFlyerProvider module asks of the AppsFlyer SDK. ShadowAppsFlyerLib intercepts SDK calls,
 * records them into the static lists calls, names and events, and then runs the SDK's own code, so
 * the tests assert on the recorded strings and value maps. start() launches the service and an
 * activity, then fetches the module. receipt() hands a BankCheckReceipt upload result to the
 * service's transfer manager, after which the tests look for af_* events. The static lists are
 * shared by all tests and emptied before each one.
 */
package games.my.mrgs.analytics.internal;

import static com.appsflyer.AFInAppEventParameterName.CONTENT_ID;
import static com.appsflyer.AFInAppEventParameterName.CURRENCY;
import static com.appsflyer.AFInAppEventParameterName.ORDER_ID;
import static com.appsflyer.AFInAppEventParameterName.QUANTITY;
import static com.appsflyer.AFInAppEventParameterName.REVENUE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evretro.unitysplashscreen.MainActivity;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The analytics module as the service creates it; the real AppsFlyer SDK runs, the shadow notes what it is asked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MRGSAnalyticsTest.ShadowAppsFlyerLib.class)
public class MRGSAnalyticsTest {
    /**
     * Static because the shadow is a static nested class that Robolectric instantiates, so it has
     * no reference to the test instance.
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * Event names passed to logEvent, in order; events holds the matching value map at the same
     * index.
     */
    static final List<String> names = new ArrayList<>();
    static final List<Map<String, Object>> events = new ArrayList<>();

    private MRGServiceImpl service;
    private AppsFlyerProvider module;

    /**
     * JUnit runs this before each test; without it, records from one test would carry into the
     * next through the static lists.
     */
    @Before
    public void clear() {
        calls.clear();
        names.clear();
        events.clear();
    }

    @Test
    public void startsAppsFlyerWithItsParamsOaidOnlyOnHuawei() {
        // The expected order is the OAID flag, then init with the key, then start with the
        // activity built in start(). This HUAWEI run expects "oaid true" and the GOOGLE run below
        // expects "oaid false".
        start(MRGSPlatform.HUAWEI, new MRGSAppsFlyerParams("KEY", false, true));
        assertEquals(asList("oaid true", "init KEY", "start MainActivity"), calls);
        assertTrue(MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class).enabled);
        receipt("{\"action\":\"BankCheckReceipt\",\"status\":0}", google(), null); // payments not forwarded
        assertTrue(names.isEmpty());

        // Emptied by hand because start() runs a second time in this test; only the first recorded
        // call is then checked.
        calls.clear();
        start(MRGSPlatform.GOOGLE, new MRGSAppsFlyerParams("KEY", true, true));
        assertEquals("oaid false", calls.get(0));
    }

    @Test
    public void withoutParamsTheProblemIsRecordedAndTheServiceGoesOn() {
        // With no MRGSModuleParams at all, getModule gives null and the diagnostics show the
        // module disabled. The problem text is recorded and the SDK is never called.
        start(MRGSPlatform.GOOGLE);
        assertNull(module);
        assertFalse(MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class).enabled);
        assertTrue(MRGSIntegrationCheck.getInstance().getProblems().contains("MRGSAnalytics: AppsFlyerParams is null"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void metricsGoOutByIdOrCodeWithStringValues() {
        start(MRGSPlatform.GOOGLE, new MRGSAppsFlyerParams("KEY", true, true));
        // Sent once by numeric id and once by string code, so the id 7 becomes the event name "7".
        // Every value arrives as a string: value "10", level "3" (sent both as level and af_level)
        // and objectId "42".
        module.dispatchMetricEvent(7, 10, 3, 42);
        module.dispatchMetricEvent("kills", 1, 2, 5);
        // Id -1 logs nothing, which is why names holds only two entries.
        module.dispatchMetricEvent(-1, 1, 1, 1);
        assertEquals(asList("7", "kills"), names);
        assertEquals(map("value", "10", "level", "3", "af_level", "3", "objectId", "42"), events.get(0));
    }

    @Test
    public void adRevenueOnlyWhenTheLatestConfigEnablesIt() {
        start(MRGSPlatform.GOOGLE, new MRGSAppsFlyerParams("KEY", true, true));
        // The latest remote config is read at each logAdRevenue call. With null and with
        // MRGSConfig(false) nothing is logged; with MRGSConfig(true) one af_ad_revenue event
        // carries revenue 0.5.
        MRGSRemoteConfig.getInstance().setLatestConfig(null);
        module.logAdRevenue("net", "imp1", "DE", 0.5, null);
        MRGSRemoteConfig.getInstance().setLatestConfig(new MRGSConfig(false));
        module.logAdRevenue("net", "imp1", "DE", 0.5, null);
        MRGSRemoteConfig.getInstance().setLatestConfig(new MRGSConfig(true));
        module.logAdRevenue("net", "imp1", "DE", 0.5, null);
        assertEquals(asList("af_ad_revenue"), names);
        assertEquals(0.5, events.get(0).get(REVENUE));
    }

    @Test
    public void appsFlyerIdAndCustomerUserId() {
        start(MRGSPlatform.GOOGLE, new MRGSAppsFlyerParams("KEY", true, true));
        // Compared with the SDK's own getAppsFlyerUID for the same application, so the module must
        // hand out the SDK's id.
        String id = module.getAppsFlyerId();
        assertFalse(id.isEmpty());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication()), id);
        // The shadow records "user player-1" before the SDK stores the id.
        module.setCustomerUserId("player-1");
        assertTrue(calls.contains("user player-1"));
    }

    @Test
    public void purchasesOfEachStore() {
        start(MRGSPlatform.GOOGLE, new MRGSAppsFlyerParams("KEY", true, false));
        receipt(ok(""), google(), null);
        // Worked example: 1990000 micros / 1,000,000 = 1.99 EUR. The order id GPA.1 comes from
        // GOOGLE_DATA and the quantity 2 from the sending params.
        assertEquals(map(CONTENT_ID, "gems", ORDER_ID, "GPA.1", CURRENCY, "EUR", QUANTITY, 2, REVENUE, 1.99), last());
        // A test purchase is still logged, but with revenue 0.0.
        receipt(ok(",\"isTestPurchase\":1"), google(), null);
        assertEquals(0.0, last().get(REVENUE));
        // In an intro offer the revenue is the POST map's product.offerPrice.price, 0.99, not the
        // SKU's 1.99.
        receipt(ok(",\"isInIntroOfferPeriod\":true"), google(), map("product", map("offerPrice", map("price", 0.99))));
        assertEquals(0.99, last().get(REVENUE));

        // SAMSUNG_ITEM and HUAWEI_ITEM use the item() map: 990000 micros gives 0.99 KRW and
        // transaction_id T1 becomes the order id. No quantity is given, and 1 is expected.
        receipt(ok(""), map("SAMSUNG_ITEM", item("s1")), null);
        assertEquals(map(CONTENT_ID, "s1", ORDER_ID, "T1", CURRENCY, "KRW", QUANTITY, 1, REVENUE, 0.99), last());
        receipt(ok(""), map("HUAWEI_ITEM", item("h1")), null);
        assertEquals("h1", last().get(CONTENT_ID));

        // With empty sending params, the product id and transaction id come from POST and 4.99
        // comes from the response's paymentAmount. USD is expected even though no input names a
        // currency.
        MRGSMap amazon = map("billing", "amazon", "transactionId", "A1", "product", map("productIdentifier", "a1", "type", "c"));
        receipt(ok(",\"paymentAmount\":4.99"), new MRGSMap(), amazon);
        assertEquals(map(CONTENT_ID, "a1", ORDER_ID, "A1", CURRENCY, "USD", QUANTITY, 1, REVENUE, 4.99), last());
        // Six receipts give six af_purchase events, one per call.
        assertEquals(Collections.nCopies(6, "af_purchase"), names);
    }

    @Test
    public void subscriptionsSendTrialAndSubscriptionUnlessBlocked() {
        start(MRGSPlatform.GOOGLE, new MRGSAppsFlyerParams("KEY", true, false));
        // A subs purchase: 4990000 micros gives 4.99 USD.
        MRGSMap post = map("productType", "subs", "transactionId", "S1",
                "product", map("productId", "vip", "price_amount_micros", 4990000, "price_currency_code", "USD"));
        // A trial logs two events, af_start_trial then af_subscribe, and the last one carries
        // revenue 0.0.
        receipt(ok(",\"isTrialPeriod\":true"), new MRGSMap(), post);
        assertEquals(asList("af_start_trial", "af_subscribe"), names);
        assertEquals(0.0, last().get(REVENUE));
        receipt(ok(""), new MRGSMap(), post);
        assertEquals(4.99, last().get(REVENUE));
        // With sendToAf false the trial logs nothing: the count stays at 3, which is the trial's
        // two plus one from the plain purchase above.
        receipt(ok(",\"isTrialPeriod\":true,\"sendToAf\":false"), new MRGSMap(), post);
        assertEquals(3, names.size());
    }

    @Test
    public void responsesNotJsonWithErrorOrAlreadySentTrackNothing() {
        start(MRGSPlatform.GOOGLE, new MRGSAppsFlyerParams("KEY", true, false));
        // All five responses must log nothing: text that is not JSON, an errorText, status 1, no
        // status, and status 0 with isFirstClientValidation false.
        receipt("<html>", google(), null);
        receipt(ok(",\"errorText\":\"bad receipt\""), google(), null);
        receipt("{\"action\":\"BankCheckReceipt\",\"status\":1}", google(), null);
        receipt("{\"action\":\"BankCheckReceipt\"}", google(), null);
        receipt("{\"action\":\"BankCheckReceipt\",\"status\":0,\"isFirstClientValidation\":false}", google(), null);
        assertTrue(names.isEmpty());
        // With isFirstClientValidation true, even a status-1 response logs one event.
        receipt("{\"action\":\"BankCheckReceipt\",\"status\":1,\"isFirstClientValidation\":true}", google(), null);
        assertEquals(1, names.size());
    }

    private void start(MRGSPlatform platform, MRGSModuleParams... params) {
        // The cast to MRGServiceImpl is needed for getModule and getTransferManager, which the
        // helpers call.
        service = (MRGServiceImpl) MRGService.start(RuntimeEnvironment.getApplication(), new MRGServiceParams(platform, false), params);
        // setup() takes the activity through create, start and resume. The expected call "start
        // MainActivity" names this activity's class.
        Robolectric.buildActivity(MainActivity.class).setup();
        // This is null when no AppsFlyer params were given, as
        // withoutParamsTheProblemIsRecordedAndTheServiceGoesOn checks.
        module = service.getModule(AppsFlyerProvider.class);
    }

    private void receipt(String response, MRGSMap sending, MRGSMap post) {
        // Imitates a finished BankCheckReceipt upload: the response text plus a map whose
        // SENDING_PARAMS and POST entries may be empty maps or null.
        service.getTransferManager().uploadFinished("BankCheckReceipt", response, map("SENDING_PARAMS", sending, "POST", post));
    }

    private static String ok(String more) {
        // more is spliced in before the closing brace and must start with a comma. For example,
        // ok(",\"x\":1") gives {"action":"BankCheckReceipt","status":0,"x":1}.
        return "{\"action\":\"BankCheckReceipt\",\"status\":0" + more + "}";
    }

    private static MRGSMap google() {
        // GOOGLE_ITEM and GOOGLE_DATA are JSON strings rather than maps, while quantity is a plain
        // int.
        String sku = "{\"productId\":\"gems\",\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\",\"type\":\"inapp\"}";
        return map("GOOGLE_ITEM", sku, "GOOGLE_DATA", "{\"orderId\":\"GPA.1\"}", "GOOGLE_SIGNATURE", "sig", "quantity", 2);
    }

    private static MRGSMap item(String id) {
        return map("productId", id, "price_amount_micros", 990000, "price_currency_code", "KRW", "type", "item", "transaction_id", "T1");
    }

    private static Map<String, Object> last() {
        // Throws IndexOutOfBoundsException, failing the test, if no event was logged.
        return events.get(events.size() - 1);
    }

    private static MRGSMap map(Object... keysAndValues) {
        MRGSMap map = new MRGSMap();
        // Reads pairs two at a time. An odd count throws ArrayIndexOutOfBoundsException and a key
        // that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Notes what the AppsFlyer SDK (6.13.0; AppsFlyerLib's implementing class) is asked, then lets it do it. */
    @Implements(className = "com.appsflyer.internal.AFb1vSDK", isInAndroidSdk = false)
    public static class ShadowAppsFlyerLib {
        /**
         * The SDK object this shadow is attached to; sdk() wraps it so that calls reach that
         * object's own methods.
         */
        @RealObject Object real;

        @Implementation
        protected AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
            calls.add("init " + key);
            return sdk().init(key, listener, context);
        }

        @Implementation
        protected void setCollectOaid(boolean collect) {
            calls.add("oaid " + collect);
            sdk().setCollectOaid(collect);
        }

        @Implementation
        protected void start(Context context) {
            // Only the context's simple class name is kept, e.g. "start MainActivity".
            calls.add("start " + context.getClass().getSimpleName());
            sdk().start(context);
        }

        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values) {
            // names and events each gain one entry per call, in step. The values map is stored as
            // passed, not copied.
            names.add(name);
            events.add(values);
            sdk().logEvent(context, name, values);
        }

        @Implementation
        protected void setCustomerUserId(String id) {
            calls.add("user " + id);
            sdk().setCustomerUserId(id);
        }

        private Sdk sdk() {
            return reflector(Sdk.class, real);
        }

        @ForType(className = "com.appsflyer.internal.AFb1vSDK")
        interface Sdk {
            @Direct AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context);
            @Direct void setCollectOaid(boolean collect);
            @Direct void start(Context context);
            @Direct void logEvent(Context context, String name, Map<String, Object> values);
            @Direct void setCustomerUserId(String id);
        }
    }
}
