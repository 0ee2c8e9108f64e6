/*
 * Carries the order fields of a create response, decoded by kotlinx.serialization.
 */
package com.yandex.pay.models.network.response

import com.yandex.pay.CurrencyCode
import com.yandex.pay.models.domain.CheckoutOrderId
import com.yandex.pay.models.network.CartDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only cart lacks SerialName, since its JSON key already matches the property name.
 */
@Serializable
internal class CreateOrderDetailsDto(
    @SerialName("order_id") val orderId: String,
    @SerialName("checkout_order_id") val checkoutOrderId: CheckoutOrderId,
    val cart: CartDto,
    @SerialName("currency_code") val currencyCode: CurrencyCode,
)
