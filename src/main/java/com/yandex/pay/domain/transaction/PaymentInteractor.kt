/*
 * Runs a whole card payment as one cold flow. It takes the default card, prices the sheet for it,
 * resolves the billing contact, creates the order, starts the transaction and then passes on the
 * polled transaction states. Each step needs the previous step's output. Any thrown failure,
 * including a missing card, ends the flow with one TransactionState.Error from the catch. The
 * latest 3-D Secure challenge URL is stored on this activity-scoped instance for readers outside
 * the flow.
 */
package com.yandex.pay.domain.transaction

import android.content.res.Resources
import com.yandex.pay.core.domain.execute
import com.yandex.pay.di.activity.ActivityScope
import com.yandex.pay.domain.cards.GetDefaultCardUseCase
import com.yandex.pay.domain.contact.billing.GetSelectedBillingContactFlowUseCase
import com.yandex.pay.domain.paymentsheet.GetPaymentDetailsUseCase
import com.yandex.pay.models.domain.TransactionState
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.network.BrowserData
import com.yandex.pay.models.network.request.StartTrxRequestDto
import com.yandex.pay.network.base.YPayApi
import com.yandex.pay.network.usecases.CheckTrxUseCase
import com.yandex.pay.network.usecases.CreateOrderUseCase
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach

/**
 * Pays with the default card: creates the order, starts its transaction and follows it to the end. The page of the
 * transaction's 3-D Secure challenge is kept for the screen that shows it.
 */
@ActivityScope
internal class PaymentInteractor @Inject constructor(
    private val getDefaultCardUseCase: GetDefaultCardUseCase,
    private val getPaymentDetailsUseCase: GetPaymentDetailsUseCase,
    private val getSelectedBillingContactFlowUseCase: GetSelectedBillingContactFlowUseCase,
    private val createOrderUseCase: CreateOrderUseCase,
    private val checkTrxUseCase: CheckTrxUseCase,
    private val api: YPayApi,
) {
    /**
     * This is written only while the flow is collected and is never reset here. After a payment it
     * keeps its last value, and that value may come from an earlier run.
     */
    var challengeUrl: String? = null
        private set

    /**
     * Nothing runs until the flow is collected, and each collection repeats every step, including
     * creating a new order.
     */
    fun processPayment(): Flow<TransactionState> = flow {
        // This state is emitted before any network call, so the collector gets a state at once.
        emit(TransactionState.Initial)
        // Only the first value of the default-card flow is used. A null there throws
        // IllegalStateException, which the catch turns into an Error state.
        val card = checkNotNull(getDefaultCardUseCase.execute().first()) { "no card to pay with" }
        val details = getPaymentDetailsUseCase.execute(card).getOrThrow()
        // Without a selected billing contact, a Contact with all fields null is sent.
        val contact = getSelectedBillingContactFlowUseCase.execute().first()?.contact ?: Contact()
        val order = createOrderUseCase.execute(
            CreateOrderUseCase.Params(card, contact, details.paymentSheet, details.renderDetails)
        ).getOrThrow()
        // The transaction is started for the order just created. CHALLENGE_RETURN_PATH tells the
        // challenge page where to return.
        val transaction = api.startTransaction(
            order.checkoutOrderId,
            StartTrxRequestDto(card.id, browserData(), CHALLENGE_RETURN_PATH),
        ).getOrThrow().transaction
        // onEach records each challenge URL before that state reaches the collector, so a reader
        // notified by the state finds the URL already set.
        emitAll(checkTrxUseCase.execute(transaction.id).onEach { if (it is TransactionState.ThreeDSChallenge) challengeUrl = it.url })
    }.catch { emit(TransactionState.Error(it)) }

    /**
     * This uses the system display metrics rather than the activity's. The time-zone offset is
     * turned from milliseconds into minutes: UTC+3 gives 10,800,000 / 60,000 = 180.
     */
    private fun browserData(): BrowserData = Resources.getSystem().displayMetrics.let {
        BrowserData(
            Locale.getDefault().toLanguageTag(),
            it.widthPixels,
            it.heightPixels,
            TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000,
        )
    }

    companion object {
        /** Where the challenge page sends the browser when it is done. */
        const val CHALLENGE_RETURN_PATH = "/3ds/return"
    }
}
