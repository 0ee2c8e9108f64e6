/*
 * Builds the payment sheet model from the merchant config and the purchase data that the graph was
 * given.
 */
package com.yandex.pay.data.paymentsheet

import com.yandex.pay.PaymentData
import com.yandex.pay.YPayConfig
import com.yandex.pay.models.domain.PaymentSheet
import javax.inject.Inject

internal class PaymentSheetRepository @Inject constructor(
    private val config: YPayConfig,
    private val paymentData: PaymentData,
) {
    /**
     * Makes a new PaymentSheet on each call, from the same config and payment data.
     */
    fun getPaymentSheet(): PaymentSheet = with(paymentData) {
        PaymentSheet(config.merchant, cart, currencyCode, paymentType, metadata)
    }
}
