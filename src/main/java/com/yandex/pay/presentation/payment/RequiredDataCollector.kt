/*
 * Rebuilds the payment screen each time a combined value of user, payment details result and
 * billing contact arrives. A failed payment details result goes to the view model's fatal error
 * handler, and the state is left untouched. A successful one runs the view model's use cases and
 * helpers first. It then replaces the screen's content and pay button in a single reducer call.
 */
package com.yandex.pay.presentation.payment

import com.yandex.pay.base.architecture.mvi.components.IntentContext
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.core.domain.execute
import com.yandex.pay.models.domain.Cashback
import com.yandex.pay.models.domain.PaymentDetails
import com.yandex.pay.models.domain.UserDetails
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.models.presentation.payment.CardsState
import com.yandex.pay.models.presentation.payment.PaymentContentState
import com.yandex.pay.models.presentation.payment.PaymentSideEffect
import com.yandex.pay.models.presentation.payment.PaymentUiState
import com.yandex.pay.models.presentation.payment.PlusPointsState
import com.yandex.pay.models.presentation.payment.SummaryState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns the user, the payment details of the default card and the selected billing contact into the
 * payment screen's content and pay button; payment details that fail to load end the payment
 * (reduceFatalError).
 */
internal class RequiredDataCollector(
    private val viewModel: PaymentViewModel,
    private val context: IntentContext<PaymentUiState, PaymentSideEffect>,
) : FlowCollector<Triple<UserDetails, Result<PaymentDetails>, BillingContact?>> {

    override suspend fun emit(value: Triple<UserDetails, Result<PaymentDetails>, BillingContact?>) {
        val (user, paymentDetails, billingContact) = value
        paymentDetails
            .onSuccess { reduceContent(user, it, billingContact) }
            .onFailure(viewModel::reduceFatalError)
    }

    /**
     * Every suspending use case call runs before the reducer, so the state is written once, with
     * all its parts ready.
     */
    private suspend fun reduceContent(user: UserDetails, details: PaymentDetails, billingContact: BillingContact?) {
        val billingContactState = viewModel.calculateBillingContactState(
            billingContact,
            viewModel.isBillingContactRequiredUseCase.execute(),
        )
        val showLegal = viewModel.showLegalUseCase.execute()
        // The summary is always built disabled, and its order sum also feeds the pay button
        // calculation below.
        val summaryState = SummaryState(
            merchantName = details.paymentSheet.merchantData.name.value,
            orderSum = details.renderDetails.cart.total,
            currencyCode = details.renderDetails.currencyCode,
            isEnabled = false,
        )
        // Details without a userCard give NoCards.
        val cardsState = details.userCard?.let { CardsState.Cards(it) } ?: CardsState.NoCards
        // bottomBarState is copied from the current state, so only the pay button and the legal
        // flag change there, while the content is replaced as a whole.
        context.reducer {
            state.copy(
                userAvatar = user.avatar,
                contentState = PaymentContentState.Content(
                    summaryState = summaryState,
                    cardsState = cardsState,
                    pointsState = plusPointsState(details.renderDetails.cashback),
                    billingContactState = billingContactState,
                ),
                bottomBarState = state.bottomBarState.copy(
                    payButtonState = viewModel.calculatePayButtonState(summaryState.orderSum, cardsState, billingContactState),
                    showLegal = showLegal,
                ),
            )
        }
    }

    /**
     * The checks run in order, so a reached limit wins over any points. Example: 50 points with
     * limitReached gives PlusPointLimitReached, 50 points without it gives PlusPoints(50), and 0
     * points gives NoPoints.
     */
    private fun plusPointsState(cashback: Cashback?): PlusPointsState = when {
        cashback == null -> PlusPointsState.NoPoints
        cashback.limitReached -> PlusPointsState.PlusPointLimitReached
        cashback.points > 0 -> PlusPointsState.PlusPoints(cashback.points)
        else -> PlusPointsState.NoPoints
    }
}
