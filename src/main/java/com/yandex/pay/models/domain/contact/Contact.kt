/*
 * Holds contact data and checks it. validate runs both field checks and gathers every failure into
 * one ValidationStatus, and of() narrows that status to one field for a form. A blank field counts
 * as EMPTY; a filled one that does not fit its pattern counts as INVALID.
 */
package com.yandex.pay.models.domain.contact

data class Contact(
    val id: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
)

data class BillingContact(val contact: Contact, val validationStatus: ValidationStatus, val isSelected: Boolean)

enum class ContactField { PHONE, EMAIL }

enum class FailedReason { EMPTY, INVALID }

data class FailedValidation(val field: ContactField, val reason: FailedReason)

sealed interface ValidationStatus {
    val isError: Boolean get() = this is Error

    object Valid : ValidationStatus
    data class Error(val failedValidations: List<FailedValidation>) : ValidationStatus
}

private val EMAIL_PATTERN = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
/**
 * Allows an optional plus, then at least seven characters that begin and end with a digit, with
 * digits, spaces, brackets and hyphens between. "+7 (900) 123-45-67" fits; "12345" is too short.
 */
private val PHONE_PATTERN = Regex("\\+?[0-9][0-9 ()-]{5,}[0-9]")

/** A billing contact needs a phone and an e-mail, each well formed. */
fun Contact.validate(): ValidationStatus {
    // Phone is checked before e-mail, so failures appear in that order. listOfNotNull drops the
    // fields that passed.
    val failed = listOfNotNull(check(ContactField.PHONE, phone, PHONE_PATTERN), check(ContactField.EMAIL, email, EMAIL_PATTERN))
    return if (failed.isEmpty()) ValidationStatus.Valid else ValidationStatus.Error(failed)
}

private fun check(field: ContactField, value: String?, pattern: Regex): FailedValidation? = when {
    value.isNullOrBlank() -> FailedValidation(field, FailedReason.EMPTY)
    // Surrounding spaces are trimmed first, because matches needs the whole string to fit the
    // pattern.
    !pattern.matches(value.trim()) -> FailedValidation(field, FailedReason.INVALID)
    else -> null
}

/** The status of one field of a contact form. */
sealed interface FieldValidationStatus {
    object Success : FieldValidationStatus
    data class Error(val failedValidation: FailedValidation) : FieldValidationStatus
}

/**
 * Only the first failure for the field is used. A Valid status, or an Error without that field,
 * gives Success.
 */
fun ValidationStatus.of(field: ContactField): FieldValidationStatus =
    (this as? ValidationStatus.Error)?.failedValidations?.firstOrNull { it.field == field }
        ?.let { FieldValidationStatus.Error(it) } ?: FieldValidationStatus.Success
