package com.yandex.pay

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalrorel.game.tempest.lite.yandex.YandexPayActivity
import com.yandex.pay.network.base.YPayApi
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import standin.PayBackend
import standin.SignIn

/** The payment sheet as the game opens it: YandexPayActivity.startYandexSDK -> YPayActivity -> sign-in -> payment screen. */
@RunWith(RobolectricTestRunner::class)
class YPaySheetTest {
    private val backend = PayBackend(mapOf("gems" to "99.00", "coins" to "10.00"))
    private val out = ByteArrayOutputStream()
    private val stdout = System.out
    private val defaultLocale = java.util.Locale.getDefault()
    private lateinit var game: Activity
    private lateinit var caller: Activity
    private lateinit var sheetRequest: Intent

    @Before
    fun setUp() {
        System.setProperty(YPayApi.BASE_URL_PROPERTY, backend.url)
        SignIn.accounts.putAll(mapOf("alice" to "Alice Example", "bob" to "Bob Example"))
        SignIn.current = "alice"
        System.setOut(PrintStream(out, true))
    }

    @After
    fun tearDown() {
        System.setOut(stdout)
        backend.close()
        YaPay.locale = Locale.SYSTEM
        java.util.Locale.setDefault(defaultLocale)
    }

    /** The game's call for "gems", up to the sheet it opens. */
    private fun openSheet(): Activity {
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        YandexPayActivity().startYandexSDK(game, "{\"level\":3}", "gems", "o7")
        caller = start(shadowOf(game).nextStartedActivity)
        sheetRequest = shadowOf(caller).nextStartedActivityForResult.intent
        return start(sheetRequest)
    }

    /** Starts the sign-in the sheet asked for, picks [account] if it shows the accounts, hands the token back. */
    private fun signIn(sheet: Activity, account: String? = null) {
        val request = shadowOf(sheet).nextStartedActivityForResult.intent
        val signIn = start(request)
        if (account != null) click(signIn, SignIn.accounts.getValue(account))
        shadowOf(sheet).receiveResult(request, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    }

    private fun openPaymentScreen(): Activity = openSheet().also {
        signIn(it)
        idleUntil { "ExampleStudio" in texts(it) }
    }

    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    private fun click(activity: Activity, text: String) =
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun payButton(sheet: Activity) = sheet.findViewById<TextView>(R.id.ypay_button)

    @Test
    fun signsInThenShowsLoadingThenOrder() {
        backend.addCard("alice", "VISA", "1234")
        backend.setCashback("alice", 5, 1000, 0)
        SignIn.current = null
        val sheet = openSheet()
        signIn(sheet, "alice")
        (sheet as androidx.fragment.app.FragmentActivity).supportFragmentManager.executePendingTransactions()
        val avatar = sheet.findViewById<ImageView>(R.id.ypay_avatar)
        assertEquals(4, sheet.findViewById<RecyclerView>(R.id.ypay_recycler).adapter!!.itemCount)
        assertFalse(avatar.drawable is BitmapDrawable)

        idleUntil { "ExampleStudio" in texts(sheet) }
        assertEquals(
            listOf("ExampleStudio", "99.00 RUB", "Visa •• 1234", "Points: 4", "By paying you accept the licence agreement", "Pay"),
            texts(sheet),
        )
        assertTrue(payButton(sheet).isEnabled)
        assertTrue(avatar.drawable is BitmapDrawable)
    }

    @Test
    fun noCardAndNoContactAskForThem() {
        backend.billingContactRequired = true
        val sheet = openPaymentScreen()
        assertEquals(listOf("ExampleStudio", "99.00 RUB", "Add card", "Fill in the contact details"), texts(sheet).take(4))
        assertEquals("Add contact details", payButton(sheet).text)
        assertFalse(payButton(sheet).isEnabled)
    }

    @Test
    fun hidingSheetSendsCancelledToGame() {
        val sheet = openPaymentScreen()
        BottomSheetBehavior.from(sheet.findViewById<View>(R.id.yandexpay_window_with_handle)).state = BottomSheetBehavior.STATE_HIDDEN
        idleUntil { sheet.isFinishing }
        shadowOf(caller).receiveResult(sheetRequest, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        assertTrue("UnitySendMessage(YandexPaySDK, GetMessage, cancelled,gems,o7)" in out.toString())
        assertTrue(caller.isFinishing)
    }

    @Test
    fun legalLinkOpensBrowserAndAvatarSwitchesUser() {
        backend.addCard("bob", "MASTERCARD", "5678")
        val sheet = openPaymentScreen()
        val licence = Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/token_pay_termsofuse/"))
        shadowOf(sheet.packageManager).addResolveInfoForIntent(
            licence,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } },
        )
        val legal = sheet.findViewById<TextView>(R.id.ypay_license_agreement_text)
        (legal.text as Spanned).getSpans(0, legal.text.length, ClickableSpan::class.java).single().onClick(legal)
        assertTrue(licence.filterEquals(shadowOf(sheet).nextStartedActivity))

        sheet.findViewById<View>(R.id.ypay_avatar).performClick()
        signIn(sheet, "bob")
        idleUntil { "Mastercard •• 5678" in texts(sheet) }
    }

    @Test
    fun losingNetworkShowsBarAndDisablesPay() {
        backend.addCard("alice", "VISA", "1234")
        val sheet = openPaymentScreen()
        val connectivity = sheet.getSystemService(ConnectivityManager::class.java)
        val manager = shadowOf(connectivity)
        val network = connectivity.activeNetworkInfo
        fun switch(connected: Boolean) {
            manager.setActiveNetworkInfo(if (connected) network else null)
            manager.networkCallbacks.forEach {
                if (connected) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1))
            }
        }
        assertTrue(payButton(sheet).isEnabled)
        switch(connected = false)
        idleUntil { "No internet connection" in texts(sheet) }
        assertFalse(payButton(sheet).isEnabled)
        switch(connected = true)
        idleUntil { "No internet connection" !in texts(sheet) }
        assertTrue(payButton(sheet).isEnabled)
    }

    @Test
    fun localeChoosesLanguageOfSheet() {
        RuntimeEnvironment.setQualifiers("ru")
        assertEquals("Оплатить", payButton(openPaymentScreen()).text)
        YaPay.locale = Locale.EN
        assertEquals("Pay", payButton(openPaymentScreen()).text)
    }
}
