/*
 * Drives the billing contact screens starting from the payment screen, on top of SheetTest's
 * shared setup. Before each test, a contact is made required and alice gets one VISA card. Most
 * tests open the contact list from the payment screen's contact row, then work the list, the
 * add/edit form and the remove dialog. They act by clicking views found by visible text or id, and
 * they idle the main looper until the expected texts show. The last test checks EditContactUiState
 * validation directly, with no views at all.
 */
package com.yandex.pay

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.domain.contact.ContactField
import com.yandex.pay.models.domain.contact.FailedReason
import com.yandex.pay.models.domain.contact.FailedValidation
import com.yandex.pay.models.domain.contact.FieldValidationStatus
import com.yandex.pay.models.presentation.editcontact.EditContactUiState
import com.yandex.pay.models.presentation.editcontact.EditContactUiState.SavingState
import com.yandex.pay.presentation.billingcontacts.removedialog.RemoveDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The billing contact screens as the payment screen opens them: list, form, remove dialog. */
@RunWith(RobolectricTestRunner::class)
class BillingContactsTest : SheetTest() {
    /**
     * Set by openList; the helpers below read it, so openList has to run before any of them.
     */
    private lateinit var sheet: FragmentActivity

    @Before
    fun requireContact() {
        // A required contact gives the payment screen a contact row, which openList clicks to
        // reach the list.
        backend.billingContactRequired = true
        backend.addCard("alice", "VISA", "1234")
    }

    /** The payment screen, then the contact list opened from its contact row ([row]). */
    private fun openList(row: String) {
        // The cast holds for the sheet's activity; removeIconAsksThenRemoves needs its
        // supportFragmentManager.
        sheet = openPaymentScreen() as FragmentActivity
        // [row] is the contact row's current text: the selected contact's name, or a prompt
        // starting with Fill when there is none. The list does not show that prompt, so the wait
        // accepts its absence.
        click(row)
        // the list, with the contacts once they are loaded (the row shows the selected one)
        idleUntil { texts().let { "ExampleStudio" !in it && "Add contact" in it && (row in it || row.startsWith("Fill")) } }
    }

    private fun texts() = texts(sheet)

    /** The list row (a child of a RecyclerView) that shows [text]. */
    private fun row(text: String): View {
        // findViewsWithText matches case-insensitively by containment, so one label can match
        // several views; single { isShown } needs exactly one visible match and throws otherwise.
        val found = ArrayList<View>().also { sheet.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
        var view = found.single { it.isShown }
        // Climbs from the label up to the RecyclerView's direct child, so clicks and icon lookups
        // reach the whole row. If the label has no RecyclerView ancestor, the cast fails at the
        // window root.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    private fun click(row: String) = row(row).performClick()

    private fun clickId(id: Int) = sheet.findViewById<View>(id).performClick()

    /**
     * The TextInputLayout wrapper: its error property holds the message the form shows for that
     * field.
     */
    private fun field(id: Int) = sheet.findViewById<TextInputLayout>(id)

    /**
     * setText replaces the whole value, so an empty string clears the field.
     */
    private fun type(id: Int, text: String) = field(id).editText!!.setText(text)

    private fun payButton() = sheet.findViewById<TextView>(R.id.ypay_button)

    @Test
    fun listShowsContactsAndTappingOneSelectsItForPayment() {
        // The first contact added, Bob, is the one the payment screen shows as selected, so the
        // list is opened from "Bob Ray". His e-mail has no domain.
        backend.addContact("alice", "Bob", "Ray", "bob@", "+7 900 000-00-02")
        backend.addContact("alice", "Ann", "Lee", "ann@mail.example", "+7 900 000-00-01")
        openList("Bob Ray")
        // Rows keep the order in which contacts were added. Each row shows the name, then the
        // e-mail or, for Bob, its error, and the Add contact row comes last.
        assertEquals(listOf("Bob Ray", "Invalid e-mail", "Ann Lee", "ann@mail.example", "Add contact"), texts())
        // Only the selected row shows its check. The others are INVISIBLE rather than GONE, so
        // they keep the icon's space.
        assertEquals(View.VISIBLE, row("Bob Ray").findViewById<View>(R.id.ypay_selected_image).visibility)
        assertEquals(View.INVISIBLE, row("Ann Lee").findViewById<View>(R.id.ypay_selected_image).visibility)

        click("Ann Lee")
        // Ann's e-mail shows on the list too; "Pay" shows only once the sheet is back on the
        // payment screen with Ann selected.
        idleUntil { "ann@mail.example" in texts() && "Pay" in texts() }
        assertTrue(texts().containsAll(listOf("Visa •• 1234", "Ann Lee")))
        // With a card and a valid contact chosen, paying is enabled.
        assertTrue(payButton().isEnabled)
    }

    @Test
    fun addRowCreatesContact() {
        // With no contacts, the contact row shows its prompt, and the list holds only the Add
        // contact row.
        openList("Fill in the contact details")
        click("Add contact")
        idleUntil { "New contact" in texts() }
        // A new contact has nothing to remove, so the form hides the remove icon; the edit form
        // shows it.
        assertFalse(sheet.findViewById<View>(R.id.ypay_remove_icon).isShown)
        type(R.id.name, "Cat")
        type(R.id.surname, "Doe")
        type(R.id.phone, "+7 900 000-00-03")
        type(R.id.email, "cat@mail.example")
        // The form's main button saves the contact and returns to the list.
        clickId(R.id.ypay_main_button)
        idleUntil { "Cat Doe" in texts() }
        assertEquals(listOf("Cat Doe", "cat@mail.example", "Add contact"), texts())
    }

    @Test
    fun editIconEditsContactAndRefusesInvalidFields() {
        backend.addContact("alice", "Ann", "Lee", "ann@mail.example", "+7 900 000-00-01")
        openList("Ann Lee")
        row("Ann Lee").findViewById<View>(R.id.ypay_edit_icon).performClick()
        idleUntil { "Edit contact" in texts() }
        assertTrue(sheet.findViewById<View>(R.id.ypay_remove_icon).isShown)
        assertEquals("ann@mail.example", field(R.id.email).editText!!.text.toString())

        // An empty phone and an e-mail with no domain are both refused on save, each with its own
        // error.
        type(R.id.phone, "")
        type(R.id.email, "ann@")
        clickId(R.id.ypay_main_button)
        idleUntil { field(R.id.phone).error == "Enter a phone number" }
        assertEquals("Invalid e-mail", field(R.id.email).error)
        assertFalse(sheet.findViewById<View>(R.id.ypay_main_button).isEnabled)
        // While errors show, the main button is disabled, so this click must not save.
        clickId(R.id.ypay_main_button)
        type(R.id.phone, "+7 900 000-00-09")
        type(R.id.email, "ann@new.example")
        // The errors clear as the fields are corrected. The test waits on the e-mail error, then
        // checks the phone error.
        idleUntil { field(R.id.email).error == null }
        assertEquals(null, field(R.id.phone).error)
        clickId(R.id.ypay_main_button)
        idleUntil { "Add contact" in texts() }
        // The edit replaced Ann's e-mail rather than adding a second contact.
        assertEquals(listOf("Ann Lee", "ann@new.example", "Add contact"), texts())
    }

    @Test
    fun removeIconAsksThenRemoves() {
        backend.addContact("alice", "Ann", "Lee", "ann@mail.example", "+7 900 000-00-01")
        openList("Ann Lee")
        row("Ann Lee").findViewById<View>(R.id.ypay_edit_icon).performClick()
        idleUntil { "Edit contact" in texts() }
        // The edit form fragment; the remove dialog opens in its child fragment manager, not in
        // the activity's.
        val form = sheet.supportFragmentManager.findFragmentById(R.id.ypay_container)!!
        // Each call taps remove and waits for a new dialog, so it works again after the first
        // dialog has been cancelled.
        fun dialog(): RemoveDialogFragment {
            clickId(R.id.ypay_remove_icon)
            idleUntil { form.childFragmentManager.fragments.isNotEmpty() }
            return form.childFragmentManager.fragments.single() as RemoveDialogFragment
        }
        dialog().requireView().findViewById<View>(R.id.ypay_cancel_button).performClick()
        // Cancel dismisses the dialog and leaves the edit form open.
        idleUntil { form.childFragmentManager.fragments.isEmpty() }
        assertTrue("Edit contact" in texts())

        dialog().requireView().findViewById<View>(R.id.ypay_accept_button).performClick()
        idleUntil { "Add contact" in texts() }
        // Accepting removes Ann and returns to the list, which now holds only the Add contact row.
        assertEquals(listOf("Add contact"), texts())
    }

    @Test
    fun hidingSheetWhileFormIsOpenGoesThroughForm() {
        openList("Fill in the contact details")
        click("Add contact")
        idleUntil { "New contact" in texts() }
        // Hiding the bottom sheet while the form is open must still finish the activity, after the
        // form logs its close event under the YPayMetrica tag.
        BottomSheetBehavior.from(sheet.findViewById<View>(R.id.yandexpay_window_with_handle)).state = BottomSheetBehavior.STATE_HIDDEN
        idleUntil { sheet.isFinishing }
        assertTrue(ShadowLog.getLogsForTag("YPayMetrica").any { it.msg == "BillingContactFormClosed" })
    }

    @Test
    fun formChecksPhoneAndEmail() {
        // Built from null, the form is for a new contact. Before validated() runs, even an empty
        // form reports saving as available and the phone as valid.
        val empty = EditContactUiState.of(null)
        assertEquals(SavingState.Available, empty.savingState)
        assertEquals(FieldValidationStatus.Success, empty.phoneValidation)
        // A two-digit phone is INVALID. An e-mail of only a space counts as EMPTY rather than
        // INVALID.
        val refused = empty.copy(phone = "12", email = " ").validated()
        assertEquals(SavingState.Unavailable, refused.savingState)
        assertEquals(FieldValidationStatus.Error(FailedValidation(ContactField.PHONE, FailedReason.INVALID)), refused.phoneValidation)
        assertEquals(FieldValidationStatus.Error(FailedValidation(ContactField.EMAIL, FailedReason.EMPTY)), refused.emailValidation)
        // An existing contact with null fields opens in edit mode with saving already unavailable,
        // even though its e-mail passes.
        val invalid = EditContactUiState.of(Contact("c1", "Ann", null, "ann@mail.example", null))
        assertTrue(invalid.isEditMode)
        assertEquals(SavingState.Unavailable, invalid.savingState)
        assertEquals(FieldValidationStatus.Success, invalid.emailValidation)
    }
}
