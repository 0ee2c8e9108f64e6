package com.yandex.pay.domain.cards

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.FlowUseCase
import com.yandex.pay.core.domain.UseCase
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.domain.onEachToken
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.network.base.YPayApi
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

internal class GetDefaultCardUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val authFacade: AuthFacade,
) : FlowUseCase<Unit, UserCard?>(dispatchers.io) {
    override fun run(params: Unit): Flow<UserCard?> =
        authFacade.onEachToken { api.cards().getOrThrow().toUserCards().firstOrNull { it.isDefault } }
}

internal class GetCurrentCardsSizeUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : UseCase<Unit, Int>(dispatchers.io) {
    override suspend fun run(params: Unit): Int = api.cards().getOrThrow().cards.size
}
