/*
 * Drives the add-card and card-choice screens from the payment screen through SheetTest. The
 * helpers type into fields one key at a time, so the input formatters react as they would to a
 * user. They idle the main looper after each step and read the window's visible texts. The tests
 * cover the card number step, the expiry and CVN step, saving, a refused save, and switching the
 * selected card in the card list.
 */
package com.yandex.pay

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Adding a card and choosing one, from the payment screen the game opens. */
@RunWith(RobolectricTestRunner::class)
class CardsTest : SheetTest() {
    /**
     * Set when a test opens the payment screen; the helpers read it.
     */
    private lateinit var sheet: Activity

    private fun shows(text: String) = text in texts(sheet)

    private fun <T : View> view(id: Int): T = sheet.findViewById(id)

    /** Clears the field, then types [text] key by key. */
    private fun type(id: Int, text: String): String = view<EditText>(id).run {
        setText("")
        // Appending one character at a time lets the field's text watchers react to each
        // keystroke. The value returned is the field's text after they have formatted it.
        text.forEach { append(it.toString()) }
        idle()
        this.text.toString()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val button get() = view<TextView>(R.id.ypay_button)

    private fun clickRow(text: String) {
        // Clicks the item at adapter position 1, but only when its texts include [text]. Otherwise
        // takeIf gives null and the !! fails the test.
        view<RecyclerView>(R.id.ypay_recycler).findViewHolderForAdapterPosition(1)!!.itemView.takeIf { text in texts(it) }!!.performClick()
    }

    /** The expiry [months] from now, as typed: MMYY. */
    private fun month(months: Int) = Calendar.getInstance().apply { add(Calendar.MONTH, months) }
        .run { "%02d%02d".format(get(Calendar.MONTH) + 1, get(Calendar.YEAR) % 100) }

    /**
     * Reaches the expiry and CVN step with a card number the sheet accepts, the current month as
     * expiry and a CVN, ready for the save click.
     */
    private fun openAddCardWithValidCard() {
        sheet = openPaymentScreen()
        clickRow("Add card")
        idleUntil { sheet.findViewById<View>(R.id.ypay_pan_input_text) != null }
        type(R.id.ypay_pan_input_text, "4242424242424242")
        button.performClick()
        idle()
        // month(0) types the current month as MMYY; Calendar months count from 0, so the helper
        // adds 1 and keeps the year's last two digits.
        type(R.id.ypay_expiration_date_input_text, month(0))
        type(R.id.ypay_cvn_input_text, "123")
    }

    @Test
    fun addsCard() {
        sheet = openPaymentScreen()
        clickRow("Add card")
        idleUntil { sheet.findViewById<View>(R.id.ypay_pan_input_text) != null }
        val error = view<TextView>(R.id.ypay_card_input_error_label)
        val pan = R.id.ypay_pan_input_text
        // The letter is dropped and only the digits stay.
        assertEquals("4242", type(pan, "4242a"))
        // Digits are grouped in fours as they are typed. At 15 digits, neither an error nor an
        // enabled button shows yet.
        assertEquals("4242 4242 4242 424", type(pan, "424242424242424"))
        assertFalse(error.isShown || button.isEnabled)
        // Changing only the last digit makes the sheet reject the number as invalid.
        type(pan, "4242424242424241")
        assertTrue(shows("Invalid card number") && !button.isEnabled)
        // Deleting the last digit leaves 15 digits. Now the number is reported as too short,
        // unlike the first 15-digit entry, which showed no error.
        view<EditText>(pan).text.run { delete(length - 1, length) }
        // The delete goes around type(), so the looper is idled here by hand.
        idle()
        assertTrue(shows("Card number is too short") && !button.isEnabled)
        type(pan, "4242424242424242")
        assertTrue(!error.isShown && button.isEnabled && button.text == "Continue")

        button.performClick()
        idle()
        // Continue collapses the number to its last four digits and shows the CVN field.
        assertTrue(shows("•• 4242") && !view<View>(pan).isShown && view<View>(R.id.ypay_cvn_input_text).isShown)
        val expiry = R.id.ypay_expiration_date_input_text
        // A lone 5 is padded to "05" and gets its slash; after "12", the slash is added at once.
        assertEquals("05/", type(expiry, "5"))
        assertEquals("12/", type(expiry, "12"))
        // text.delete(1, 3) removes "2/", which leaves "1" with no slash added back.
        assertEquals("1", view<EditText>(expiry).run { text.delete(1, 3); text.toString() })
        // Month 13 is still formatted as typed but is flagged as an invalid expiry.
        assertEquals("13/30", type(expiry, "1330"))
        assertTrue(shows("Invalid expiry date"))
        assertEquals("Save card", button.text)
        // A month already past is invalid; the current month, typed next, is accepted.
        type(expiry, month(-1))
        assertTrue(shows("Invalid expiry date"))
        type(expiry, month(0))
        // A valid expiry with the CVN still empty shows no error, but saving stays disabled until
        // the CVN is typed.
        assertFalse(error.isShown || button.isEnabled)
        type(R.id.ypay_cvn_input_text, "123")
        assertTrue(button.isEnabled)

        button.performClick()
        // While the card is being checked, the button shows progress and the CVN field is locked.
        assertEquals("Checking the card…", button.text)
        assertFalse(view<View>(R.id.ypay_cvn_input_text).isEnabled)
        // On success, the sheet returns to the payment screen with the new card shown and the
        // button back to Pay.
        idleUntil { shows("Visa •• 4242") }
        assertEquals("Pay", button.text)
    }

    @Test
    fun refusedBindingShowsErrorAndBackLeavesWithoutCard() {
        // The backend refuses the save. The sheet shows an error and keeps the form usable for
        // another try.
        backend.refuseBindings = true
        openAddCardWithValidCard()
        button.performClick()
        idleUntil { shows("Could not add the card") }
        assertTrue(button.isEnabled && view<View>(R.id.ypay_cvn_input_text).isEnabled)
        // Back leaves the form for the payment screen. It still shows Add card, because no card
        // was saved.
        view<View>(R.id.ypay_back_button).performClick()
        idleUntil { shows("ExampleStudio") }
        assertTrue(shows("Add card"))
    }

    @Test
    fun choosesCard() {
        backend.addCard("alice", "VISA", "1234")
        backend.addCard("alice", "MASTERCARD", "5678")
        sheet = openPaymentScreen()
        // The card list's current children. When the list is not on screen, findViewById gives
        // null and this gives an empty list.
        fun rows() = sheet.findViewById<RecyclerView>(R.id.ypay_cards_list)?.run { (0 until childCount).map(::getChildAt) }.orEmpty()
        fun openList() {
            clickRow("Visa •• 1234")
            // Three rows: Add card and the two cards.
            idleUntil { rows().size == 3 }
        }
        openList()
        // Each card row shows the masked number and the network's card name; the first card added
        // is the one selected.
        assertEquals(listOf("Add card", "Visa •• 1234", "Visa card", "Mastercard •• 5678", "Mastercard card"), rows().flatMap(::texts))
        assertEquals(listOf(false, true, false), rows().map { it.isSelected })

        // Add card opens the number field, and back returns to the card list, not to the payment
        // screen.
        rows()[0].performClick()
        idleUntil { sheet.findViewById<View>(R.id.ypay_pan_input_text)?.isShown == true }
        view<View>(R.id.ypay_back_button).performClick()
        idleUntil { rows().size == 3 }
        // Selecting Mastercard only marks it. Backing out does not apply the choice, so the
        // payment screen keeps Visa.
        rows()[2].performClick()
        idleUntil { rows().map { it.isSelected } == listOf(false, false, true) }
        view<View>(R.id.ypay_back_button).performClick()
        idleUntil { shows("ExampleStudio") }
        assertTrue(shows("Visa •• 1234"))

        openList()
        rows()[2].performClick()
        idleUntil { rows()[2].isSelected }
        // The main button confirms the marked card and returns to the payment screen, which now
        // shows Mastercard.
        button.performClick()
        idleUntil { shows("Mastercard •• 5678") && shows("ExampleStudio") }
    }
}
