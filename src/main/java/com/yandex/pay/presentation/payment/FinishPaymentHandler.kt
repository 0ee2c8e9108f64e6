package com.yandex.pay.presentation.payment

import com.yandex.pay.YPayResult
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.data.payment.PaymentResultRepository
import javax.inject.Inject

/**
 * Ends the sheet: the saved result (Cancelled when there is none) goes to the caller of YPayContract.
 */
internal class FinishPaymentHandler @Inject constructor(
    private val router: Router,
    private val paymentResultRepository: PaymentResultRepository,
) {
    fun finish() = router.finish(paymentResultRepository.result ?: YPayResult.Cancelled)
}
