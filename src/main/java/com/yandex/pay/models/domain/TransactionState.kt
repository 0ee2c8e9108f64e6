package com.yandex.pay.models.domain

/** Where a started payment transaction stands; states are compared, so repeats can be dropped. */
sealed interface TransactionState {
    object Initial : TransactionState
    data class Fingerprinting(val url: String) : TransactionState
    data class ThreeDSChallenge(val url: String) : TransactionState
    object Authorized : TransactionState
    data class Error(val exception: Throwable) : TransactionState
    object Success : TransactionState
}
