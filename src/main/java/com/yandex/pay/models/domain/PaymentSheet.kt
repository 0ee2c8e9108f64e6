package com.yandex.pay.models.domain

import com.yandex.pay.CurrencyCode
import com.yandex.pay.MerchantData
import com.yandex.pay.Metadata
import com.yandex.pay.OrderId
import com.yandex.pay.PaymentCart
import com.yandex.pay.PaymentType

/** What the merchant asks to pay for: its config and the payment data it opened the sheet with. */
data class PaymentSheet(
    val merchantData: MerchantData,
    val cart: PaymentCart,
    val currencyCode: CurrencyCode,
    val paymentType: PaymentType,
    val metadata: Metadata?,
)

/** Amounts are decimal strings, as the backend sends them. */
data class CartItem(val productId: String, val quantity: String, val price: String?, val total: String?)

data class Cart(val items: List<CartItem>, val total: String)

/** The backend's rendering of the sheet: priced cart and, with a card, the token that pays with it. */
data class RenderDetails(
    val currencyCode: CurrencyCode,
    val cart: Cart,
    val encryptedToken: String?,
    val cashback: Cashback?,
)

/** Plus points this order earns; limitReached when the user's cashback limit is used up. */
data class Cashback(val points: Int, val limitReached: Boolean)

data class CashbackLimits(val percent: Int, val limit: Int, val earned: Int)

data class PaymentDetails(val userCard: UserCard?, val paymentSheet: PaymentSheet, val renderDetails: RenderDetails)

data class OrderDetails(
    val id: OrderId,
    val checkoutOrderId: CheckoutOrderId,
    val currencyCode: CurrencyCode,
    val cart: Cart,
)
