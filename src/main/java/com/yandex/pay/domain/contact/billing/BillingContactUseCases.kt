/*
 * Billing contact use cases. A flow of the account's validated contacts loads again on each new
 * token and after each change, and the selected contact is derived from it. Changes (save, update,
 * remove, select) increase a version counter on success. That counter is held by the SessionScope
 * BillingContactsUpdates, which ties writes to reloads for every flow of the session.
 */
package com.yandex.pay.domain.contact.billing

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.FlowUseCase
import com.yandex.pay.core.domain.UseCase
import com.yandex.pay.core.domain.execute
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.data.paymentsheet.PaymentSheetRepository
import com.yandex.pay.di.session.SessionScope
import com.yandex.pay.domain.onEachToken
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.domain.contact.validate
import com.yandex.pay.models.network.converters.UserContactConverter
import com.yandex.pay.models.network.response.ContactsResponseDto
import com.yandex.pay.network.base.YPayApi
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

internal class GetSelectedBillingContactFlowUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val getBillingContactsFlowUseCase: GetBillingContactsFlowUseCase,
) : FlowUseCase<Unit, BillingContact?>(dispatchers.io) {
    /**
     * Null when no contact is marked selected, which includes an empty list.
     */
    override fun run(params: Unit): Flow<BillingContact?> =
        getBillingContactsFlowUseCase.execute().map { contacts -> contacts.firstOrNull { it.isSelected } }
}

/** Tells the contact flows to load again: bumped after each change of the contacts. */
@SessionScope
internal class BillingContactsUpdates @Inject constructor() {
    /**
     * Starts at 0; only its changes matter, and each change makes the contact flows load again.
     */
    val version = MutableStateFlow(0)
}

/** The account's contacts, each validated; loads again with each new token and after each change. */
internal class GetBillingContactsFlowUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val authFacade: AuthFacade,
    private val converter: UserContactConverter,
    private val updates: BillingContactsUpdates,
) : FlowUseCase<Unit, List<BillingContact>>(dispatchers.io) {
    /**
     * combine needs a token and the version before the first load. onEachToken {} maps each token
     * to Unit, so only its arrival counts. A failed call throws out of the flow.
     */
    override fun run(params: Unit): Flow<List<BillingContact>> =
        authFacade.onEachToken {}.combine(updates.version) { _, _ ->
            val response = api.billingContacts().getOrThrow()
            // A contact counts as selected when its id equals the response's selectedId. The
            // result of validate() is stored beside the contact, so contacts that fail it stay in
            // the list.
            response.contacts.map { converter.reverse(it) }.map { BillingContact(it, it.validate(), it.id == response.selectedId) }
        }
}

/** A change of the account's contacts on the backend, after which the contact flows load again. */
internal abstract class ChangeBillingContactsUseCase<P>(
    dispatchers: CoroutineDispatchers,
    private val updates: BillingContactsUpdates,
) : UseCase<P, Result<Unit>>(dispatchers.io) {
    /**
     * Increases the version only on success; a failure is returned unchanged and causes no reload.
     * Example: after a successful save, version 3 becomes 4.
     */
    override suspend fun run(params: P): Result<Unit> = change(params).map { updates.version.update { it + 1 } }

    protected abstract suspend fun change(params: P): Result<ContactsResponseDto>
}

/** Sends a new contact (one with no id) or the change of one. */
internal class SaveBillingContactUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    updates: BillingContactsUpdates,
    private val api: YPayApi,
    private val converter: UserContactConverter,
) : ChangeBillingContactsUseCase<Contact>(dispatchers, updates) {
    /**
     * Converts the contact to its network form first, then chooses the save or update call by its
     * id.
     */
    override suspend fun change(params: Contact) =
        converter.convert(params).let { if (params.id == null) api.saveContact(it) else api.updateContact(it) }
}

internal class RemoveBillingContactUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    updates: BillingContactsUpdates,
    private val api: YPayApi,
) : ChangeBillingContactsUseCase<String>(dispatchers, updates) {
    override suspend fun change(params: String) = api.removeContact(params)
}

internal class SelectBillingContactUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    updates: BillingContactsUpdates,
    private val api: YPayApi,
) : ChangeBillingContactsUseCase<String>(dispatchers, updates) {
    override suspend fun change(params: String) = api.selectContact(params)
}

internal class GetCurrentBillingContactsSizeUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : UseCase<Unit, Int>(dispatchers.io) {
    /**
     * Reads the count directly from the backend, apart from the flows, and throws on failure.
     */
    override suspend fun run(params: Unit): Int = api.billingContacts().getOrThrow().contacts.size
}

/** The merchant's setting on the backend. */
internal class IsBillingContactRequiredUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val paymentSheetRepository: PaymentSheetRepository,
) : UseCase<Unit, Boolean>(dispatchers.io) {
    /**
     * Looks up the setting by the merchant id of this sheet's config; a failed call throws.
     */
    override suspend fun run(params: Unit): Boolean =
        api.merchantSettings(paymentSheetRepository.getPaymentSheet().merchantData.id.value).getOrThrow().billingContactRequired
}
