package com.yandex.pay.presentation.views.card

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.yandex.pay.databinding.YpayViewCardItemBinding
import com.yandex.pay.models.domain.BankLogo

/** A card of the card list; the selected one shows its accessory filled. */
internal class CardItemView(context: Context) : FrameLayout(context) {

    private val binding = YpayViewCardItemBinding.inflate(LayoutInflater.from(context), this, true)

    enum class AccessoryType { Selected, Unselected }

    /** The bank logo is not loaded here: the bank placeholder stands for it. */
    data class Card(
        val accessoryType: AccessoryType,
        val paymentSystemName: String,
        val cardNumberTitle: String,
        val bankLogoId: BankLogo?,
    )

    fun update(card: Card) {
        binding.ypayTitle.text = card.cardNumberTitle
        binding.ypaySubtitle.text = card.paymentSystemName
        isSelected = card.accessoryType == AccessoryType.Selected
    }
}
