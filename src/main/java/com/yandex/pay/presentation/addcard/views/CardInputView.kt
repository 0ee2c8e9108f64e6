/*
 * Builds the card form in code as a LinearLayout of number field, spacer, expiry field, spacer and
 * CVV field. Each field is a CardFieldView around an inflated layout and exposes its EditText. The
 * form sends keyboard actions from all three inputs to the same callbacks and moves focus to the
 * detail field the view model picks, and errors show only as a text colour change.
 */
package com.yandex.pay.presentation.addcard.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.setVisible
import com.yandex.pay.databinding.YpayViewCardCvvInputBinding
import com.yandex.pay.databinding.YpayViewCardExpirationDateInputBinding
import com.yandex.pay.databinding.YpayViewCardNumberInputBinding
import com.yandex.pay.models.presentation.cardbinding.CardDetailsFocus

/** The card's fields in a row: the number, then (once it is masked) expiry and CVV. */
internal class CardInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val cardNumberInput = CardNumberInputView(context)
    val cardNumberToExpirationDateSpace = Space(context)
    val cardExpirationDateInput = CardExpirationDateInputView(context)
    val cardExpirationDateToCvnSpace = Space(context)
    val cardCvvInput = CardCvvInputView(context)

    init {
        val space = resources.getDimensionPixelSize(R.dimen.ypay_grid_8)
        // While the number field is MATCH_PARENT, the two weighted fields, both 0 wide, split only
        // the width it leaves. The spacers are ypay_grid_8 wide and 0 high.
        addView(cardNumberInput, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(cardNumberToExpirationDateSpace, LayoutParams(space, 0))
        addView(cardExpirationDateInput, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(cardExpirationDateToCvnSpace, LayoutParams(space, 0))
        addView(cardCvvInput, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** The keyboard's next, previous and done keys in every field; null leaves a key to the keyboard. */
    fun setEditorActions(onNextAction: (() -> Unit)?, onPreviousAction: (() -> Unit)?, onDoneAction: (() -> Unit)?) {
        // Returns true, consuming the action, only when a handler exists for it, and false
        // otherwise.
        val listener = TextView.OnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> onNextAction
                EditorInfo.IME_ACTION_PREVIOUS -> onPreviousAction
                EditorInfo.IME_ACTION_DONE -> onDoneAction
                else -> null
            }?.invoke() != null
        }
        // One listener serves all three inputs, and a later call replaces it on each.
        listOf(cardNumberInput.input, cardExpirationDateInput.input, cardCvvInput.input).forEach { it.setOnEditorActionListener(listener) }
    }

    fun gainFocus(focus: CardDetailsFocus) = when (focus) {
        CardDetailsFocus.EXPIRATION_DATE -> cardExpirationDateInput.gainFocus()
        CardDetailsFocus.CVV -> cardCvvInput.gainFocus()
    }
}

/**
 * Base for the three fields: subclasses point input at their inflated EditText, and the error and
 * focus helpers act on it.
 */
internal abstract class CardFieldView(context: Context) : FrameLayout(context) {
    abstract val input: EditText

    fun showError() = input.setTextColor(ContextCompat.getColor(context, R.color.ypay_text_negative))

    fun hideError() = input.setTextColor(ContextCompat.getColor(context, R.color.ypay_text_primary))

    /**
     * requestFocus returns whether the field actually took focus.
     */
    fun gainFocus() = input.requestFocus()
}

internal class CardNumberInputView(context: Context) : CardFieldView(context) {
    /**
     * Inflated and attached to this frame at construction, so input is usable at once.
     */
    val binding = YpayViewCardNumberInputBinding.inflate(LayoutInflater.from(context), this, true)
    override val input: EditText get() = binding.ypayPanInputText

    /**
     * The masked text lives in its own view, separate from the editable input.
     */
    fun setTextFieldValueMasked(value: String) {
        binding.ypayPanInputTextMasked.text = value
    }

    fun moveCursor() = input.setSelection(input.length())

    fun updateCardTypeView(@DrawableRes networkImageRes: Int?) {
        // With null the image is hidden but keeps its previous picture; only a non-null resource
        // replaces it.
        binding.ypayCardTypeImage.setVisible(networkImageRes != null)
        networkImageRes?.let(binding.ypayCardTypeImage::setImageResource)
    }

    /** Once the number has shrunk, the [focus] field takes the input. */
    fun collapseCardNumberListener(focus: CardDetailsFocus): Animator.AnimatorListener = object : AnimatorListenerAdapter() {
        // Works only while this view sits directly in a CardInputView, as that class's init
        // arranges; otherwise nothing gains focus.
        override fun onAnimationEnd(animation: Animator) {
            (parent as? CardInputView)?.gainFocus(focus)
        }
    }
}

internal class CardExpirationDateInputView(context: Context) : CardFieldView(context) {
    val binding = YpayViewCardExpirationDateInputBinding.inflate(LayoutInflater.from(context), this, true)
    override val input: EditText get() = binding.ypayExpirationDateInputText

    fun setInputFilters() {
        // Assigning filters replaces any set earlier; 5 fits MM/YY with its slash.
        input.filters = arrayOf(InputFilter.LengthFilter(5))
    }
}

internal class CardCvvInputView(context: Context) : CardFieldView(context) {
    val binding = YpayViewCardCvvInputBinding.inflate(LayoutInflater.from(context), this, true)
    override val input: EditText get() = binding.ypayCvnInputText

    fun updateLengthFilter() {
        // This also replaces earlier filters; 3 matches the view model's CVV_LENGTH.
        input.filters = arrayOf(InputFilter.LengthFilter(3))
    }
}
