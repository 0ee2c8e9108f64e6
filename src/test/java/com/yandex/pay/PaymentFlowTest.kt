/*
 * Runs payments from the payment screen against the PayBackend, with one VISA card added for alice
 * before each test. Backend flags set the outcome: unpaid, paid, fingerprinting followed by a 3-D
 * Secure challenge, or a closed backend. assertGameGets waits for the sheet to finish, passes its
 * result back to the caller activity, and looks in the captured System.out for the message the
 * game receives.
 */
package com.yandex.pay

import android.app.Activity
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.core.widget.doAfterTextChanged
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Paying from the payment screen, against the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentFlowTest : SheetTest() {
    /**
     * The text the sheet shows when a transaction ends unpaid.
     */
    private val declined = "The card was declined. Choose another card"

    @Before
    fun card() {
        backend.addCard("alice", "VISA", "1234")
    }

    /**
     * Opens the payment screen and presses Pay at once, for tests that check only the outcome.
     */
    private fun pay(): Activity = openPaymentScreen().also { payButton(it).performClick() }

    private fun assertGameGets(sheet: Activity, message: String) {
        idleUntil { sheet.isFinishing }
        // The caller started the sheet for a result, and Robolectric does not deliver that result
        // on its own. Passing it back is what makes the caller print the game's message: status,
        // product, then the last argument to startYandexSDK.
        shadowOf(caller).receiveResult(sheetRequest, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        assertTrue(out.toString(), "GetMessage, $message)" in out.toString())
    }

    /** The page [url] as the web view would fetch it (Robolectric's web view loads nothing). */
    private fun fetch(url: String, method: String = "GET") = (URL(url).openConnection() as HttpURLConnection).apply {
        requestMethod = method
        // Redirects are not followed, so a redirect's Location header can be read, and the cookies
        // the sheet stored for the URL go with the request.
        instanceFollowRedirects = false
        CookieManager.getInstance().getCookie(url)?.let { setRequestProperty("Cookie", it) }
    }

    @Test
    fun unpaidTransactionAsksForAnotherCard() {
        val sheet = openPaymentScreen()
        val titles = mutableListOf<String>()
        // Collects every button title, because "Paying…" shows only while the request runs.
        payButton(sheet).doAfterTextChanged { titles += it.toString() }
        payButton(sheet).performClick()
        idleUntil { declined in texts(sheet) }
        assertTrue(titles.toString(), "Paying…" in titles)
        assertEquals("Pay", payButton(sheet).text.toString())
        assertTrue(payButton(sheet).isEnabled)

        // Tapping the coordinator view closes the sheet, and the game receives cancelled.
        sheet.findViewById<View>(R.id.ypay_coordinator).performClick()
        assertGameGets(sheet, "cancelled,gems,o7")
    }

    @Test
    fun paidTransactionShowsResultAndGameGetsSuccess() {
        backend.paid = true
        val sheet = pay()
        idleUntil { "Payment successful" in texts(sheet) }
        assertGameGets(sheet, "success,gems,o7")
    }

    @Test
    fun fingerprintThenChallengeLetPaymentGoOn() {
        backend.fingerprinting = true
        backend.threeDS = true
        val sheet = pay()
        val hidden = shadowOf(sheet.findViewById<WebView>(R.id.ypay_webview))
        idleUntil { hidden.lastLoadedUrl != null }
        // The fingerprint page loaded into ypay_webview is fetched with the sheet's cookies and
        // must answer 200.
        assertEquals(200, fetch(hidden.lastLoadedUrl).responseCode)

        idleUntil { sheet.findViewById<WebView>(R.id.ypay_challenge)?.url != null }
        val challenge = sheet.findViewById<WebView>(R.id.ypay_challenge)
        // POSTing the challenge page answers with a redirect. Passing its Location to the
        // challenge web view's client must return true, which means the client took over that
        // navigation.
        val back = fetch(challenge.url!!, "POST").getHeaderField("Location")
        @Suppress("DEPRECATION")
        assertTrue(challenge.webViewClient.shouldOverrideUrlLoading(challenge, back))
        idleUntil { declined in texts(sheet) }
        // After the challenge, the web view is gone from the layout. The backend never marked the
        // payment paid, so the card is declined.
        assertEquals(null, sheet.findViewById<WebView>(R.id.ypay_challenge))
    }

    @Test
    fun unreachableBackendFailsPayment() {
        // With the backend closed before the sheet opens, the sheet's requests fail, and it
        // reports Payment failed.
        backend.close()
        val sheet = openSheet()
        signIn(sheet)
        idleUntil { "Payment failed" in texts(sheet) }
        assertGameGets(sheet, "failure,gems,o7")
        // The failure result carries the metadata string given to startYandexSDK and the
        // connection error in its message.
        val result = YPayContract().parseResult(shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent) as YPayResult.Failure
        assertEquals(Metadata("{\"level\":3}"), result.metadata)
        assertTrue(result.message, "Connection refused" in result.message)
    }
}
