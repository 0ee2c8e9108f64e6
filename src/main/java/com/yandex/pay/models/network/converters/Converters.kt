/*
 * Copies carts and contacts field by field between domain models and network DTOs: convert goes to
 * the DTO, reverse comes back.
 */
package com.yandex.pay.models.network.converters

import com.yandex.pay.models.domain.Cart
import com.yandex.pay.models.domain.CartItem
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.network.CartDto
import com.yandex.pay.models.network.CartItemDto
import com.yandex.pay.models.network.UserContactDto
import javax.inject.Inject

internal class CartConverter @Inject constructor() {
    fun convert(cart: Cart): CartDto =
        CartDto(cart.items.map { CartItemDto(it.productId, it.quantity, it.price, it.total) }, cart.total)

    /**
     * A null cart total becomes an empty string, so reverse followed by convert sends "" where the
     * backend sent null.
     */
    fun reverse(cart: CartDto): Cart =
        Cart(cart.items.map { CartItem(it.productId, it.quantity, it.price, it.total) }, cart.total.orEmpty())
}

internal class UserContactConverter @Inject constructor() {
    fun convert(contact: Contact): UserContactDto =
        UserContactDto(contact.id, contact.firstName, contact.lastName, contact.email, contact.phone)

    /**
     * Every contact field, id included, maps one to one, so a round trip keeps the contact equal.
     */
    fun reverse(contact: UserContactDto): Contact =
        Contact(contact.id, contact.firstName, contact.lastName, contact.email, contact.phone)
}
