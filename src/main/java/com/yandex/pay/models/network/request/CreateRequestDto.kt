/*
 * Defines the JSON bodies of the create-order and render calls, with snake_case keys set by
 * SerialName. The render request names the card only by id, and that id may be null. The create
 * request also carries the amount, encrypted data, contact and meta.
 */
package com.yandex.pay.models.network.request

import com.yandex.pay.CurrencyCode
import com.yandex.pay.models.domain.CardId
import com.yandex.pay.models.network.CartDto
import com.yandex.pay.models.network.PaymentMethodDto
import com.yandex.pay.models.network.UserContactDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * payment_amount is a string, like the decimal strings used for cart amounts. encrypted_data and
 * meta may be null.
 */
@Serializable
internal class CreateRequestDto(
    @SerialName("merchant_id") val merchantId: String,
    @SerialName("currency_code") val currencyCode: CurrencyCode,
    val cart: CartDto,
    @SerialName("payment_method") val paymentMethod: PaymentMethodDto,
    @SerialName("payment_amount") val paymentAmount: String,
    @SerialName("encrypted_data") val encryptedData: String?,
    @SerialName("user_contact") val userContact: UserContactDto,
    val meta: String?,
)

/** Asks the backend to price the cart and, with a card, for the token that pays with it. */
@Serializable
internal class RenderRequestDto(
    @SerialName("merchant_id") val merchantId: String,
    @SerialName("currency_code") val currencyCode: CurrencyCode,
    val cart: CartDto,
    @SerialName("card_id") val cardId: CardId?,
)
