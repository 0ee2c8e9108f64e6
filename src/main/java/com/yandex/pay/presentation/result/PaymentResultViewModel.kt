/*
 * Records a successful payment as soon as the result screen's view model is built. After a
 * three-second pause it asks the finish handler to close the payment flow. State and side effects
 * are Unit, so the screen only shows its fixed layout.
 */
package com.yandex.pay.presentation.result

import com.yandex.pay.YPayResult
import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.mvi.components.intent
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.data.payment.PaymentResultRepository
import com.yandex.pay.presentation.payment.FinishPaymentHandler
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * The paid payment: its success is the sheet's result, handed to the caller after a short pause.
 */
internal class PaymentResultViewModel @AssistedInject constructor(
    storeConfig: YPayStoreConfig,
    router: Router,
    paymentResultRepository: PaymentResultRepository,
    finishPaymentHandler: FinishPaymentHandler,
) : BaseViewModel<Unit, Unit>(
    initialState = Unit,
    storeConfig = storeConfig,
    router = router,
) {
    init {
        // Saved before the pause starts, so the result is already stored when finish runs.
        paymentResultRepository.save(YPayResult.Success)
        intent {
            // delay suspends without blocking the thread, so the screen stays drawn for the whole
            // pause.
            delay(3.seconds)
            finishPaymentHandler.finish()
        }
    }

    /**
     * Dagger generates this factory; it takes no arguments because every dependency comes from the
     * graph.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<PaymentResultViewModel>
}
