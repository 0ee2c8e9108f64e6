package com.yandex.pay.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.yandex.pay.CurrencyCode
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.setVisible
import com.yandex.pay.databinding.YpayViewSummaryItemBinding
import java.util.Currency

/**
 * The order summary at the top of the sheet: merchant name and the sum with its currency, or a
 * loading placeholder.
 */
internal class SummaryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding: YpayViewSummaryItemBinding = YpayViewSummaryItemBinding
        .inflate(LayoutInflater.from(context), this, true)

    sealed class State {
        data class Normal(
            val merchantName: String,
            val currencyCode: CurrencyCode,
            val orderSum: String,
            val isPlusPointsArePartOfPayment: Boolean,
        ) : State()

        object Loading : State()
    }

    fun update(state: State) {
        val normal = state as? State.Normal
        binding.ypayMerchantName.text = normal?.merchantName.orEmpty()
        // The currency's symbol in the current locale: "₽" in Russian, "RUB" in English.
        binding.ypayOrderSum.text = normal?.let { "${it.orderSum} ${Currency.getInstance(it.currencyCode.name).symbol}" }.orEmpty()
        binding.ypayPointsNote.setVisible(normal?.isPlusPointsArePartOfPayment == true)
        val placeholder = if (normal == null) R.drawable.ypay_bg_loading else 0
        binding.ypayMerchantName.setBackgroundResource(placeholder)
        binding.ypayOrderSum.setBackgroundResource(placeholder)
    }
}
