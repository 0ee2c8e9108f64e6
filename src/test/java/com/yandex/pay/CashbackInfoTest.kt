package com.yandex.pay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrorel.game.tempest.lite.yandex.YandexPayActivity
import com.yandex.pay.network.base.YPayApi
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.PayBackend
import standin.SignIn

/** The points row of the payment screen opens the cashback info with the backend's limits; back returns. */
@RunWith(RobolectricTestRunner::class)
class CashbackInfoTest {
    private val backend = PayBackend(mapOf("gems" to "99.00"))

    @After
    fun tearDown() = backend.close()

    @Test
    fun pointsRowOpensLimitsAndBackReturns() {
        System.setProperty(YPayApi.BASE_URL_PROPERTY, backend.url)
        SignIn.accounts["alice"] = "Alice Example"
        SignIn.current = "alice"
        backend.setCashback("alice", 5, 1000, 1000)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        YandexPayActivity().startYandexSDK(game, "{}", "gems", "o1")
        val caller = start(shadowOf(game).nextStartedActivity)
        val sheet = start(shadowOf(caller).nextStartedActivityForResult.intent)
        val signInRequest = shadowOf(sheet).nextStartedActivityForResult.intent
        val signIn = start(signInRequest)
        shadowOf(sheet).receiveResult(signInRequest, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)

        val root = sheet.window.decorView
        idleUntil { "Points limit reached" in texts(root) }
        // the row's text sits inside the clickable row
        val title = ArrayList<View>().also { root.findViewsWithText(it, "Points limit reached", View.FIND_VIEWS_WITH_TEXT) }
        generateSequence(title.single()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val info = "5% of each purchase comes back as points. Earned 1000 of the 1000 points limit."
        idleUntil { info in texts(root) }
        assertEquals(listOf("Points", info, "Back"), texts(root))

        sheet.findViewById<View>(R.id.ypay_back_button).performClick()
        idleUntil { info !in texts(root) }
        assertEquals(listOf("ExampleStudio", "99.00 RUB", "Add card", "Points limit reached"), texts(root).take(4))
    }

    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out " }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }
}
