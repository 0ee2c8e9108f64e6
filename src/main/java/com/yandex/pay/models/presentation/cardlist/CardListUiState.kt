/*
 * Holds the card list screen's state as the adapter's card items, empty by default.
 */
package com.yandex.pay.models.presentation.cardlist

import com.yandex.pay.presentation.cardlist.CardListRecyclerAdapter

internal data class CardListUiState(val cards: List<CardListRecyclerAdapter.Item.Card> = emptyList())

internal sealed class CardListSideEffect
