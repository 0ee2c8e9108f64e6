/*
 * Acts as a FlowCollector bound to one intent's context and writes each emitted connectivity value
 * into the payment screen's state.
 */
package com.yandex.pay.presentation.payment

import com.yandex.pay.base.architecture.mvi.components.IntentContext
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.models.presentation.payment.PaymentSideEffect
import com.yandex.pay.models.presentation.payment.PaymentUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps hasConnections of the payment screen (the pay button is disabled without network).
 */
internal class NetworkConnectionCollector(
    private val context: IntentContext<PaymentUiState, PaymentSideEffect>,
    @Suppress("UNUSED_PARAMETER") viewModel: PaymentViewModel,
) : FlowCollector<Boolean> {
    /**
     * Only hasConnections changes; every other field is copied from the state as it is when the
     * value is emitted.
     */
    override suspend fun emit(value: Boolean) = context.reducer { state.copy(hasConnections = value) }
}
