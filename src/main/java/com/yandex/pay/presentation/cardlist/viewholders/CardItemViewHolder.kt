/*
 * Binds one card row by building a CardItemView.Card from the item's UserCard. It also sets a
 * click listener that passes that UserCard to the callback.
 */
package com.yandex.pay.presentation.cardlist.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.yandex.pay.base.R
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.presentation.cardlist.CardListRecyclerAdapter
import com.yandex.pay.presentation.payment.CardDetailsFormatter
import com.yandex.pay.presentation.views.card.CardItemView

internal class CardItemViewHolder(private val cardItemView: CardItemView) : RecyclerView.ViewHolder(cardItemView) {

    fun bind(item: CardListRecyclerAdapter.Item.Card, onCardClick: (UserCard) -> Unit) {
        cardItemView.update(
            CardItemView.Card(
                accessoryType = if (item.userCard.isDefault) CardItemView.AccessoryType.Selected else CardItemView.AccessoryType.Unselected,
                paymentSystemName = itemView.context.getString(
                    R.string.ypay_card_network_format,
                    CardDetailsFormatter.getCardNetworkName(
                        itemView.context,
                        item.userCard.cardNetwork,
                    )
                ),
                cardNumberTitle = CardDetailsFormatter.getCardNumberTitle(itemView.context, item.userCard),
                bankLogoId = item.userCard.bankLogo,
            )
        )
        // The listener is replaced on every bind, so a recycled holder reports the card it
        // currently shows.
        cardItemView.setOnClickListener {
            onCardClick(item.userCard)
        }
    }
}
