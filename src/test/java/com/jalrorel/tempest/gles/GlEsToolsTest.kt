/*
 * Checks GlEsTools' static helpers after SetActivity gives them an activity. GetVersion returns
 * the hash code of the package's first signature, or 0 when the signature lookup fails. GetStatus
 * returns the recorded installer package name. Run shows a dialog whose button opens a URL and
 * then kills the process.
 */
package com.jalrorel.tempest.gles

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class GlEsToolsTest {
    /**
     * A plain activity, built and set up for each test, serves as the context the helpers read the
     * package manager from and show dialogs on.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun versionIsFirstSignatureHashAndStatusIsInstaller() {
        GlEsTools.SetActivity(activity)
        val pm = shadowOf(activity.packageManager)
        // Clearing the signatures on the package manager's own record of this package is what
        // makes GetVersion take its fallback path.
        pm.getInternalMutablePackageInfo(activity.packageName).signatures = null
        assertEquals(0, GlEsTools.GetVersion()) // the lookup throws without signatures

        val first = Signature("0a0b0c")
        pm.getInternalMutablePackageInfo(activity.packageName).signatures = arrayOf(first, Signature("0d0e"))
        // Only the first of the two signatures counts: the result equals first.hashCode().
        assertEquals(first.hashCode(), GlEsTools.GetVersion())

        // GetStatus returns whatever installer name is recorded for the app's own package.
        activity.packageManager.setInstallerPackageName(activity.packageName, "com.store.installer")
        assertEquals("com.store.installer", GlEsTools.GetStatus())
    }

    @Test
    fun runShowsUncancelableDialogWhoseOkOpensUrlAndEndsProcess() {
        GlEsTools.SetActivity(activity)
        GlEsTools.Run("Update needed", "https://update.example/game")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // A dialog that is not cancelable is not dismissed by back or by a tap outside it.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("Update needed", shadowOf(dialog).message.toString())

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // Idling the main looper runs any work the click left queued before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://update.example/game", opened.dataString)
        // ShadowProcess records the kill of this process's pid instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
