/*
 * Loads the user's cards into its state once and lets the user move the mark between them locally.
 * The mark lives only in this state until the select button copies the marked card's id into the
 * shared card selection and goes back. The add button opens the card-adding flow instead.
 */
package com.yandex.pay.presentation.cardlist

import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.mvi.components.intent
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.core.domain.execute
import com.yandex.pay.data.cards.CardSelection
import com.yandex.pay.domain.cards.GetCardsUseCase
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.presentation.cardlist.CardListSideEffect
import com.yandex.pay.models.presentation.cardlist.CardListUiState
import com.yandex.pay.navigation.YPayScreen
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

/** The user's cards, the sheet's card marked; a tap marks another, the select button makes it the sheet's card. */
internal class CardListViewModel @AssistedInject constructor(
    storeConfig: YPayStoreConfig,
    router: Router,
    getCardsUseCase: GetCardsUseCase,
    private val cardSelection: CardSelection,
) : BaseViewModel<CardListUiState, CardListSideEffect>(CardListUiState(), storeConfig, router) {

    init {
        intent {
            // Each card is wrapped as a list row item, so the state can be handed straight to
            // CardListRecyclerAdapter.
            val cards = getCardsUseCase.execute().map(CardListRecyclerAdapter.Item::Card)
            reducer { state.copy(cards = cards) }
        }
    }

    fun selectCard(userCard: UserCard) {
        intent {
            // Rewrites isDefault on every card so that only cards with a matching id are marked.
            // Example: with ids A, B and C and A marked, selectCard(C) unmarks A and B and marks
            // C.
            reducer { state.copy(cards = state.cards.map { it.copy(userCard = it.userCard.copy(isDefault = it.userCard.id == userCard.id)) }) }
        }
    }

    fun onSelectButtonClick() {
        intent {
            // When no card is marked, nothing is written and the screen still goes back.
            state.cards.firstOrNull { it.userCard.isDefault }?.let { cardSelection.cardId.value = it.userCard.id }
            router.navigateTo(YPayScreen.Back)
        }
    }

    fun addCardClicked() = router.navigateTo(YPayScreen.AddCardFlow)

    fun onBackPressed() = router.navigateTo(YPayScreen.Back)

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<CardListViewModel>
}
