/*
 * Wraps a transaction check in a cold Flow so that `YPayApi.checkTransaction` reports
 * `TransactionState` values through a polling handler, with the IO dispatcher handed to
 * `FlowUseCase`.
 */
package com.yandex.pay.network.usecases

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.FlowUseCase
import com.yandex.pay.domain.transaction.TrxPollingHandler
import com.yandex.pay.models.domain.TransactionId
import com.yandex.pay.models.domain.TransactionState
import com.yandex.pay.network.base.YPayApi

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class CheckTrxUseCase @Inject constructor(
    coroutineDispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : FlowUseCase<TransactionId, TransactionState>(coroutineDispatchers.io) {

    /**
     * The API call runs only when the flow is collected, and `TrxPollingHandler` receives this
     * `FlowCollector`, so it is the handler that emits the states downstream.
     */
    override fun run(params: TransactionId): Flow<TransactionState> = flow { api.checkTransaction(params, TrxPollingHandler(this)) }
}
