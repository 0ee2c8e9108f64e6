/*
 * Creates an order on the backend by filling in the three stages that `BackendUseCase` is typed
 * for. `Params` is mapped to a `CreateRequestDto`, the request is sent with `YPayApi.create`, and
 * the returned `CreateResponseDto` is mapped to `OrderDetails`. The same `CartConverter` converts
 * the cart in both directions.
 */
package com.yandex.pay.network.usecases

import com.yandex.pay.OrderId
import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.BackendUseCase
import com.yandex.pay.models.domain.OrderDetails
import com.yandex.pay.models.domain.PaymentMethodType
import com.yandex.pay.models.domain.PaymentSheet
import com.yandex.pay.models.domain.RenderDetails
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.network.PaymentMethodDto
import com.yandex.pay.models.network.converters.CartConverter
import com.yandex.pay.models.network.converters.UserContactConverter
import com.yandex.pay.models.network.request.CreateRequestDto
import com.yandex.pay.models.network.response.CreateResponseDto
import com.yandex.pay.network.base.YPayApi

import javax.inject.Inject

internal class CreateOrderUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val cartConverter: CartConverter,
    private val userContactConverter: UserContactConverter,
) : BackendUseCase<CreateOrderUseCase.Params, CreateRequestDto, CreateResponseDto, OrderDetails>(dispatchers) {

    data class Params(
        val userCard: UserCard,
        val userContact: Contact,
        val paymentSheet: PaymentSheet,
        val renderDetails: RenderDetails,
    )

    /**
     * The payment method is always `CARD`, and the amount is taken from the cart total. `meta`
     * becomes null when the payment sheet has no metadata.
     */
    override fun transformRequest(params: Params): CreateRequestDto = CreateRequestDto(
        merchantId = params.paymentSheet.merchantData.id.value,
        currencyCode = params.renderDetails.currencyCode,
        cart = cartConverter.convert(params.renderDetails.cart),
        paymentMethod = PaymentMethodDto(PaymentMethodType.CARD),
        paymentAmount = params.renderDetails.cart.total,
        encryptedData = params.renderDetails.encryptedToken,
        userContact = userContactConverter.convert(params.userContact),
        meta = params.paymentSheet.metadata?.extraInfo,
    )

    /**
     * The API's `Result` is returned as is, so failures stay inside it.
     */
    override suspend fun performRequest(request: CreateRequestDto): Result<CreateResponseDto> =
        api.create(request)

    /**
     * The returned cart goes through `cartConverter.reverse`, which mirrors the conversion used
     * for the request. The raw order id is wrapped in `OrderId`.
     */
    override fun transformResponse(response: CreateResponseDto): OrderDetails = with(response.order) {
        OrderDetails(
            id = OrderId(orderId),
            checkoutOrderId = checkoutOrderId,
            currencyCode = currencyCode,
            cart = cartConverter.reverse(cart),
        )
    }
}
