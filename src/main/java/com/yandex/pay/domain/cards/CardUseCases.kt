/*
 * Card use cases over YPayApi, run on the IO dispatcher. They list the account's cards with the
 * sheet's choice marked as default, and give a flow of the default card that loads again on each
 * token and each choice. They also bind a new card in three backend steps and count the cards.
 */
package com.yandex.pay.domain.cards

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.FlowUseCase
import com.yandex.pay.core.domain.UseCase
import com.yandex.pay.core.domain.execute
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.data.cards.CardSelection
import com.yandex.pay.models.domain.CardId
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.network.request.NewCardBindingRequestDto
import com.yandex.pay.models.network.request.SyncUserCardRequestDto
import com.yandex.pay.models.network.request.VerifyBindingRequestDto
import com.yandex.pay.network.base.YPayApi
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance

internal class GetDefaultCardUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val getCardsUseCase: GetCardsUseCase,
    private val authFacade: AuthFacade,
    private val cardSelection: CardSelection,
) : FlowUseCase<Unit, UserCard?>(dispatchers.io) {
    /**
     * Loads again whenever a token arrives or the chosen card changes. combine waits for one value
     * from each source, and cardSelection starts at null, so the first token alone triggers a
     * load.
     */
    override fun run(params: Unit): Flow<UserCard?> =
        authFacade.tokenState.filterIsInstance<AuthFacade.TokenState.Authorized>()
            .combine(cardSelection.cardId) { _, _ -> getCardsUseCase.execute().firstOrNull { it.isDefault } }
}

/** The account's cards; the one chosen in this sheet, if the account has it, is the default. */
internal class GetCardsUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val cardSelection: CardSelection,
) : UseCase<Unit, List<UserCard>>(dispatchers.io) {
    override suspend fun run(params: Unit): List<UserCard> {
        val cards = api.cards().getOrThrow().toUserCards()
        // If nothing is chosen, or the chosen id is not among the account's cards, the backend's
        // own default flags are kept as they are.
        val chosen = cardSelection.cardId.value?.takeIf { id -> cards.any { it.id == id } } ?: return cards
        // Example: cards A (default) and B, with B chosen, give A.isDefault false and B.isDefault
        // true.
        return cards.map { it.copy(isDefault = it.id == chosen) }
    }
}

/** Binds a new card: the backend takes its data (new binding), checks it (verify) and adds it to the user's cards (sync). */
internal class BindCardUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : UseCase<NewCardBindingRequestDto, Result<CardId>>(dispatchers.io) {
    /**
     * A failed step stops the chain, and runCatching turns its exception into the failure result.
     */
    override suspend fun run(params: NewCardBindingRequestDto): Result<CardId> = runCatching {
        val bindingId = api.newCardBinding(params).getOrThrow().bindingData.id
        val cardId = api.verifyBinding(VerifyBindingRequestDto(bindingId)).getOrThrow().cardId
        api.syncUserCard(SyncUserCardRequestDto(cardId, raiseOnInactive = true)).getOrThrow().id
    }
}

internal class GetCurrentCardsSizeUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : UseCase<Unit, Int>(dispatchers.io) {
    /**
     * Throws when the call fails, unlike BindCardUseCase, which returns a Result.
     */
    override suspend fun run(params: Unit): Int = api.cards().getOrThrow().cards.size
}
