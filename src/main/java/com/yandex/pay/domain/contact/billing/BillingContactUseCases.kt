package com.yandex.pay.domain.contact.billing

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.FlowUseCase
import com.yandex.pay.core.domain.UseCase
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.data.paymentsheet.PaymentSheetRepository
import com.yandex.pay.domain.onEachToken
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.models.domain.contact.validate
import com.yandex.pay.models.network.converters.UserContactConverter
import com.yandex.pay.network.base.YPayApi
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

internal class GetSelectedBillingContactFlowUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val authFacade: AuthFacade,
    private val converter: UserContactConverter,
) : FlowUseCase<Unit, BillingContact?>(dispatchers.io) {
    override fun run(params: Unit): Flow<BillingContact?> = authFacade.onEachToken {
        val response = api.billingContacts().getOrThrow()
        response.contacts.firstOrNull { it.id == response.selectedId }
            ?.let { converter.reverse(it) }
            ?.let { BillingContact(it, it.validate(), isSelected = true) }
    }
}

internal class GetCurrentBillingContactsSizeUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : UseCase<Unit, Int>(dispatchers.io) {
    override suspend fun run(params: Unit): Int = api.billingContacts().getOrThrow().contacts.size
}

/** The merchant's setting on the backend. */
internal class IsBillingContactRequiredUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val paymentSheetRepository: PaymentSheetRepository,
) : UseCase<Unit, Boolean>(dispatchers.io) {
    override suspend fun run(params: Unit): Boolean =
        api.merchantSettings(paymentSheetRepository.getPaymentSheet().merchantData.id.value).getOrThrow().billingContactRequired
}
