/*
 * Sends the card number, expiry month, expiry year and cvn, all as strings, in the JSON body that
 * binds a new card.
 */
package com.yandex.pay.models.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NewCardBindingRequestDto(
    @SerialName("card_number") val cardNumber: String,
    @SerialName("expiration_month") val expirationMonth: String,
    @SerialName("expiration_year") val expirationYear: String,
    val cvn: String,
)
