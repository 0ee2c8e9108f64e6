/*
 * Request body carrying only a binding id, serialized under the key binding_id rather than the
 * property name.
 */
package com.yandex.pay.models.network.request

import com.yandex.pay.models.domain.CardBindingId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class VerifyBindingRequestDto(
    @SerialName("binding_id")
    val cardBindingId: CardBindingId,
)
