package com.yandex.pay.models.network

import com.yandex.pay.models.domain.PaymentMethodType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PaymentMethodDto(val type: PaymentMethodType)

/** What a 3-D Secure check asks of the payer's device. */
@Serializable
class BrowserData(
    @SerialName("accept_language") val acceptLanguage: String,
    @SerialName("screen_width") val screenWidth: Int,
    @SerialName("screen_height") val screenHeight: Int,
    @SerialName("timezone_offset") val timezoneOffset: Int,
)

/** Amounts are decimal strings; the backend fills price, total and the cart total. */
@Serializable
class CartItemDto(
    @SerialName("product_id") val productId: String,
    val quantity: String,
    val price: String? = null,
    val total: String? = null,
)

@Serializable
class CartDto(val items: List<CartItemDto>, val total: String? = null)

@Serializable
class UserContactDto(
    val id: String? = null,
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    val email: String? = null,
    @SerialName("phone_number") val phone: String? = null,
)
