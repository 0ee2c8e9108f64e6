package com.yandex.pay.domain.transaction

import com.yandex.pay.models.domain.TransactionState
import com.yandex.pay.models.network.response.TransactionDto
import com.yandex.pay.models.network.response.TrxStatus
import kotlinx.coroutines.flow.FlowCollector

/** Turns each poll of a transaction into a state for the collector. */
internal class TrxPollingHandler(private val collector: FlowCollector<TransactionState>) {

    /** Emits the state of one poll; true while the transaction goes on. A failed poll ends it with an error. */
    suspend fun handle(poll: Result<TransactionDto>): Boolean {
        val state = poll.fold({ it.toState() }, { TransactionState.Error(it) })
        collector.emit(state)
        return state !is TransactionState.Success && state !is TransactionState.Error
    }

    private fun TransactionDto.toState(): TransactionState = when (status) {
        TrxStatus.NEW -> TransactionState.Initial
        TrxStatus.FINGERPRINTING -> fingerprintUrl?.let { TransactionState.Fingerprinting(it) }
            ?: TransactionState.Error(IllegalStateException("fingerprinting without url"))
        TrxStatus.THREEDS_CHALLENGE -> challengeUrl?.let { TransactionState.ThreeDSChallenge(it) }
            ?: TransactionState.Error(IllegalStateException("3-D Secure challenge without url"))
        TrxStatus.AUTHORIZED -> TransactionState.Authorized
        TrxStatus.PAID -> TransactionState.Success
        TrxStatus.UNPAID -> TransactionState.Error(IllegalStateException("transaction ${id.value} unpaid"))
    }
}
