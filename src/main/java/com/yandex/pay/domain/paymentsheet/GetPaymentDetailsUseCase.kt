/*
 * Builds a render request from the stored payment sheet and an optional card, sends it to the
 * backend and bundles the answer with the card and sheet into PaymentDetails. A null card sends no
 * card_id. A failed call stays inside the returned Result and is not thrown.
 */
package com.yandex.pay.domain.paymentsheet

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.UseCase
import com.yandex.pay.data.paymentsheet.PaymentSheetRepository
import com.yandex.pay.models.domain.Cashback
import com.yandex.pay.models.domain.PaymentDetails
import com.yandex.pay.models.domain.RenderDetails
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.network.CartDto
import com.yandex.pay.models.network.CartItemDto
import com.yandex.pay.models.network.converters.CartConverter
import com.yandex.pay.models.network.request.RenderRequestDto
import com.yandex.pay.network.base.YPayApi
import javax.inject.Inject

/** Has the backend price the sheet's cart, with the card to pay by when there is one. */
internal class GetPaymentDetailsUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val paymentSheetRepository: PaymentSheetRepository,
    private val cartConverter: CartConverter,
) : UseCase<UserCard?, Result<PaymentDetails>>(dispatchers.io) {
    override suspend fun run(params: UserCard?): Result<PaymentDetails> {
        val sheet = paymentSheetRepository.getPaymentSheet()
        // Only the product id and item count go out. Price, total and the cart total are left null
        // by their defaults for the backend to fill.
        val cart = CartDto(sheet.cart.items.map { CartItemDto(it.id, it.quantity.count) })
        // Result.map transforms only a success; a failed render passes through unchanged.
        return api.render(RenderRequestDto(sheet.merchantData.id.value, sheet.currencyCode, cart, params?.id)).map {
            val render = RenderDetails(
                it.currencyCode,
                cartConverter.reverse(it.cart),
                it.encryptedToken,
                it.cashback?.let { cashback -> Cashback(cashback.points, cashback.limitReached) },
            )
            // The card passed in, possibly null, is kept with the render, so callers know which
            // card the token was asked for.
            PaymentDetails(params, sheet, render)
        }
    }
}
