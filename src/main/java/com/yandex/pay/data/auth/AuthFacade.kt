package com.yandex.pay.data.auth

import com.yandex.pay.di.sdk.SdkScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The account token the backend calls carry; sign-in hands a new one in, replacing the old. */
@SdkScope
internal class AuthFacade @Inject constructor() {
    sealed interface TokenState {
        data class Authorized(val token: String) : TokenState
        object Empty : TokenState
    }

    private val state = MutableStateFlow<TokenState>(TokenState.Empty)
    val tokenState: StateFlow<TokenState> = state.asStateFlow()

    fun updateToken(token: String) {
        state.value = TokenState.Authorized(token)
    }
}
