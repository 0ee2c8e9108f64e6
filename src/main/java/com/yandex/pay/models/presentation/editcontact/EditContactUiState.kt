/*
 * Passes a contact into the edit form as a parcelable argument and holds the form's state. Text
 * fields are kept as non-null strings. validated() reruns the domain contact checks to set each
 * field's status and whether saving is allowed. of() builds and validates a state from a contact,
 * and with no contact gives a blank form that is not validated.
 */
package com.yandex.pay.models.presentation.editcontact

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.domain.contact.ContactField
import com.yandex.pay.models.domain.contact.FieldValidationStatus
import com.yandex.pay.models.domain.contact.of
import com.yandex.pay.models.domain.contact.validate
import kotlinx.parcelize.Parcelize

/** The contact a form edits, as the form's argument. */
@Parcelize
internal class ContactArgument(
    val id: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phone: String?,
) : Parcelable {
    /**
     * Copies all five fields one to one, so a contact survives the trip through the argument
     * unchanged.
     */
    fun toContact() = Contact(id, firstName, lastName, email, phone)

    companion object {
        fun fromContact(contact: Contact) = with(contact) { ContactArgument(id, firstName, lastName, email, phone) }
    }
}

/** The form: a contact with an id is edited, one without is created. */
internal data class EditContactUiState(
    val id: String? = null,
    val name: String = "",
    val surname: String = "",
    val phone: String = "",
    val email: String = "",
    val phoneValidation: FieldValidationStatus = FieldValidationStatus.Success,
    val emailValidation: FieldValidationStatus = FieldValidationStatus.Success,
    val savingState: SavingState = SavingState.Available,
) {
    enum class SavingState { Available, InProgress, Success, Unavailable }

    /**
     * Edit mode depends only on the id, whatever the other fields hold.
     */
    val isEditMode: Boolean get() = id != null

    /**
     * Empty fields stay "" rather than null. validate treats "" as EMPTY, just as it treats null.
     */
    fun toContact() = Contact(id, name, surname, email, phone)

    /** Both fields checked; saving is unavailable while one fails. */
    fun validated(): EditContactUiState = toContact().validate().let {
        copy(
            phoneValidation = it.of(ContactField.PHONE),
            emailValidation = it.of(ContactField.EMAIL),
            savingState = if (it.isError) SavingState.Unavailable else SavingState.Available,
        )
    }

    companion object {
        fun of(contact: Contact?): EditContactUiState = contact?.run {
            // A stored contact is validated at once, so its errors show when the form opens. Note
            // the constructor order: phone comes before email.
            EditContactUiState(id, firstName.orEmpty(), lastName.orEmpty(), phone.orEmpty(), email.orEmpty()).validated()
        } ?: EditContactUiState()
    }
}

/**
 * Error carries the message resource, how long it shows and its icon.
 */
internal sealed class EditContactSideEffect {
    data class Error(@StringRes val errorMessage: Int, val duration: Int, @DrawableRes val icon: Int) : EditContactSideEffect()
    object RemoveDialog : EditContactSideEffect()
}
