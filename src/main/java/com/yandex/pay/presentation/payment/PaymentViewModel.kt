/*
 * Drives the payment screen as an MVI view model: it holds a PaymentUiState, emits
 * PaymentSideEffect snackbars and navigates through the router. On creation it starts two
 * long-running intents. One combines user details, payment details and the selected billing
 * contact for RequiredDataCollector; the other feeds network state to NetworkConnectionCollector.
 * Checkout collects the interactor's transaction flow and maps each distinct TransactionState to a
 * button state, fingerprinting data or navigation. Recoverable errors show a warning and re-enable
 * the button; fatal errors save a failure result and close the flow after three seconds.
 */
package com.yandex.pay.presentation.payment

import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.YPayResult
import com.yandex.pay.base.R
import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.IntentContext
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.mvi.components.intent
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.base.architecture.mvi.components.sideEffect
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.core.domain.execute
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.data.payment.PaymentResultRepository
import com.yandex.pay.data.paymentsheet.PaymentSheetRepository
import com.yandex.pay.domain.cards.GetCurrentCardsSizeUseCase
import com.yandex.pay.domain.cards.GetDefaultCardUseCase
import com.yandex.pay.domain.cashback.GetCashbackLimitsUseCase
import com.yandex.pay.domain.contact.billing.GetCurrentBillingContactsSizeUseCase
import com.yandex.pay.domain.contact.billing.GetSelectedBillingContactFlowUseCase
import com.yandex.pay.domain.contact.billing.IsBillingContactRequiredUseCase
import com.yandex.pay.domain.flags.SetLegalFlagUseCase
import com.yandex.pay.domain.flags.ShowLegalUseCase
import com.yandex.pay.domain.paymentsheet.GetPaymentDetailsUseCase
import com.yandex.pay.domain.transaction.PaymentInteractor
import com.yandex.pay.domain.user.GetUserDetailsUseCase
import com.yandex.pay.metrica.Event
import com.yandex.pay.metrica.Metrica
import com.yandex.pay.models.domain.Cookie
import com.yandex.pay.models.domain.TransactionState
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.models.presentation.auth.AuthStartOption
import com.yandex.pay.models.presentation.payment.BillingContactState
import com.yandex.pay.models.presentation.payment.BottomBarState
import com.yandex.pay.models.presentation.payment.CardsState
import com.yandex.pay.models.presentation.payment.PaymentSideEffect
import com.yandex.pay.models.presentation.payment.PaymentUiState
import com.yandex.pay.navigation.YPayScreen
import com.yandex.pay.network.connectivity.NetworkConnection
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class PaymentViewModel @AssistedInject constructor(
    storeConfig: YPayStoreConfig,
    router: Router,
    private val metrica: Metrica,
    private val authFacade: AuthFacade,
    internal val networkConnection: NetworkConnection,

    private val getDefaultCardUseCase: GetDefaultCardUseCase,
    private val getCardsSizeUseCase: GetCurrentCardsSizeUseCase,
    private val getUserDetailsUseCase: GetUserDetailsUseCase,
    private val getPaymentDetailsUseCase: GetPaymentDetailsUseCase,
    private val getSelectedBillingContactFlowUseCase: GetSelectedBillingContactFlowUseCase,
    internal val isBillingContactRequiredUseCase: IsBillingContactRequiredUseCase,
    private val getCurrentBillingContactsSizeUseCase: GetCurrentBillingContactsSizeUseCase,
    private val paymentSheetRepository: PaymentSheetRepository,
    private val paymentResultRepository: PaymentResultRepository,
    private val getCashbackLimitsUseCase: GetCashbackLimitsUseCase,
    internal val showLegalUseCase: ShowLegalUseCase,
    private val setLegalFlagUseCase: SetLegalFlagUseCase,

    private val paymentInteractor: PaymentInteractor,
    private val finishPaymentHandler: FinishPaymentHandler,
) : BaseViewModel<PaymentUiState, PaymentSideEffect>(
    initialState = PaymentUiState(),
    storeConfig = storeConfig,
    router = router,
) {

    /**
     * Observation starts as soon as the view model is built, so the screen state is filled without
     * any call from the view.
     */
    init {
        initViewModel()
    }

    private fun initViewModel() {
        observeRequiredData()
        observeNetworkConnection()
    }

    private fun observeNetworkConnection() {
        intent {
            // The collector receives both the intent context and this view model, so it can reduce
            // state and reach the view model's internal members.
            networkConnection.state.collect(NetworkConnectionCollector(this, this@PaymentViewModel))
        }
    }

    private fun observeRequiredData() {
        intent {
            // combine emits nothing until each of the three flows has emitted at least once. After
            // that, a new value from any one of them re-emits the triple with the latest value of
            // the other two.
            combine(
                flow = getUserDetailsUseCase.execute(),
                flow2 = getDefaultCardUseCase.execute().map(getPaymentDetailsUseCase::execute),
                flow3 = getSelectedBillingContactFlowUseCase.execute(),
            ) { userDetails, paymentDetails, billingContact ->
                Triple(userDetails, paymentDetails, billingContact)
            }.catch { reduceFatalError(it) }.collect(RequiredDataCollector(this@PaymentViewModel, this))
        }
    }

    /**
     * Requirement is checked before the contact, so a contact that is present but not required
     * still gives NotNeeds.
     */
    internal fun calculateBillingContactState(
        contact: BillingContact?,
        isBillingContactRequired: Boolean,
    ): BillingContactState = when {
        !isBillingContactRequired -> BillingContactState.NotNeeds
        contact == null -> BillingContactState.Empty
        else -> BillingContactState.Contact(contact)
    }

    /**
     * Branch order matters: billing problems win over everything else. An errored contact gives
     * REQUIRE_BILLING_CONTACT even with a sum of "100" and cards present. A sum of "100" with
     * CardsState.Cards and a valid or unneeded contact gives ENABLED. An empty sum, or any
     * non-Cards state, gives DISABLED.
     */
    internal fun calculatePayButtonState(
        orderSum: String,
        cardsState: CardsState,
        billingContactState: BillingContactState,
    ): BottomBarState.PayButtonState = when {
        billingContactState is BillingContactState.Contact &&
            billingContactState.contact.validationStatus.isError -> BottomBarState.PayButtonState.REQUIRE_BILLING_CONTACT
        billingContactState is BillingContactState.Empty -> BottomBarState.PayButtonState.REQUIRE_BILLING_CONTACT
        orderSum.isNotEmpty() && cardsState is CardsState.Cards -> BottomBarState.PayButtonState.ENABLED
        else -> BottomBarState.PayButtonState.DISABLED
    }

    /**
     * Recoverable path: it sends a technical error event and the raw throwable to metrics, shows a
     * long card-warning snackbar, and sets the button back to ENABLED so the user can retry. It
     * runs as its own intent, so callers inside another intent do not wait for it.
     */
    internal fun reduceError(rawError: Throwable) {
        intent {
            metrica.send(Event.PaymentErrorTechnical)
            metrica.send(error = rawError)
            val error = PaymentSideEffect.Error(
                R.string.ypay_payment_card_validation_error_warning,
                R.drawable.ypay_ic_card_warning,
                Snackbar.LENGTH_LONG,
            )
            sideEffect(error)
            reducer {
                state.copy(
                    bottomBarState = state.bottomBarState.copy(
                        payButtonState = BottomBarState.PayButtonState.ENABLED,
                    )
                )
            }
        }
    }

    /**
     * Fatal path: the button goes to ERROR and stays there, and the failure is saved for the
     * caller before the flow closes.
     */
    internal fun reduceFatalError(error: Throwable) {
        intent {
            sideEffect(
                PaymentSideEffect.Error(
                    R.string.ypay_payment_error,
                    R.drawable.ypay_ic_error,
                    Snackbar.LENGTH_SHORT,
                )
            )
            reducer {
                state.copy(
                    bottomBarState = state.bottomBarState.copy(
                        payButtonState = BottomBarState.PayButtonState.ERROR,
                    )
                )
            }
            metrica.send(Event.PaymentTransactionFailureScreenShown)
            // A throwable without a message is saved as "transaction failure", together with the
            // metadata of the current payment sheet.
            paymentResultRepository.save(
                YPayResult.Failure(
                    error.message ?: "transaction failure",
                    paymentSheetRepository.getPaymentSheet().metadata,
                )
            )
            // Close the payment flow after a short pause
            delay(3.seconds)
            // This runs only after the saved result, so the result already holds the failure when
            // the flow finishes.
            finishPaymentHandler.finish()
        }
    }

    /**
     * Reads the current token once instead of waiting for one. An authorized token builds the
     * session cookie from the two companion constants. An Empty token goes through the recoverable
     * error path. Any other token state leaves the state unchanged.
     */
    private fun reduceFingerprinting(
        url: String,
    ) {
        intent {
            val tokenState = authFacade.tokenState.value
            if (tokenState is AuthFacade.TokenState.Authorized) {
                val cookie = Cookie(
                    "$SESSION_COOKIE_KEY=$SESSION_COOKIE_PREFIX${tokenState.token}"
                )
                // Setting all three fields in one copy gives the view the URL and cookie together
                // with the flag that turns fingerprinting on.
                reducer {
                    state.copy(
                        isFingerprinting = true,
                        fingerprintingUrl = url,
                        fingerprintingCookie = cookie,
                    )
                }
            } else if (tokenState is AuthFacade.TokenState.Empty) {
                reduceError(IllegalStateException("empty oauth token"))
            }
        }
    }

    /**
     * Extension on the intent context so it can call reducer directly from the checkout
     * collection.
     */
    private suspend fun IntentContext<PaymentUiState, PaymentSideEffect>.consumeTransactionState(
        transactionState: TransactionState
    ) {
        when (transactionState) {
            is TransactionState.Initial -> reducer {
                state.copy(
                    bottomBarState = state.bottomBarState.copy(
                        payButtonState = BottomBarState.PayButtonState.LOADING,
                    )
                )
            }
            is TransactionState.Fingerprinting -> {
                reduceFingerprinting(transactionState.url)
            }
            is TransactionState.ThreeDSChallenge -> {
                // The button is re-enabled before the 3-DS screen opens, so it is usable again
                // when the user comes back.
                reducer {
                    state.copy(
                        bottomBarState = state.bottomBarState.copy(
                            payButtonState = BottomBarState.PayButtonState.ENABLED,
                        )
                    )
                }
                router.navigateTo(YPayScreen.PaymentFlow.Confirm3DS)
            }
            is TransactionState.Authorized -> {}
            is TransactionState.Error -> {
                // A failed transaction reuses the recoverable path, so the button returns to
                // ENABLED instead of ERROR.
                reduceError(transactionState.exception)
            }
            is TransactionState.Success -> {
                // Success only navigates and leaves the button state as it was.
                router.navigateTo(YPayScreen.PaymentFlow.PaymentResult)
            }
        }
    }

    // region Layout actions
    fun onPlusPointsButtonClick() {
        intent {
            // firstOrNull waits for the first limits value and gives null if the flow completes
            // empty; the screen receives that null unchanged.
            val cashbackLimits = getCashbackLimitsUseCase.execute().firstOrNull()
            router.navigateTo(YPayScreen.CashbackInfo(cashbackLimits))
        }
    }

    fun onCheckoutClick() {
        intent {
            // The legal flag is set to true before any payment work starts, on every checkout
            // click.
            setLegalFlagUseCase.execute(true)
            metrica.send(Event.PaymentStart)
            // distinctUntilChanged drops consecutive equal states, so a repeated state is consumed
            // only once. Consecutive Initial states, for example, produce only one LOADING
            // reduction.
            paymentInteractor.processPayment()
                .distinctUntilChanged()
                .collect { transactionState ->
                    consumeTransactionState(transactionState)
                }
        }
    }

    fun onCardClick() {
        intent {
            // The current card count is passed to the card list screen as a navigation argument.
            val cardsSize = getCardsSizeUseCase.execute(Unit)
            router.navigateTo(YPayScreen.CardList(cardsSize))
        }
    }

    fun onAddCardClick() {
        // Navigation needs no data here, so it runs without an intent.
        router.navigateTo(YPayScreen.AddCardFlow)
    }

    fun onOpenBillingContacts() {
        intent {
            // The billing contact count is read before navigation and passed to the list screen.
            val size = getCurrentBillingContactsSizeUseCase.execute(Unit)
            router.navigateTo(YPayScreen.BillingContactList(size))
        }
    }

    fun openLicenseAgreement() {
        router.navigateTo(YPayScreen.ExternalLink(YPAY_LICENSE_AGREEMENT_URL))
    }

    fun selectUser() {
        // Opens the auth flow in user-selection mode.
        router.navigateTo(YPayScreen.Login.Auth(AuthStartOption.SELECT_USER))
    }
    // endregion

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<PaymentViewModel>

    companion object {
        /**
         * Target of the license agreement link, opened as an external link screen.
         */
        private const val YPAY_LICENSE_AGREEMENT_URL =
            "https://terms.example/token_pay_termsofuse/"
        /**
         * The session cookie value is built as this key, "=", the prefix and then the raw token.
         */
        private const val SESSION_COOKIE_KEY = "Session_id"
        private const val SESSION_COOKIE_PREFIX = "oauth_prefix"
    }
}
