package com.yandex.pay.base.architecture.mvi.components

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Where intents run (the view model's scope, on the main thread): a failing intent is logged and
 * ends alone, the store lives on.
 */
internal class YPayStoreConfig @Inject constructor() {
    val coroutineContext: CoroutineContext =
        CoroutineExceptionHandler { _, error -> Log.e("YPayStore", "intent failed", error) }
}

/**
 * What an intent sees: the current state of its store.
 */
internal class IntentContext<S : Any, E : Any>(internal val store: BaseViewModel<S, E>) {
    val state: S get() = store.stateFlow.value
}

internal fun <S : Any, E : Any> BaseViewModel<S, E>.intent(block: suspend IntentContext<S, E>.() -> Unit): Job =
    viewModelScope.launch(storeConfig.coroutineContext) { IntentContext(this@intent).block() }

/**
 * Replaces the state with what [reduce] makes of the current one.
 */
internal fun <S : Any, E : Any> IntentContext<S, E>.reducer(reduce: IntentContext<S, E>.() -> S) {
    store.stateFlow.value = reduce()
}

internal suspend fun <S : Any, E : Any> IntentContext<S, E>.sideEffect(sideEffect: E) {
    store.sideEffects.send(sideEffect)
}

/**
 * Hands every state and side effect to [owner] while it is started.
 */
internal fun <S : Any, E : Any> BaseViewModel<S, E>.observe(
    owner: LifecycleOwner,
    state: (S) -> Unit,
    sideEffect: (E) -> Unit,
) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch { observeState().collect { state(it) } }
            sideEffects.receiveAsFlow().collect { sideEffect(it) }
        }
    }
}
