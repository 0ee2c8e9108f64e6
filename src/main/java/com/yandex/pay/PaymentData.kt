/*
 * Parcelable value types for one purchase: PaymentData bundles the product cart, payment type,
 * currency and optional metadata, so YPayContract can put the whole purchase into one intent extra
 * for the sheet.
 */
package com.yandex.pay

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
public data class PaymentData(
    val cart: PaymentCart,
    val paymentType: PaymentType,
    val currencyCode: CurrencyCode,
    val metadata: Metadata? = null,
) : Parcelable

@Parcelize
public data class PaymentCart(val items: List<Product>) : Parcelable

@Parcelize
public data class Product(
    val id: String,
    val image: String?,
    val quantity: Quantity,
) : Parcelable

@Parcelize
public data class Quantity(val count: String) : Parcelable

/**
 * Free-form data of the purchase, sent with the order and returned in a failure.
 */
@Parcelize
public data class Metadata(val extraInfo: String) : Parcelable

@Serializable
public enum class CurrencyCode { RUB }

public enum class PaymentType { InApp }

public data class OrderId(val value: String)
