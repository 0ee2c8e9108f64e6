/*
 * Runs the host activity's side of the sheet. Startup work runs once per view model, the router
 * gets the activity's navigator only between resume and pause, and closing the sheet goes to
 * FinishPaymentHandler.
 */
package com.yandex.pay.presentation

import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.mvi.components.intent
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.models.presentation.YPayActivityState
import com.yandex.pay.models.presentation.auth.AuthStartOption
import com.yandex.pay.navigation.YPayNavigator
import com.yandex.pay.navigation.YPayScreen
import com.yandex.pay.network.connectivity.NetworkConnection
import com.yandex.pay.presentation.payment.FinishPaymentHandler
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first

internal class YPayActivityViewModel @AssistedInject constructor(
    storeConfig: YPayStoreConfig,
    router: Router,
    private val networkConnection: NetworkConnection,
    private val authFacade: AuthFacade,
    private val finishPaymentHandler: FinishPaymentHandler,
) : BaseViewModel<YPayActivityState, Unit>(
    initialState = YPayActivityState(),
    storeConfig = storeConfig,
    router = router,
) {
    private var started = false

    /**
     * On the sheet's first creation: follows the network, signs in when there is no account token,
     * then opens the payment screen. A recreated activity keeps its screens.
     */
    fun onActivityCreate() {
        // The view model outlives activity recreation, so a later onActivityCreate returns here
        // and neither coroutine is started twice.
        if (started) return
        started = true
        intent {
            // Every connectivity change is copied into hasConnections; this collection does not
            // end on its own.
            networkConnection.state.collect { reducer { state.copy(hasConnections = it) } }
        }
        intent {
            if (authFacade.tokenState.value !is AuthFacade.TokenState.Authorized) {
                router.navigateTo(YPayScreen.Login.Auth(AuthStartOption.DEFAULT))
            }
            // Suspends until the token state is Authorized, returning at once if it already is;
            // only then is the payment screen requested.
            authFacade.tokenState.first { it is AuthFacade.TokenState.Authorized }
            router.navigateTo(YPayScreen.Payment)
        }
    }

    /**
     * Pairs with onPause: each resume attaches the current activity's navigator, and each pause
     * detaches it.
     */
    fun onResume(navigator: YPayNavigator) = router.setNavigator(navigator)

    fun onPause() = router.removeNavigator()

    fun onCloseBottomSheet() = finishPaymentHandler.finish()

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<YPayActivityViewModel>
}
