// The start example: Robolectric plays the Android host (and Unity's part) for one short run of the app.
// Run it with the README's start command; it prints what each step gave and which activity is in front.
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalrorel.game.tempest.lite.yandex.YandexPayActivity
import com.yandex.pay.R
import com.yandex.pay.network.base.YPayApi
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import com.evretro.unitysplashscreen.MainActivity
import com.jalrorel.tempest.gles.GlEsTools
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.analytics.MRGSAppsFlyerParams
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.PayBackend
import standin.SignIn

@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val started = mutableListOf<Activity>()

    private val parents = mutableMapOf<Activity, Pair<Activity, Intent>>()

    /** Starts an activity as the host would, each one that it starts in turn, and hands results back. */
    private fun start(intent: Intent, parent: Activity? = null): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        started += activity
        println("started ${cls.simpleName}")
        if (parent != null) parents[activity] = parent to intent
        idle()
        shadowOf(activity).nextStartedActivityForResult?.let {
            start(it.intent, activity.takeIf { _ -> it.requestCode >= 0 })
        }
        if (activity.isFinishing) handBack(activity)
        return activity
    }

    private fun handBack(child: Activity) {
        val (parent, request) = parents.remove(child) ?: return
        shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The main looper runs while the sheet's network calls (on their own threads) are answered. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
    }

    private fun front() = started.lastOrNull { !it.isFinishing }?.javaClass?.simpleName

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        com.appsflyer.AppsFlyerLib.getInstance().setDebugLog(true) // its log (shown below) tells what it tracks
        // the game starts its service at start-up, with the AppsFlyer module's params
        val mrgs = MRGService.start(context, MRGServiceParams(MRGSPlatform.GOOGLE, false),
            MRGSAppsFlyerParams("start-example-dev-key", true, true)) as MRGServiceImpl
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        start(launch)
        println("in front: ${front()}")
        val analytics = mrgs.getModule(AppsFlyerProvider::class.java)
        println("MRGS analytics module started: ${analytics != null}, AppsFlyer id ${analytics?.appsFlyerId}")
        ShadowLog.stream = System.out // the module's and AppsFlyer's logs show what it tracks
        analytics?.dispatchMetricEvent(7, 1, 3, 42)
        // a finished BankCheckReceipt upload of a Google purchase reaches the analytics module
        val sending = MRGSMap().apply {
            put("GOOGLE_ITEM", "{\"productId\":\"gems\",\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\",\"type\":\"inapp\"}")
            put("GOOGLE_DATA", "{\"orderId\":\"GPA.1\"}")
            put("GOOGLE_SIGNATURE", "sig")
        }
        mrgs.transferManager.uploadFinished("BankCheckReceipt", "{\"action\":\"BankCheckReceipt\",\"status\":0}",
            MRGSMap().apply { put("SENDING_PARAMS", sending) })
        ShadowLog.stream = null

        // what the game's scripts do once the game runs
        val game = started.last()
        GlEsTools.SetActivity(game)
        println("GlEsTools.GetVersion() = ${GlEsTools.GetVersion()}")
        println("GlEsTools.GetStatus() = ${GlEsTools.GetStatus()}")
        MainActivity.closeSplashScreen()
        println("MainActivity.closeSplashScreen(): splash finishing = ${started.first().isFinishing}")
        println("in front: ${front()}")

        // the game's payment call; product, order and JSON come from the command line (-Dpay.product=...)
        val productId = System.getProperty("pay.product", "gems")
        val orderId = System.getProperty("pay.order", "order-1")
        val json = System.getProperty("pay.json", "{\"level\":3}")
        val catalogue = System.getProperty("pay.catalogue", "gems=99.00,coins=10.00")
            .split(',').associate { it.substringBefore('=') to it.substringAfter('=') }
        PayBackend(catalogue).use { backend ->
            System.setProperty(YPayApi.BASE_URL_PROPERTY, backend.url) // the API setting -> the backend stand-in
            backend.addCard("player", "VISA", "4242")
            backend.setCashback("player", 5, 1000, 0)
            SignIn.accounts["player"] = "Player One"
            SignIn.current = "player" // the device's account: sign-in hands its token back at once
            println("startYandexSDK($productId, $orderId, $json)")
            YandexPayActivity().startYandexSDK(game, json, productId, orderId)
            start(shadowOf(game).nextStartedActivityForResult.intent)
            val sheet = started.last { it is com.yandex.pay.presentation.YPayActivity }
            idleUntil { !sheet.findViewById<TextView?>(R.id.ypay_merchant_name)?.text.isNullOrEmpty() }
            val rows = sheet.findViewById<RecyclerView>(R.id.ypay_recycler)
            val snippets = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView?>(R.id.ypay_title)?.text }
            println("payment screen: merchant ${sheet.findViewById<TextView>(R.id.ypay_merchant_name).text}")
            println("payment screen: sum ${sheet.findViewById<TextView>(R.id.ypay_order_sum).text}")
            println("payment screen: card ${snippets.getOrElse(0) { "-" }}")
            println("payment screen: points ${snippets.getOrElse(1) { "none" }}")
            println("payment screen: pay button ${sheet.findViewById<TextView>(R.id.ypay_button).text}")
            println("in front: ${front()}")
            // the player pays; the billing stand-in answers unpaid
            val pay = sheet.findViewById<TextView>(R.id.ypay_button)
            pay.performClick()
            val bar = ArrayList<android.view.View>()
            idleUntil { sheet.window.decorView.findViewsWithText(bar, "declined", android.view.View.FIND_VIEWS_WITH_TEXT); bar.isNotEmpty() }
            println("pay: error bar '${(bar.firstOrNull() as TextView?)?.text}', pay button ${pay.text}, enabled ${pay.isEnabled}")
            // the player closes the sheet (hides it, as a swipe down does)
            BottomSheetBehavior.from(sheet.findViewById<android.view.View>(R.id.yandexpay_window_with_handle)).state =
                BottomSheetBehavior.STATE_HIDDEN
            idleUntil { sheet.isFinishing }
            handBack(sheet)
            println("in front: ${front()}")
        }
    }
}
