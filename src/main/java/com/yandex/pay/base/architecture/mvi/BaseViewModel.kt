package com.yandex.pay.base.architecture.mvi

import androidx.lifecycle.ViewModel
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.navigation.Router
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A store of one screen: its state, its one-off side effects and the router it navigates with.
 * Intents change it through mvi.components (intent, reducer, sideEffect).
 */
internal abstract class BaseViewModel<S : Any, E : Any>(
    initialState: S,
    internal val storeConfig: YPayStoreConfig,
    protected val router: Router,
) : ViewModel() {
    internal val stateFlow = MutableStateFlow(initialState)

    // Buffered, so effects sent while no screen observes are delivered when it does.
    internal val sideEffects = Channel<E>(Channel.BUFFERED)

    fun observeState(): StateFlow<S> = stateFlow
}
