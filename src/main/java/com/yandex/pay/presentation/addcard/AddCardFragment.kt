/*
 * Runs the screen for adding a payment card. It collects the card number, expiry date and CVV,
 * reports each edit and focus gain to the view model, and draws the states the view model
 * publishes. The base class calls render for each state and sideEffect for one-off events. Side
 * effects run the width animations between number entry and details entry and move focus. A
 * coroutine started in onCreate combines keyboard visibility with the UI state. In landscape it
 * swaps the root between two ConstraintSet layouts, and inLandscapeKeyboardMode makes each swap
 * happen once per transition.
 */
package com.yandex.pay.presentation.addcard

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.animation.doOnEnd
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.R
import com.yandex.pay.base.R as BaseR
import com.yandex.pay.base.architecture.boilerplates.injectedViewModel
import com.yandex.pay.base.architecture.boilerplates.viewBinding
import com.yandex.pay.base.architecture.mvi.BaseFragment
import com.yandex.pay.core.common.Keyboard
import com.yandex.pay.core.utils.hide
import com.yandex.pay.core.utils.isLandscape
import com.yandex.pay.core.utils.isPortrait
import com.yandex.pay.core.utils.runLayoutChangesAnimation
import com.yandex.pay.core.utils.setLocked
import com.yandex.pay.core.utils.setVisible
import com.yandex.pay.core.utils.show
import com.yandex.pay.core.utils.showErrorSnackbar
import com.yandex.pay.databinding.YpayFragmentAddcardBinding
import com.yandex.pay.models.presentation.cardbinding.AddCardSideEffect
import com.yandex.pay.models.presentation.cardbinding.AddCardStep
import com.yandex.pay.models.presentation.cardbinding.AddCardUiState
import com.yandex.pay.models.presentation.cardbinding.CardDetailsFocus
import com.yandex.pay.models.presentation.cardbinding.CardInputDetails
import com.yandex.pay.models.presentation.cardbinding.CardNumberField
import com.yandex.pay.models.presentation.cardbinding.InteractiveState
import com.yandex.pay.models.presentation.cardbinding.MainButtonState
import com.yandex.pay.models.presentation.cardbinding.UserDetails
import com.yandex.pay.models.presentation.cardbinding.ValidationStatus
import com.yandex.pay.presentation.addcard.views.KeyboardController
import com.yandex.pay.presentation.addcard.views.KeyboardState
import com.yandex.pay.presentation.views.buttons.MainButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class AddCardFragment : BaseFragment<AddCardUiState, AddCardSideEffect>(R.layout.ypay_fragment_addcard) {

    /**
     * True while the landscape-with-keyboard constraints are applied. Both apply methods check it,
     * so repeated keyboard or state emissions don't clone, animate and relayout the root again.
     */
    private var inLandscapeKeyboardMode: Boolean = false

    override val viewModel: AddCardViewModel by injectedViewModel()

    private val binding: YpayFragmentAddcardBinding by viewBinding(YpayFragmentAddcardBinding::bind)

    /**
     * Lazy, so the controller is created on first use inside the coroutine launched from onCreate,
     * not while the fragment is being constructed.
     */
    private val keyboardController by lazy { KeyboardController(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Launched on the fragment's own lifecycleScope, not the view's, so it is registered once
        // per fragment instance. repeatOnLifecycle cancels collection below STARTED and restarts
        // it each time the fragment is started again.
        initKeyboardListening()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    /**
     * lockFields runs first, so views are locked or unlocked before buttons and inputs are
     * refreshed for the same state. Only the CardBinding step skips editor actions and instead
     * handles its InteractiveState.
     */
    override fun render(state: AddCardUiState) {
        lockFields(state.step)

        renderUserDetails(state.userDetails)
        updateButton(state)

        when (val step = state.step) {
            is AddCardStep.CardNumber -> {
                updateCardNumberInput(state.details)
                updateEditorActions(state)

                // Runs on every render of this step. expandCardNumber animates from the field's
                // measured width to its parent's, so when the field is already full width the
                // animation changes nothing visible.
                switchToCardNumber()
            }

            is AddCardStep.CardDetails -> {
                updateCardNumberInput(state.details)
                updateEditorActions(state)
            }

            is AddCardStep.CardBinding -> {
                updateCardNumberInput(state.details)
                renderCardBinding(step.state)
            }
        }
    }

    /**
     * One-off events that must not be replayed when the state is re-rendered: animations, focus
     * moves and the error snackbar.
     */
    override fun sideEffect(sideEffect: AddCardSideEffect) {
        when (sideEffect) {
            is AddCardSideEffect.AnimateCardDetails -> switchToCardDetails(sideEffect.cardDetailsFocus)
            is AddCardSideEffect.AnimateCardNumber -> switchToCardNumber()
            is AddCardSideEffect.GainFocusExpirationDate -> gainFocusExpirationDate()
            is AddCardSideEffect.GainFocusCvv -> gainFocusCvv()
            is AddCardSideEffect.ShowAddCardError -> showErrorSnackbar(
                binding.root,
                getString(BaseR.string.ypay_addcard_add_card_generic_error),
                Snackbar.LENGTH_SHORT,
                BaseR.drawable.ypay_ic_error
            )
        }
    }

    /**
     * Данный метод собирает в UI принятие решений по поводу того, нужно ли заморозить
     * ввод в филды
     *
     * @param step Данные по шагу, на котором находится пользователь на текущий момент, на основе
     * этих данных делаются все выводы о необходимости заблокировать изменения экрана
     */
    private fun lockFields(step: AddCardStep) {
        // Only CardBinding with LOCK_USER_ACTIONS locks. Any other step gives false, so every
        // render of CardNumber or CardDetails unlocks all four views again.
        val isLocked = step is AddCardStep.CardBinding && step.state == InteractiveState.LOCK_USER_ACTIONS

        binding.ypayCardInputView.setLocked(isLocked)
        binding.ypayBackButton.setLocked(isLocked)
        binding.ypayCardInputStateTextView.setLocked(isLocked)
        binding.ypayCardInputFirstCardAnnouncement.setLocked(isLocked)
    }

    /**
     * Installs listeners once per view. Each focus listener reports only gaining focus; losing
     * focus is ignored. The back button is wired in also, outside the card input view's scope.
     */
    private fun initViews() = binding.ypayCardInputView.run {
        cardNumberInput.binding.ypayPanInputText.addTextChangedListener(CardNumberTextWatcher())
        // Listens on the masked field, which is the one shown while the number is collapsed.
        // Tapping it tells the view model the user wants to edit the number again.
        cardNumberInput.binding.ypayPanInputTextMasked.setOnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus -> viewModel.onCardNumberFocus()
            }
        }

        cardExpirationDateInput.apply {
            setInputFilters()
            binding.ypayExpirationDateInputText.addTextChangedListener(ExpirationDateTextWatcher())

            binding.ypayExpirationDateInputText.setOnFocusChangeListener { _, hasFocus ->
                when {
                    hasFocus -> viewModel.onExpirationDateFocus()
                }
            }
        }

        cardCvvInput.apply {
            updateLengthFilter()

            cardCvvInput.binding.ypayCvnInputText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun afterTextChanged(content: Editable?) {
                    // The CVV goes to the view model as typed, while the number and date watchers
                    // reformat the text first.
                    viewModel.onCvvChanged(content.toString())
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })

            cardCvvInput.binding.ypayCvnInputText.setOnFocusChangeListener { _, hasFocus ->
                when {
                    hasFocus -> viewModel.onCvvFocus()
                }
            }
        }
    }.also {
        binding.ypayBackButton.setOnClickListener {
            viewModel.onBackPressed()
        }
    }

    private fun renderCardBinding(state: InteractiveState) {
        // Only LOCK_USER_ACTIONS has an action; other values fall through the when and do nothing.
        // Hiding the keyboard and clearing focus stops any field taking input while the card is
        // being bound.
        when (state) {
            InteractiveState.LOCK_USER_ACTIONS -> {
                Keyboard.hide(binding.root)
                binding.ypayCardInputView.clearFocus()
            }
        }
    }

    private fun initKeyboardListening() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine emits once both flows have a value and again whenever either changes, so
                // the layout reacts to keyboard changes and to step changes. collect() takes no
                // action; it only drives the transform.
                combine(keyboardController.keyboardState, viewModel.observeState()) { keyboardState, uiState ->
                    renderKeyboardState(keyboardState, uiState)
                }.collect()
            }
        }
    }

    private fun renderKeyboardState(state: KeyboardState, uiState: AddCardUiState) {
        // Portrait keeps a single layout whatever the keyboard does, and listening is left as it
        // was.
        if (resources.isPortrait) return

        val step = uiState.step

        when {
            // While binding is locked, the no-keyboard layout is forced and keyboard listening is
            // switched off, since renderCardBinding has already hidden the keyboard.
            step is AddCardStep.CardBinding && step.state == InteractiveState.LOCK_USER_ACTIONS -> {
                applyLayoutChangesByKeyboardHidden()
                keyboardController.setListenKeyboard(false)
            }
            else -> {
                keyboardController.setListenKeyboard(true)

                when (state) {
                    is KeyboardState.Idle -> applyLayoutChangesByKeyboardHidden()
                    is KeyboardState.KeyboardHide -> applyLayoutChangesByKeyboardHidden()
                    is KeyboardState.KeyboardShowed -> applyLayoutChangesByKeyboardShowed()
                }
            }
        }
    }

    /**
     * Copies the constraints from the landscape-keyboard layout resource onto the root
     * ConstraintLayout. The animation is started before requestLayout so the pending layout pass
     * is animated rather than jumping.
     */
    private fun applyLayoutChangesByKeyboardShowed() {
        if (inLandscapeKeyboardMode) return

        ConstraintSet().apply {
            clone(context, R.layout.ypay_fragment_addcard_landscape_keyboard)
            applyTo(binding.root)
        }
        binding.root.layoutParams.height = WRAP_CONTENT
        binding.root.runLayoutChangesAnimation()
        binding.root.requestLayout()
        inLandscapeKeyboardMode = true
    }

    private fun applyLayoutChangesByKeyboardHidden() {
        // Mirror of the shown case. It restores the constraints of the default layout and clears
        // the flag so the next keyboard show can apply again.
        if (!inLandscapeKeyboardMode) return

        ConstraintSet().apply {
            clone(context, R.layout.ypay_fragment_addcard)
            applyTo(binding.root)
        }
        binding.root.layoutParams.height = WRAP_CONTENT
        binding.root.runLayoutChangesAnimation()
        binding.root.requestLayout()
        inLandscapeKeyboardMode = false
    }

    private fun renderUserDetails(userDetails: UserDetails) = with(binding) {
        // In landscape the announcement's visibility is not touched, so it keeps whatever the
        // layout or an earlier portrait render left.
        if (resources.isLandscape()) return@with

        ypayCardInputFirstCardAnnouncement.visibility = when {
            userDetails.isFirstCard -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun switchToCardDetails(focus: CardDetailsFocus) {
        switchToDetailEntry(true) {
            collapseCardNumber(focus)
        }
    }

    private fun switchToCardNumber() {
        switchToDetailEntry(false) {
            expandCardNumber()
        }
    }

    private fun setDetailsVisibility(visible: Boolean) = binding.ypayCardInputView.run {
        cardExpirationDateInput.setVisible(visible)
        cardNumberToExpirationDateSpace.setVisible(visible)

        cardCvvInput.setVisible(visible)
        cardExpirationDateToCvnSpace.setVisible(visible)
    }

    /**
     * Animates the width from its current measured width to the collapsed dimension over the
     * platform long animation time. The listener built from focus is attached to the animator
     * before start.
     */
    private fun collapseCardNumber(focus: CardDetailsFocus) = with(binding.ypayCardInputView.cardNumberInput) {
        ValueAnimator.ofInt(
            measuredWidth,
            this@AddCardFragment.resources.getDimension(BaseR.dimen.ypay_card_number_input_collapsed_width).toInt()
        ).apply {
            duration = this@AddCardFragment.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Int
                val params = layoutParams
                params.width = value
                // Reassigning layoutParams is what triggers the relayout; changing the width on
                // the existing object alone would not redraw.
                layoutParams = params
            }
            addListener(collapseCardNumberListener(focus))
            start()
        }
    }

    // Stretches the card number input back to the width of its parent
    private fun expandCardNumber() {
        val cardNumberInput = binding.ypayCardInputView.cardNumberInput
        val setWidth = { width: Int ->
            val params = cardNumberInput.layoutParams
            params.width = width
            cardNumberInput.layoutParams = params
        }
        val from = cardNumberInput.measuredWidth
        // The target is the parent's measured width. For example, a collapsed 120 px field in a
        // 600 px parent grows from 120 to 600.
        val to = (cardNumberInput.parent as View).measuredWidth

        ValueAnimator.ofInt(from, to).apply {
            duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                setWidth(it.animatedValue as Int)
            }
            start()
        }.doOnEnd {
            setWidth(MATCH_PARENT)
        }
    }

    private fun gainFocusExpirationDate() {
        // Dispatchers.Main (not Main.immediate) posts the focus request to run after the current
        // main-thread work, not inside the sideEffect call. The view lifecycle scope cancels it if
        // the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            binding.ypayCardInputView.cardExpirationDateInput.gainFocus()
        }
    }

    private fun gainFocusCvv() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            binding.ypayCardInputView.cardCvvInput.gainFocus()
        }
    }

    /**
     * Visibility is set before setup, so the width animation starts with the detail fields already
     * shown, or already hidden.
     */
    private fun switchToDetailEntry(request: Boolean, setup: () -> Unit) {
        setDetailsVisibility(request)
        setup()
    }

    /**
     * Updates the bottom bar and the main button from the same state and title. The click listener
     * is replaced on every render, and a null onClick makes a click do nothing.
     */
    private fun updateButton(fragmentBinding: YpayFragmentAddcardBinding, state: MainButtonState, title: String, onClick: (() -> Unit)?) {
        binding.bottomBar.updateButton(
            state = state.mainButtonState,
            title = title,
            onClick = onClick
        )

        binding.ypayMainButton.setOnClickListener { onClick?.invoke() }
        binding.ypayMainButton.update(state = state.mainButtonState)
    }

    private fun updateButton(state: AddCardUiState) {
        // FOLLOW_TO_CARD_DETAILS and ADD_CARD_ENABLED get a click action; the other states get
        // none. INITIAL and FOLLOW_TO_CARD_DETAILS share the continue title, the two add-card
        // states share the confirm title, and CARD_CHECK has its own.
        when (state.buttonState) {
            MainButtonState.INITIAL -> updateButton(
                fragmentBinding = binding,
                state = state.buttonState,
                title = getString(BaseR.string.ypay_continue),
                onClick = null,
            )
            MainButtonState.FOLLOW_TO_CARD_DETAILS -> updateButton(
                fragmentBinding = binding,
                state = state.buttonState,
                title = getString(BaseR.string.ypay_continue),
                onClick = viewModel::onFollowToCardDetails,
            )
            MainButtonState.ADD_CARD_DISABLED -> updateButton(
                fragmentBinding = binding,
                state = state.buttonState,
                title = getString(BaseR.string.ypay_addcard_confirm_card),
                onClick = null,
            )
            MainButtonState.ADD_CARD_ENABLED -> updateButton(
                fragmentBinding = binding,
                state = state.buttonState,
                title = getString(BaseR.string.ypay_addcard_confirm_card),
                onClick = viewModel::onAddCard,
            )
            MainButtonState.CARD_CHECK -> updateButton(
                fragmentBinding = binding,
                state = state.buttonState,
                title = getString(BaseR.string.ypay_addcard_card_check),
                onClick = null,
            )
        }
    }

    /**
     * Reduces five screen states to three button looks. INITIAL and ADD_CARD_DISABLED become
     * DISABLED, and CARD_CHECK becomes LOADING.
     */
    private val MainButtonState.mainButtonState: MainButton.State
        get() = when (this) {
            MainButtonState.INITIAL -> MainButton.State.DISABLED
            MainButtonState.FOLLOW_TO_CARD_DETAILS -> MainButton.State.ENABLED
            MainButtonState.ADD_CARD_DISABLED -> MainButton.State.DISABLED
            MainButtonState.ADD_CARD_ENABLED -> MainButton.State.ENABLED
            MainButtonState.CARD_CHECK -> MainButton.State.LOADING
        }

    private fun updateEditorActions(state: AddCardUiState) {
        val onDoneAction = editorActionsByState(state)

        // Next, previous and done keyboard actions all get the same action. It is null whenever
        // the main button has no click action, so the keyboard can't move forward past the button.
        binding.ypayCardInputView.setEditorActions(
            onNextAction = onDoneAction,
            onPreviousAction = onDoneAction,
            onDoneAction = onDoneAction,
        )

    }

    /**
     * Must match the onClick choices in updateButton(state) case by case, or the keyboard and the
     * button would disagree.
     */
    private fun editorActionsByState(state: AddCardUiState): (() -> Unit)? = when(state.buttonState) {
        MainButtonState.INITIAL -> null
        MainButtonState.FOLLOW_TO_CARD_DETAILS -> viewModel::onFollowToCardDetails
        MainButtonState.ADD_CARD_DISABLED -> null
        MainButtonState.ADD_CARD_ENABLED -> viewModel::onAddCard
        MainButtonState.CARD_CHECK -> null
    }

    /**
     * Обработка данных о содержимом ini для номера карты
     *
     * @param details Данные проверки о состоянии карты
     */
    private fun updateCardNumberInput(details: CardInputDetails) = with(binding.ypayCardInputView.cardNumberInput) {
        // REGULAR shows the full editable number and hides the detail fields. MASKED shows only a
        // masked tail and reveals expiry and CVV.
        when (details.cardNumberField.state) {
            CardNumberField.TextState.REGULAR -> {
                switchToCardNumber()
                setDetailsVisibility(false)

                binding.ypayPanInputText.show()
                binding.ypayPanInputTextMasked.hide()
            }

            CardNumberField.TextState.MASKED -> {
                setDetailsVisibility(true)

                binding.ypayPanInputText.hide()
                binding.ypayPanInputTextMasked.show()

                // For example, "1234 5678 9012 3456" becomes "•• 3456". A string shorter than four
                // characters is kept whole by takeLast.
                setTextFieldValueMasked(
                    value = "•• %s".format(details.cardNumberField.cardNumber.takeLast(4))
                )
            }
        }

        moveCursor()

        highlightValidationErrors(details)
        showValidationErrorLabel(details)
        updateCardTypeView(details.networkImageRes)
    }

    /**
     * Показ ошибок, если таковые имеют место
     *
     * @param details Данные проверки о состоянии карты
     */
    private fun highlightValidationErrors(details: CardInputDetails) = binding.ypayCardInputView.run {
        // The card number hides its error whenever its status is not to be shown. Expiry and CVV
        // keep their previous error look when their flag is false.
        if (details.cardNumberField.showValidationStatus) {
            when (details.cardNumberField.validationStatus) {
                is ValidationStatus.Error -> cardNumberInput.showError()
                is ValidationStatus.Success -> cardNumberInput.hideError()
            }
        } else {
            cardNumberInput.hideError()
        }

        if (details.expiryDateField.needShowValidationStatus) {
            when (details.expiryDateField.validationStatus) {
                is ValidationStatus.Error -> cardExpirationDateInput.showError()
                is ValidationStatus.Success -> cardExpirationDateInput.hideError()
            }
        }

        if (details.cvvField.needShowValidationStatus) {
            when (details.cvvField.validationStatus) {
                is ValidationStatus.Error -> cardCvvInput.showError()
                is ValidationStatus.Success -> cardCvvInput.hideError()
            }
        }
    }

    private fun showValidationErrorLabel(details: CardInputDetails) {
        val ypayCardInputErrorLabel = binding.ypayCardInputErrorLabel

        // A single label serves all fields, with priority number, then expiry, then CVV. If both
        // the number and the CVV have errors, only the number's message is shown.
        when {
            details.cardNumberField.run {
                showValidationStatus && validationStatus is ValidationStatus.Error
            } -> {
                ypayCardInputErrorLabel.text = ypayCardInputErrorLabel.context.getString(
                    (details.cardNumberField.validationStatus as ValidationStatus.Error).errorMsgRes
                )
                ypayCardInputErrorLabel.show()
            }
            details.expiryDateField.run {
                needShowValidationStatus && validationStatus is ValidationStatus.Error
            } -> {
                ypayCardInputErrorLabel.text = ypayCardInputErrorLabel.context.getString(
                    (details.expiryDateField.validationStatus as ValidationStatus.Error).errorMsgRes
                )
                ypayCardInputErrorLabel.show()
            }
            details.cvvField.run {
                needShowValidationStatus && validationStatus is ValidationStatus.Error
            } -> {
                ypayCardInputErrorLabel.text = ypayCardInputErrorLabel.context.getString(
                    (details.cvvField.validationStatus as ValidationStatus.Error).errorMsgRes
                )
                ypayCardInputErrorLabel.show()
            }
            else -> {
                // INVISIBLE rather than GONE keeps the label's space, so the layout doesn't jump
                // when an error appears.
                ypayCardInputErrorLabel.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Reformats the number in place. prevText holds the last accepted formatted text.
     */
    inner class CardNumberTextWatcher : TextWatcher {
        private var prevText: String = ""

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun afterTextChanged(editable: Editable) {
            val formatted = viewModel.formatCardNumberContent(editable.toString())

            // null means the input was rejected. The text is put back to prevText, and the view
            // model is told the restored value.
            if (formatted == null) {
                // Editable.replace applies the editable's InputFilters, so they are cleared first
                // to stop them altering the text being written back.
                editable.filters = emptyArray()
                editable.replace(0, editable.length, prevText)
                viewModel.onCardNumberChanged(prevText)
            } else if (formatted != prevText) {
                prevText = formatted
                editable.filters = emptyArray()
                editable.replace(0, editable.length, formatted)
                viewModel.onCardNumberChanged(formatted)
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }

    inner class ExpirationDateTextWatcher : TextWatcher {

        /**
         * Set in onTextChanged and read in afterTextChanged of the same edit. Typing one digit
         * gives before 0 and count 1, so true; a backspace gives before 1 and count 0, so false.
         */
        private var mChangeWasAddition: Boolean = false

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun afterTextChanged(editable: Editable) {
            // The Editable itself is passed, not a copy, and the change is then reported from that
            // same Editable.
            viewModel.formatExpireDate(editable, mChangeWasAddition)
            viewModel.onExpirationDateChanged(editable.toString())
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            mChangeWasAddition = count > before
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all state comes from the injected view model.
         */
        fun newInstance(): Fragment = AddCardFragment()
    }
}
