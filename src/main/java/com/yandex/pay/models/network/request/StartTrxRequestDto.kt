/*
 * Holds the card, browser data and challenge return path sent to start a trx, serialized under the
 * snake_case keys given by SerialName.
 */
package com.yandex.pay.models.network.request

import com.yandex.pay.models.domain.CardId
import com.yandex.pay.models.network.BrowserData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all three keys are present.
 */
@Serializable
class StartTrxRequestDto(
    @SerialName("card_id") val cardId: CardId,
    @SerialName("browser_data") val browserData: BrowserData,
    @SerialName("challenge_return_path") val challengeReturnPath: String,
)
