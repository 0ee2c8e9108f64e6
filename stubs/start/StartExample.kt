// The start example: Robolectric plays the Android host (and Unity's part) for one short run of the app.
// Run it with the README's start command; it prints what each step gave and which activity is in front.
import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.evretro.unitysplashscreen.MainActivity
import com.jalrorel.tempest.gles.GlEsTools
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        start(launch)
        println("in front: ${front()}")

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
