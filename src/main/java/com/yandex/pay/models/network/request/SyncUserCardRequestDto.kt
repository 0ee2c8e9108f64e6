/*
 * Request body naming one card to sync, plus the flag sent under raise_on_inactive.
 */
package com.yandex.pay.models.network.request

import com.yandex.pay.models.domain.CardId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SyncUserCardRequestDto(
    @SerialName("card_id")
    val cardId: CardId,
    @SerialName("raise_on_inactive")
    val raiseOnInactive: Boolean,
)
