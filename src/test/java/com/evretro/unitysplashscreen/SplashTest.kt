/*
 * Checks that launching MainActivity starts GameActivity while the splash itself stays open. It
 * also checks that the static closeSplashScreen finishes the splash on its first call and changes
 * nothing on a second call.
 */
package com.evretro.unitysplashscreen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun launchOpensGameAndCloseFinishesSplashOnce() {
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The intent the splash started during setup, read from its shadow.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(GameActivity::class.java.name, next.component!!.className)
        assertFalse(splash.isFinishing)

        MainActivity.closeSplashScreen()
        assertTrue(splash.isFinishing)
        MainActivity.closeSplashScreen() // no splash left: nothing happens
        assertTrue(splash.isFinishing)
    }
}
