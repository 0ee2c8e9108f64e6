package com.yandex.pay.presentation.confirm3ds

import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.domain.transaction.PaymentInteractor
import com.yandex.pay.navigation.YPayScreen
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

/**
 * The 3-D Secure challenge of the transaction being paid; its state is the challenge page. The payment screen's
 * polling goes on meanwhile, so the return from the challenge only goes back to that screen.
 */
internal class Confirm3DSViewModel @AssistedInject constructor(
    storeConfig: YPayStoreConfig,
    router: Router,
    paymentInteractor: PaymentInteractor,
) : BaseViewModel<String, Unit>(
    initialState = checkNotNull(paymentInteractor.challengeUrl) { "no challenge" },
    storeConfig = storeConfig,
    router = router,
) {
    fun onChallengeReturn() = router.navigateTo(YPayScreen.Back)

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<Confirm3DSViewModel>
}
