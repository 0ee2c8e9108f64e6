/*
 * Wraps backend identifiers in inline value classes so one kind of id cannot be passed as another.
 * At runtime they stay plain strings, and serialization encodes them as those strings.
 */
package com.yandex.pay.models.domain

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class CardId(val value: String)

@Serializable
@JvmInline
value class CardBindingId(val value: String)

@Serializable
@JvmInline
value class CheckoutOrderId(val value: String)

@Serializable
@JvmInline
value class TransactionId(val value: String)

/** A cookie header value: "name=value". */
@JvmInline
value class Cookie(val value: String)

enum class PaymentMethodType { CARD }
