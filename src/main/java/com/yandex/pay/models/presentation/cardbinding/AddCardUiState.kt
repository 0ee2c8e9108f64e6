/*
 * Models the add-card screen. One immutable state holds the current step, button mode and typed
 * fields, and one-off side effects carry animations, focus moves and the error message. Every
 * field starts invalid with its own error text but is flagged not to show it, so an untouched form
 * is already invalid without showing a message.
 */
package com.yandex.pay.models.presentation.cardbinding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.yandex.pay.base.R

/**
 * The state defaults to the number step, the INITIAL button and empty fields. isFirstCard defaults
 * to false.
 */
internal data class AddCardUiState(
    val step: AddCardStep = AddCardStep.CardNumber,
    val userDetails: UserDetails = UserDetails(isFirstCard = false),
    val buttonState: MainButtonState = MainButtonState.INITIAL,
    val details: CardInputDetails = CardInputDetails(),
)

/** Number first; then expiry and CVV beside the masked number; then the backend's check. */
internal sealed class AddCardStep {
    object CardNumber : AddCardStep()
    object CardDetails : AddCardStep()
    /**
     * The binding step carries an interaction state; LOCK_USER_ACTIONS is its only value.
     */
    data class CardBinding(val state: InteractiveState) : AddCardStep()
}

internal enum class InteractiveState { LOCK_USER_ACTIONS }

internal data class UserDetails(val isFirstCard: Boolean)

internal data class CardInputDetails(
    val cardNumberField: CardNumberField = CardNumberField(),
    val expiryDateField: InputField = InputField("", false, ValidationStatus.Error(R.string.ypay_addcard_expiration_date_error)),
    val cvvField: InputField = InputField("", false, ValidationStatus.Error(R.string.ypay_addcard_cvv_error)),
    @DrawableRes val networkImageRes: Int? = null,
)

/**
 * An empty number starts as too short. MASKED is the form the number takes beside the expiry and
 * CVV fields.
 */
internal data class CardNumberField(
    val cardNumber: String = "",
    val state: TextState = TextState.REGULAR,
    val showValidationStatus: Boolean = false,
    val validationStatus: ValidationStatus = ValidationStatus.Error(R.string.ypay_addcard_card_number_too_short),
) {
    enum class TextState { REGULAR, MASKED }
}

/**
 * needShowValidationStatus lets a field hold an error without showing it until it is set.
 */
internal data class InputField(val value: String, val needShowValidationStatus: Boolean, val validationStatus: ValidationStatus)

/**
 * This ValidationStatus is separate from the contact one in models.domain.contact: its Error holds
 * a string resource instead of field failures.
 */
internal sealed class ValidationStatus {
    object Success : ValidationStatus()
    data class Error(@StringRes val errorMsgRes: Int) : ValidationStatus()
}

internal enum class MainButtonState { INITIAL, FOLLOW_TO_CARD_DETAILS, ADD_CARD_DISABLED, ADD_CARD_ENABLED, CARD_CHECK }

internal enum class CardDetailsFocus { EXPIRATION_DATE, CVV }

internal sealed class AddCardSideEffect {
    /**
     * The focus says which details field the animation ends on.
     */
    data class AnimateCardDetails(val cardDetailsFocus: CardDetailsFocus) : AddCardSideEffect()
    object AnimateCardNumber : AddCardSideEffect()
    object GainFocusExpirationDate : AddCardSideEffect()
    object GainFocusCvv : AddCardSideEffect()
    object ShowAddCardError : AddCardSideEffect()
}
