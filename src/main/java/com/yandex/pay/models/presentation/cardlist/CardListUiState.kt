package com.yandex.pay.models.presentation.cardlist

import com.yandex.pay.presentation.cardlist.CardListRecyclerAdapter

/** The default card of [cards] is the one marked. */
internal data class CardListUiState(val cards: List<CardListRecyclerAdapter.Item.Card> = emptyList())

/** The list shows no one-off effects. */
internal sealed class CardListSideEffect
