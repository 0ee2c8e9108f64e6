/*
 * Wraps create response JSON whose single top-level order object decodes into
 * CreateOrderDetailsDto.
 */
package com.yandex.pay.models.network.response

import kotlinx.serialization.Serializable

@Serializable
internal class CreateResponseDto(
    val order: CreateOrderDetailsDto,
)
