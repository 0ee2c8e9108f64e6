/*
 * Injectable holder of the dispatcher that backend calls and other blocking work run on.
 */
package com.yandex.pay.base.architecture.coroutines

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class CoroutineDispatchers @Inject constructor() {
    val io: CoroutineDispatcher = Dispatchers.IO
}
