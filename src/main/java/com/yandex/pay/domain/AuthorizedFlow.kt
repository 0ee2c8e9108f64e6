package com.yandex.pay.domain

import com.yandex.pay.data.auth.AuthFacade
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/** Loads again with each new token, so a sign-in as another user reloads what the screen shows. */
internal fun <T> AuthFacade.onEachToken(load: suspend () -> T): Flow<T> =
    tokenState.filterIsInstance<AuthFacade.TokenState.Authorized>().map { load() }
