package com.yandex.pay.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.setVisible
import com.yandex.pay.databinding.YpayViewPaymentSnippetBinding

/**
 * One payment row of the sheet: the card to pay with, the add-card row, the plus points or a
 * loading placeholder. A mutable row shows the accessory that tells it opens a choice.
 */
internal class PaymentSnippetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding: YpayViewPaymentSnippetBinding = YpayViewPaymentSnippetBinding
        .inflate(LayoutInflater.from(context), this, true)

    sealed class State {
        object AddNewCard : State()

        /** The bank logo is not loaded here: the bank placeholder stands for it. */
        data class Card(val lastFourDigitsString: String, val logoUrl: String?, val isMutableView: Boolean) : State()

        /** A negative count means the points limit is reached. */
        data class PlusPoints(val pointsCount: Int, val isMutableView: Boolean) : State()
        object Loading : State()
    }

    fun update(state: State) {
        binding.ypayIcon.setImageResource(
            when (state) {
                State.AddNewCard -> R.drawable.ypay_ic_add_card
                is State.Card -> R.drawable.ypay_ic_bank
                is State.PlusPoints -> R.drawable.ypay_ic_plus
                State.Loading -> R.drawable.ypay_bg_loading
            }
        )
        binding.ypayTitle.text = when (state) {
            State.AddNewCard -> context.getString(R.string.ypay_add_card)
            is State.Card -> state.lastFourDigitsString
            is State.PlusPoints -> if (state.pointsCount < 0) {
                context.getString(R.string.ypay_plus_points_limit_reached)
            } else {
                context.getString(R.string.ypay_plus_points, state.pointsCount)
            }
            State.Loading -> ""
        }
        binding.ypayTitle.setBackgroundResource(if (state == State.Loading) R.drawable.ypay_bg_loading else 0)
        binding.ypayAccessory.setVisible(
            state == State.AddNewCard || (state as? State.Card)?.isMutableView == true ||
                (state as? State.PlusPoints)?.isMutableView == true
        )
    }
}
