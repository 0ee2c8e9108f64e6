/*
 * Validates the card while it is typed and moves through the CardNumber, CardDetails and
 * CardBinding steps. Each input handler derives a ValidationStatus and whether to show it, then
 * stores the field through with, which also recomputes the main button from the step and the
 * statuses. Focus changes and animations reach the view as side effects. onAddCard sends number,
 * month, year and CVV to BindCardUseCase and either selects the returned card or goes back to the
 * details step.
 */
package com.yandex.pay.presentation.addcard

import android.text.Editable
import androidx.annotation.StringRes
import com.yandex.pay.base.R
import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.mvi.components.intent
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.base.architecture.mvi.components.sideEffect
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.data.cards.CardSelection
import com.yandex.pay.domain.cards.BindCardUseCase
import com.yandex.pay.domain.cards.GetCurrentCardsSizeUseCase
import com.yandex.pay.models.network.request.NewCardBindingRequestDto
import com.yandex.pay.models.presentation.cardbinding.AddCardSideEffect
import com.yandex.pay.models.presentation.cardbinding.AddCardStep
import com.yandex.pay.models.presentation.cardbinding.AddCardUiState
import com.yandex.pay.models.presentation.cardbinding.CardDetailsFocus
import com.yandex.pay.models.presentation.cardbinding.CardInputDetails
import com.yandex.pay.models.presentation.cardbinding.CardNumberField.TextState
import com.yandex.pay.models.presentation.cardbinding.InputField
import com.yandex.pay.models.presentation.cardbinding.InteractiveState
import com.yandex.pay.models.presentation.cardbinding.MainButtonState
import com.yandex.pay.models.presentation.cardbinding.UserDetails
import com.yandex.pay.models.presentation.cardbinding.ValidationStatus
import com.yandex.pay.navigation.YPayScreen
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.Calendar

/**
 * Adding a card: the number (16 to 19 digits passing the Luhn check), then expiry (MM/YY, not past) and CVV (3 digits);
 * the backend binds the card, which becomes the sheet's card.
 */
internal class AddCardViewModel @AssistedInject constructor(
    storeConfig: YPayStoreConfig,
    router: Router,
    getCardsSizeUseCase: GetCurrentCardsSizeUseCase,
    private val bindCardUseCase: BindCardUseCase,
    private val cardSelection: CardSelection,
) : BaseViewModel<AddCardUiState, AddCardSideEffect>(AddCardUiState(), storeConfig, router) {

    init {
        intent {
            // userDetails only records whether the user had no cards before this one.
            val isFirstCard = getCardsSizeUseCase.execute(Unit) == 0
            reducer { state.copy(userDetails = UserDetails(isFirstCard)) }
        }
    }

    /** Digits in groups of four; null (rejected) for anything but digits and spaces, or more than 19 digits. */
    fun formatCardNumberContent(content: String): String? {
        val digits = content.replace(" ", "")
        // For example, "4111 11" gives "4111 11" and "4111111" gives "4111 111", while a 20th
        // digit or a letter gives null.
        if (digits.length > MAX_NUMBER_LENGTH || digits.any { it !in '0'..'9' }) return null
        return digits.chunked(4).joinToString(" ")
    }

    fun onCardNumberChanged(cardNumber: String) {
        intent {
            val digits = cardNumber.replace(" ", "")
            val field = state.details.cardNumberField
            // Under 16 digits the number is too short whatever the checksum says; from 16 to 19
            // digits only the Luhn check decides.
            val status = if (digits.length < MIN_NUMBER_LENGTH) {
                ValidationStatus.Error(R.string.ypay_addcard_card_number_too_short)
            } else {
                status(digits.passesLuhn(), R.string.ypay_addcard_card_number_invalid)
            }
            // For example, a 15-digit number shows nothing unless its error was already showing.
            val show = shows(digits.length >= MIN_NUMBER_LENGTH, field.showValidationStatus, digits)
            val numberField = field.copy(cardNumber = cardNumber, showValidationStatus = show, validationStatus = status)
            reducer { state.with(state.details.copy(cardNumberField = numberField, networkImageRes = networkImage(digits))) }
        }
    }

    fun onFollowToCardDetails() {
        intent {
            // The step changes first, so the focus choice reads the updated state. On a return
            // from editing the number, an already valid expiry sends focus straight to the CVV.
            reducer { state.withNumber(TextState.MASKED, AddCardStep.CardDetails) }
            val expiryValid = state.details.expiryDateField.validationStatus.isValid
            sideEffect(AddCardSideEffect.AnimateCardDetails(if (expiryValid) CardDetailsFocus.CVV else CardDetailsFocus.EXPIRATION_DATE))
        }
    }

    /** A tap on the masked number goes back to editing it. */
    fun onCardNumberFocus() {
        intent {
            // During binding, or while the number is already being edited, the tap does nothing.
            if (state.step != AddCardStep.CardDetails) return@intent
            reducer { state.withNumber(TextState.REGULAR, AddCardStep.CardNumber) }
            sideEffect(AddCardSideEffect.AnimateCardNumber)
        }
    }

    /** Formats MM/YY as typed: a first digit above 1 is a month (0X), the slash follows the month. */
    fun formatExpireDate(editable: Editable, isAddition: Boolean) {
        // For example, typing "3" gives "03/" at once, while "1" waits for a second digit, so "12"
        // becomes "12/". Pasting "0325" gives "03/25", and on deletion the slash is not added
        // back, so "03/" can shrink to "03".
        val digits = editable.filter { it in '0'..'9' }.take(4).toString()
            .let { if (isAddition && it.length == 1 && it > "1") "0$it" else it }
        val formatted = if (digits.length > 2 || isAddition && digits.length == 2) digits.take(2) + "/" + digits.drop(2) else digits
        // The text is rewritten only when it differs, so a rewrite that calls this again finds
        // equal text and stops.
        if (formatted != editable.toString()) editable.replace(0, editable.length, formatted)
    }

    /** A complete date is checked; a valid one moves on to the CVV. */
    fun onExpirationDateChanged(date: String) {
        intent {
            val status = expiryStatus(date)
            val show = shows(date.length == EXPIRY_LENGTH, state.details.expiryDateField.needShowValidationStatus, date)
            reducer { state.with(state.details.copy(expiryDateField = InputField(date, show, status))) }
            // Every valid date, not just the first, asks for CVV focus.
            if (status.isValid) sideEffect(AddCardSideEffect.GainFocusCvv)
        }
    }

    /** Clearing the CVV goes back to the expiry. */
    fun onCvvChanged(cvv: String) {
        intent {
            val field = state.details.cvvField
            val show = shows(cvv.length == CVV_LENGTH, field.needShowValidationStatus, cvv)
            // Only the length is checked, so any three characters count as a valid CVV here.
            reducer { state.with(state.details.copy(cvvField = InputField(cvv, show, status(cvv.length == CVV_LENGTH, R.string.ypay_addcard_cvv_error)))) }
            // Fires only on the change that empties a non-empty field, not on every empty value.
            if (cvv.isEmpty() && field.value.isNotEmpty()) sideEffect(AddCardSideEffect.GainFocusExpirationDate)
        }
    }

    /** Leaving one detail field for the other shows the other's errors. */
    fun onExpirationDateFocus() {
        intent { reducer { state.with(state.details.run { copy(cvvField = cvvField.touched()) }) } }
    }

    fun onCvvFocus() {
        intent { reducer { state.with(state.details.run { copy(expiryDateField = expiryDateField.touched()) }) } }
    }

    private fun InputField.touched() = copy(needShowValidationStatus = value.isNotEmpty())

    private fun AddCardUiState.withNumber(textState: TextState, step: AddCardStep) =
        with(details.copy(cardNumberField = details.cardNumberField.copy(state = textState)), step)

    fun onAddCard() {
        intent {
            val details = state.details
            // The details are captured before binding, so the failure branch restores exactly what
            // was sent.
            reducer { state.with(details, AddCardStep.CardBinding(InteractiveState.LOCK_USER_ACTIONS)) }
            // Month and year go out as the typed two-digit strings, and the spaces are stripped
            // from the number.
            val (month, year) = details.expiryDateField.value.split('/')
            val request = NewCardBindingRequestDto(details.cardNumberField.cardNumber.replace(" ", ""), month, year, details.cvvField.value)
            bindCardUseCase.execute(request).onSuccess {
                // The use case's success value is the card id; storing it in cardSelection makes
                // the new card the selected one.
                cardSelection.cardId.value = it
                router.navigateTo(YPayScreen.Payment)
            }.onFailure {
                reducer { state.with(details, AddCardStep.CardDetails) }
                sideEffect(AddCardSideEffect.ShowAddCardError)
            }
        }
    }

    fun onBackPressed() = router.navigateTo(YPayScreen.Back)

    private fun AddCardUiState.with(details: CardInputDetails, step: AddCardStep = this.step) = copy(
        details = details,
        step = step,
        buttonState = when {
            // For example, on the number step a valid 16-digit number gives FOLLOW_TO_CARD_DETAILS
            // and a short one gives INITIAL. On the details step, both expiry and CVV must be
            // valid for ADD_CARD_ENABLED.
            step is AddCardStep.CardBinding -> MainButtonState.CARD_CHECK
            step == AddCardStep.CardNumber ->
                if (details.cardNumberField.validationStatus.isValid) MainButtonState.FOLLOW_TO_CARD_DETAILS else MainButtonState.INITIAL
            details.expiryDateField.validationStatus.isValid && details.cvvField.validationStatus.isValid -> MainButtonState.ADD_CARD_ENABLED
            else -> MainButtonState.ADD_CARD_DISABLED
        },
    )

    /** A field's errors show once it is complete, and then until it is cleared. */
    private fun shows(complete: Boolean, shown: Boolean, value: String) = complete || shown && value.isNotEmpty()

    private fun status(valid: Boolean, @StringRes error: Int) = if (valid) ValidationStatus.Success else ValidationStatus.Error(error)

    private val ValidationStatus.isValid get() = this == ValidationStatus.Success

    /**
     * Digits are read from the right, every second one is doubled, and 9 is subtracted from
     * results above 9. For example, "4242" reversed is "2424", giving 2+8+2+8 = 20, which passes.
     */
    private fun String.passesLuhn() = reversed().mapIndexed { i, c ->
        val d = (c - '0') * (i % 2 + 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0

    private fun networkImage(digits: String): Int? {
        // The first four digits are padded with zeros, so "51" reads as 5100 and already shows
        // Mastercard. The 2221..2720 range and Mir need four typed digits, since "22" also pads to
        // 2200.
        val prefix = digits.take(4).padEnd(4, '0').toInt()
        return when {
            digits.startsWith("4") -> R.drawable.ypay_ic_card_visa
            prefix in 5100..5599 || digits.length > 3 && prefix in 2221..2720 -> R.drawable.ypay_ic_card_mastercard
            digits.length > 3 && prefix in 2200..2204 -> R.drawable.ypay_ic_card_mir
            else -> null
        }
    }

    /** MM/YY, a real month, this month or later. */
    private fun expiryStatus(date: String): ValidationStatus {
        val month = date.take(2).toIntOrNull() ?: 0
        val year = date.drop(3).toIntOrNull() ?: -1
        val now = Calendar.getInstance()
        // Both sides count months, and Calendar.MONTH is zero-based, so month - 1 lines up with
        // it. A card expiring this month gives equal counts and passes, while one a month earlier
        // is one less and fails. A non-numeric month (0) or year (-1) always fails.
        val valid = date.length == EXPIRY_LENGTH && date[2] == '/' && month in 1..12 &&
            year * 12 + month - 1 >= now.get(Calendar.YEAR) % 100 * 12 + now.get(Calendar.MONTH)
        return status(valid, R.string.ypay_addcard_expiration_date_error)
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<AddCardViewModel>

    private companion object {
        const val MIN_NUMBER_LENGTH = 16
        const val MAX_NUMBER_LENGTH = 19
        const val EXPIRY_LENGTH = 5
        const val CVV_LENGTH = 3
    }
}
