package com.yandex.pay

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The points row of the payment screen opens the cashback info with the backend's limits; back returns. */
@RunWith(RobolectricTestRunner::class)
class CashbackInfoTest : SheetTest() {
    @Test
    fun pointsRowOpensLimitsAndBackReturns() {
        backend.setCashback("alice", 5, 1000, 1000)
        val sheet = openSheet()
        signIn(sheet)
        val root = sheet.window.decorView
        idleUntil { "Points limit reached" in texts(sheet) }
        // the row's text sits inside the clickable row
        val title = ArrayList<View>().also { root.findViewsWithText(it, "Points limit reached", View.FIND_VIEWS_WITH_TEXT) }
        generateSequence(title.single()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val info = "5% of each purchase comes back as points. Earned 1000 of the 1000 points limit."
        idleUntil { info in texts(sheet) }
        assertEquals(listOf("Points", info, "Back"), texts(sheet))

        sheet.findViewById<View>(R.id.ypay_back_button).performClick()
        idleUntil { info !in texts(sheet) }
        assertEquals(listOf("ExampleStudio", "99.00 RUB", "Add card", "Points limit reached"), texts(sheet).take(4))
    }
}
