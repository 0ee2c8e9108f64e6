/*
 * Decodes a card binding response, reading the JSON binding key into bindingData.
 */
package com.yandex.pay.models.network.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NewCardBindingResponseDto(
    @SerialName("binding") val bindingData: BindingData,
)
