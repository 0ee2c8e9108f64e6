/*
 * Describes the backend's JSON answers, with snake_case keys mapped by SerialName; ids decode
 * straight into the domain value classes. Only the cards response has logic of its own: it marks
 * the default card while turning entries into UserCard. Transaction answers carry a status plus
 * the URLs that a device step needs, and the polling handler turns these into TransactionState.
 */
package com.yandex.pay.models.network.response

import com.yandex.pay.CurrencyCode
import com.yandex.pay.models.domain.BankLogo
import com.yandex.pay.models.domain.CardBindingId
import com.yandex.pay.models.domain.CardId
import com.yandex.pay.models.domain.CardNetwork
import com.yandex.pay.models.domain.TransactionId
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.network.CartDto
import com.yandex.pay.models.network.UserContactDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class BindingData(@SerialName("binding_id") val id: CardBindingId)

@Serializable
internal class VerifyBindingResponseDto(@SerialName("card_id") val cardId: CardId)

@Serializable
internal class UserDetailsDto(val uid: String, val name: String, @SerialName("avatar_url") val avatarUrl: String?)

@Serializable
internal class CardDto(
    @SerialName("card_id") val id: CardId,
    @SerialName("card_network") val network: CardNetwork,
    val last4: String,
    @SerialName("bank_logo") val bankLogo: BankLogo?,
)

@Serializable
internal class CardsResponseDto(val cards: List<CardDto>, @SerialName("default_card_id") val defaultCardId: CardId?) {
    /**
     * A card is marked default only when its id equals default_card_id. A null default id marks no
     * card, and repeated ids would all be marked.
     */
    fun toUserCards(): List<UserCard> = cards.map { UserCard(it.id, it.network, it.last4, it.bankLogo, it.id == defaultCardId) }
}

@Serializable
internal class ContactsResponseDto(val contacts: List<UserContactDto>, @SerialName("selected_id") val selectedId: String?)

/**
 * limit_reached tells whether the user's cashback limit is used up; it maps to the domain
 * Cashback.
 */
@Serializable
internal class CashbackDto(val points: Int, @SerialName("limit_reached") val limitReached: Boolean)

@Serializable
internal class CashbackLimitsDto(val percent: Int, val limit: Int, val earned: Int)

/**
 * encrypted_token and cashback may be null. GetPaymentDetailsUseCase copies both into
 * RenderDetails unchanged.
 */
@Serializable
internal class RenderResponseDto(
    @SerialName("currency_code") val currencyCode: CurrencyCode,
    val cart: CartDto,
    @SerialName("encrypted_token") val encryptedToken: String?,
    val cashback: CashbackDto?,
)

@Serializable
internal class MerchantSettingsDto(@SerialName("billing_contact_required") val billingContactRequired: Boolean)

/** Polling goes on while the status is not PAID or UNPAID. */
@Serializable
internal enum class TrxStatus { NEW, FINGERPRINTING, THREEDS_CHALLENGE, AUTHORIZED, PAID, UNPAID }

/**
 * fingerprint_url matters only under FINGERPRINTING and challenge_url only under
 * THREEDS_CHALLENGE. When the one needed is null, the polling handler emits an error and stops.
 */
@Serializable
internal class TransactionDto(
    val id: TransactionId,
    val status: TrxStatus,
    @SerialName("fingerprint_url") val fingerprintUrl: String?,
    @SerialName("challenge_url") val challengeUrl: String?,
)

/**
 * The start-transaction answer wraps the transaction, and its id is what CheckTrxUseCase polls.
 */
@Serializable
internal class TransactionResponseDto(val transaction: TransactionDto)
