/*
 * Follows the payment sheet along the path the game uses and checks what it shows. The tests cover
 * sign-in followed by the loading and then loaded order, a missing card and contact, hiding the
 * sheet, the licence link, switching account, losing the network, and the display language. Each
 * test sets backend data first, then opens the sheet through SheetTest and reads the visible
 * texts.
 */
package com.yandex.pay

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import standin.SignIn

/** The payment sheet as the game opens it: YandexPayActivity.startYandexSDK -> YPayActivity -> sign-in -> payment screen. */
@RunWith(RobolectricTestRunner::class)
class YPaySheetTest : SheetTest() {
    @Test
    fun signsInThenShowsLoadingThenOrder() {
        backend.addCard("alice", "VISA", "1234")
        backend.setCashback("alice", 5, 1000, 0)
        // With no one signed in, the sign-in screen lists the accounts, and alice is picked by her
        // display name.
        SignIn.current = null
        val sheet = openSheet()
        signIn(sheet, "alice")
        (sheet as androidx.fragment.app.FragmentActivity).supportFragmentManager.executePendingTransactions()
        // Pending fragment transactions were just run without idling the looper, so these checks
        // see the loading state: four list items and the placeholder avatar.
        val avatar = sheet.findViewById<ImageView>(R.id.ypay_avatar)
        assertEquals(4, sheet.findViewById<RecyclerView>(R.id.ypay_recycler).adapter!!.itemCount)
        assertEquals(com.yandex.pay.base.R.drawable.ypay_ic_avatar_placeholder, shadowOf(avatar.drawable).createdFromResId)

        idleUntil { "ExampleStudio" in texts(sheet) }
        // With 5 percent cashback and 0 points earned, 5 percent of 99.00 is 4.95, and the row
        // shows 4 points.
        assertEquals(
            listOf("ExampleStudio", "99.00 RUB", "Visa •• 1234", "Points: 4", "By paying you accept the licence agreement", "Pay"),
            texts(sheet),
        )
        assertTrue(payButton(sheet).isEnabled)
        assertEquals(-1, shadowOf(avatar.drawable).createdFromResId) // the account's avatar replaced the placeholder
    }

    @Test
    fun noCardAndNoContactAskForThem() {
        backend.billingContactRequired = true
        val sheet = openPaymentScreen()
        // With neither a card nor the required contact, the button asks for contact details and
        // stays disabled.
        assertEquals(listOf("ExampleStudio", "99.00 RUB", "Add card", "Fill in the contact details"), texts(sheet).take(4))
        assertEquals("Add contact details", payButton(sheet).text)
        assertFalse(payButton(sheet).isEnabled)
    }

    @Test
    fun hidingSheetSendsCancelledToGame() {
        val sheet = openPaymentScreen()
        BottomSheetBehavior.from(sheet.findViewById<View>(R.id.yandexpay_window_with_handle)).state = BottomSheetBehavior.STATE_HIDDEN
        idleUntil { sheet.isFinishing }
        // Once the sheet's result reaches the caller, the caller prints the game's message and
        // finishes too.
        shadowOf(caller).receiveResult(sheetRequest, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        assertTrue("UnitySendMessage(YandexPaySDK, GetMessage, cancelled,gems,o7)" in out.toString())
        assertTrue(caller.isFinishing)
    }

    @Test
    fun legalLinkOpensBrowserAndAvatarSwitchesUser() {
        backend.addCard("bob", "MASTERCARD", "5678")
        val sheet = openPaymentScreen()
        val licence = Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/token_pay_termsofuse/"))
        // Registers an activity for the licence URL so that the view intent resolves.
        shadowOf(sheet.packageManager).addResolveInfoForIntent(
            licence,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } },
        )
        // The licence text holds exactly one link span; its onClick is called as a tap on the link
        // would call it.
        val legal = sheet.findViewById<TextView>(R.id.ypay_license_agreement_text)
        (legal.text as Spanned).getSpans(0, legal.text.length, ClickableSpan::class.java).single().onClick(legal)
        assertTrue(licence.filterEquals(shadowOf(sheet).nextStartedActivity))

        // Tapping the avatar asks for sign-in again. After bob is picked, the order reloads with
        // his card.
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
            // Updates the reported active network, then notifies every registered callback with
            // onLost or onAvailable.
            manager.setActiveNetworkInfo(if (connected) network else null)
            manager.networkCallbacks.forEach {
                if (connected) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1))
            }
        }
        assertTrue(payButton(sheet).isEnabled)
        switch(connected = false)
        // The offline bar appears and Pay is disabled; once the network is back, both revert.
        idleUntil { "No internet connection" in texts(sheet) }
        assertFalse(payButton(sheet).isEnabled)
        switch(connected = true)
        idleUntil { "No internet connection" !in texts(sheet) }
        assertTrue(payButton(sheet).isEnabled)
    }

    @Test
    fun localeChoosesLanguageOfSheet() {
        // YaPay.locale is still SYSTEM, so the device's Russian qualifier gives the Russian label.
        RuntimeEnvironment.setQualifiers("ru")
        assertEquals("Оплатить", payButton(openPaymentScreen()).text)
        // An explicit EN overrides the device locale for the next sheet opened.
        YaPay.locale = Locale.EN
        assertEquals("Pay", payButton(openPaymentScreen()).text)
    }
}
