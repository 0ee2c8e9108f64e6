/*
 * Builds the contact list's strings: the full name, the trimmed e-mail and the message for a
 * validation error. For example, first name "Anna" and a blank last name give "Anna", and two
 * nulls give null. The name and e-mail helpers do not read their context.
 */
package com.yandex.pay.presentation.views.contact

import android.content.Context
import com.yandex.pay.base.R
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.models.domain.contact.ContactField
import com.yandex.pay.models.domain.contact.FailedReason
import com.yandex.pay.models.domain.contact.ValidationStatus

/** "First Last", or null when the contact has neither. */
@Suppress("UNUSED_PARAMETER")
internal fun getFullName(billingContact: BillingContact, context: Context): String? =
    listOfNotNull(billingContact.contact.firstName, billingContact.contact.lastName)
        .filter { it.isNotBlank() }
        .joinToString(" ")
        .ifEmpty { null }

/**
 * Trims the e-mail; a null e-mail stays null, and an all-blank one becomes an empty string.
 */
@Suppress("UNUSED_PARAMETER")
internal fun getEmailInUIFormat(billingContact: BillingContact, context: Context): String? =
    billingContact.contact.email?.trim()

/** The message of the one failed field, or a general one when several fields fail. */
internal fun getErrorTitle(error: ValidationStatus.Error, context: Context): String {
    // singleOrNull gives null for an empty list as well as for several entries, so both get the
    // general message.
    val failed = error.failedValidations.singleOrNull()
        ?: return context.getString(R.string.ypay_billing_contact_more_one_field_in_error)
    // Any reason other than EMPTY selects the format message.
    val isEmpty = failed.reason == FailedReason.EMPTY
    // The when has no else branch, so a new ContactField value must get its messages here before
    // the code compiles.
    return context.getString(
        when (failed.field) {
            ContactField.PHONE -> if (isEmpty) R.string.ypay_edit_billing_contact_empty_phone_error else R.string.ypay_edit_billing_contact_validation_phone_error
            ContactField.EMAIL -> if (isEmpty) R.string.ypay_edit_billing_contact_empty_email_error else R.string.ypay_edit_billing_contact_validation_email_error
        }
    )
}
