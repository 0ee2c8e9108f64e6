// The start example: Robolectric plays the Android host (and Unity's part) for one short run of the app.
// Run it with the README's start command; it prints what each step gave and which activity is in front.
import android.app.Activity
import android.content.Intent
import android.os.Looper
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

@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val started = mutableListOf<Activity>()

    /** Starts an activity as the host would, and each one that it starts in turn. */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        started += activity
        println("started ${cls.simpleName}")
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivity?.let { start(it) }
        return activity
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
    }
}
