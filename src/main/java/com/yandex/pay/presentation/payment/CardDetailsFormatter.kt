/*
 * Builds the card labels for the payment screen from a card's network and its last four digits.
 */
package com.yandex.pay.presentation.payment

import android.content.Context
import com.yandex.pay.base.R
import com.yandex.pay.models.domain.CardNetwork
import com.yandex.pay.models.domain.UserCard

internal object CardDetailsFormatter {
    /** "Visa •• 1234" */
    fun getCardNumberTitle(context: Context, card: UserCard): String =
        "${getCardNetworkName(context, card.cardNetwork)} •• ${card.lastFourDigits}"

    /**
     * Visa and Mastercard are fixed strings, while Mir and unknown networks come from string
     * resources and so follow the app's locale.
     */
    fun getCardNetworkName(context: Context, cardNetwork: CardNetwork): String = when (cardNetwork) {
        CardNetwork.VISA -> "Visa"
        CardNetwork.MASTERCARD -> "Mastercard"
        CardNetwork.MIR -> context.getString(R.string.ypay_card_network_mir)
        CardNetwork.UNKNOWN -> context.getString(R.string.ypay_card_network_unknown)
    }
}
