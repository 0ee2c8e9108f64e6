/*
 * Turns token-state changes into cashback results. An authorized state runs the backend cashback
 * request for the repository's merchant data, while an empty state yields a successful null.
 * Either Result is then emitted to the wrapped collector.
 */
package com.yandex.pay.data.cashback

import com.yandex.pay.data.auth.AuthFacade
import kotlinx.coroutines.flow.FlowCollector

internal class CashbackStateCollector(
    private val collector: FlowCollector<Any?>,
    private val repository: ButtonCashbackRepository
) : FlowCollector<AuthFacade.TokenState> {

    override suspend fun emit(value: AuthFacade.TokenState) {
        val response = when (value) {
            is AuthFacade.TokenState.Authorized ->
                repository.backendGetButtonCashbackUseCase.execute(repository.merchantData)
            is AuthFacade.TokenState.Empty -> Result.success(null)
        }
        collector.emit(response)
    }
}
