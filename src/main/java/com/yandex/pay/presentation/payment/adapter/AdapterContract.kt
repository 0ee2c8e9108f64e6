/*
 * Declares the item types of the payment screen's row list. Each AdapterContract case is drawn by
 * its own delegate. ListItem and SummaryItem wrap nested sealed types that choose the kind of row.
 */
package com.yandex.pay.presentation.payment.adapter

import com.yandex.pay.CurrencyCode
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.domain.contact.BillingContact

/** The rows of the payment screen's list, one adapter delegate each. */
internal sealed interface AdapterContract {
    data class SummaryItem(val summaryItem: SummaryItemType) : AdapterContract
    data class ListItem(val listItemType: ListItemType) : AdapterContract
    data class ContactItem(val billingContact: BillingContact, val onClick: () -> Unit) : AdapterContract
    data class ContactHolder(val onClick: () -> Unit) : AdapterContract
}

internal sealed class ListItemType {
    data class AddCardItem(val onClick: () -> Unit) : ListItemType()
    data class CardItem(val userCard: UserCard, val onClick: () -> Unit) : ListItemType()
    data class CashBackItem(val plusPointsState: CashBackItemState, val onClick: () -> Unit) : ListItemType() {
        /**
         * Only two cases exist, a reached limit and a point count, whereas PlusPointsState also
         * has NoPoints.
         */
        sealed class CashBackItemState {
            object PlusPointLimitReached : CashBackItemState()
            data class PlusPoints(val points: Int) : CashBackItemState()
        }
    }

    /**
     * Carries no data and no callback, so any two loading rows compare equal.
     */
    object LoadingItem : ListItemType()
}

internal sealed class SummaryItemType {
    data class SummaryItem(
        val merchantName: String,
        val orderSum: String,
        val currencyCode: CurrencyCode,
        val isEnabled: Boolean,
    ) : SummaryItemType()

    /**
     * Like LoadingItem, it carries no data, so all loading summary rows compare equal.
     */
    object LoadingSummaryItem : SummaryItemType()
}
