/*
 * Base class shared by the payment sheet tests. Before each test, it points the API at the
 * backend's URL, registers two sign-in accounts with alice signed in, and captures System.out.
 * After each test, it restores output, closes the backend and resets both locales. openSheet plays
 * the game's call for gems, launching each activity from the intent the previous one started.
 * signIn answers the sheet's sign-in request. idleUntil and texts are how every test waits for the
 * screen and reads it.
 */
package com.yandex.pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrorel.game.tempest.lite.yandex.YandexPayActivity
import com.yandex.pay.network.base.YPayApi
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.PayBackend
import standin.SignIn

/** What tests of the payment sheet share: the stand-ins, and the game's call that opens the sheet for "gems". */
abstract class SheetTest {
    /**
     * Prices by product; every sheet here is opened for gems, so it shows 99.00.
     */
    protected val backend = PayBackend(mapOf("gems" to "99.00", "coins" to "10.00"))
    /**
     * Holds everything printed during a test, including the message the game receives.
     */
    protected val out = ByteArrayOutputStream()
    private val stdout = System.out
    /**
     * Saved so that tearDown can restore the default locale that a test changes.
     */
    private val defaultLocale = java.util.Locale.getDefault()
    private lateinit var game: Activity
    protected lateinit var caller: Activity
    protected lateinit var sheetRequest: Intent

    @Before
    fun setUp() {
        // Set before any sheet opens, so that sheet requests go to backend.url.
        System.setProperty(YPayApi.BASE_URL_PROPERTY, backend.url)
        SignIn.accounts.putAll(mapOf("alice" to "Alice Example", "bob" to "Bob Example"))
        SignIn.current = "alice"
        // Autoflush, so out holds each printed line as soon as it is written.
        System.setOut(PrintStream(out, true))
    }

    @After
    fun tearDown() {
        System.setOut(stdout)
        backend.close()
        // Both the sheet's locale setting and the JVM default are reset, so one test's language
        // does not carry into the next.
        YaPay.locale = Locale.SYSTEM
        java.util.Locale.setDefault(defaultLocale)
    }

    /** The game's call for "gems", up to the sheet it opens. */
    protected fun openSheet(): Activity {
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The JSON string is metadata that comes back in results. "o7" ends the game's message
        // after the status and the product.
        YandexPayActivity().startYandexSDK(game, "{\"level\":3}", "gems", "o7")
        // Robolectric records started intents without launching them, so each one is taken from
        // the shadow and built by hand.
        caller = start(shadowOf(game).nextStartedActivity)
        // The caller starts the sheet for a result. The request is kept so that tests can deliver
        // the sheet's result back to it.
        sheetRequest = shadowOf(caller).nextStartedActivityForResult.intent
        return start(sheetRequest)
    }

    /** Starts the sign-in the sheet asked for, picks [account] if it shows the accounts, hands the token back. */
    protected fun signIn(sheet: Activity, account: String? = null) {
        // The sheet's pending request is the sign-in. With no [account], nothing is clicked, and
        // the result is whatever the sign-in activity set during setup.
        val request = shadowOf(sheet).nextStartedActivityForResult.intent
        val signIn = start(request)
        if (account != null) click(signIn, SignIn.accounts.getValue(account))
        shadowOf(sheet).receiveResult(request, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    }

    protected fun openPaymentScreen(): Activity = openSheet().also {
        signIn(it)
        // "ExampleStudio" shows once the order has loaded.
        idleUntil { "ExampleStudio" in texts(it) }
    }

    /**
     * Loads the class named in the intent's component, so only explicit intents can be started.
     * The intent itself is passed on, so the activity sees its extras.
     */
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    /**
     * single() fails unless exactly one view in the window matches [text].
     */
    private fun click(activity: Activity, text: String) =
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()

    protected fun idleUntil(condition: () -> Boolean) {
        // Gives up after 10 seconds of real time. Each pass advances the main looper by 50 ms,
        // then sleeps 10 ms so work on background threads, such as backend replies, can finish.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    protected fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * Collects texts depth-first in child order. A view that is not shown drops its whole subtree,
     * and leaves that are not TextViews, buttons included as TextViews, add nothing.
     */
    protected fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    protected fun payButton(sheet: Activity): TextView = sheet.findViewById(R.id.ypay_button)
}
