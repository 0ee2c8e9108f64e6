/*
 * Wraps the backend's cashback limits call as a flow that runs on the IO dispatcher.
 */
package com.yandex.pay.domain.cashback

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.FlowUseCase
import com.yandex.pay.models.domain.CashbackLimits
import com.yandex.pay.network.base.YPayApi
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Emits the user's cashback limits, or nothing when the backend has none. */
internal class GetCashbackLimitsUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : FlowUseCase<Unit, CashbackLimits>(dispatchers.io) {
    override fun run(params: Unit): Flow<CashbackLimits> = flow {
        // A failed call emits nothing and the flow completes normally, so collectors see no error.
        api.cashbackLimits().onSuccess { emit(CashbackLimits(it.percent, it.limit, it.earned)) }
    }
}
