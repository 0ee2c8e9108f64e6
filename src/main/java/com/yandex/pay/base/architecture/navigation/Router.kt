package com.yandex.pay.base.architecture.navigation

import com.yandex.pay.YPayResult
import com.yandex.pay.di.activity.ActivityScope
import com.yandex.pay.navigation.YPayNavigator
import com.yandex.pay.navigation.YPayScreen
import javax.inject.Inject

/**
 * Hands navigation commands to the navigator of the resumed activity; commands given while it is
 * paused wait for the next resume.
 */
@ActivityScope
internal class Router @Inject constructor() {
    private var navigator: YPayNavigator? = null
    private val pending = ArrayDeque<(YPayNavigator) -> Unit>()

    fun setNavigator(navigator: YPayNavigator) {
        this.navigator = navigator
        while (pending.isNotEmpty()) pending.removeFirst()(navigator)
    }

    fun removeNavigator() {
        navigator = null
    }

    fun navigateTo(screen: YPayScreen) = execute { it.navigateTo(screen) }

    fun back() = execute { it.back() }

    /**
     * Closes the sheet, handing [result] to the caller of YPayContract.
     */
    fun finish(result: YPayResult) = execute { it.finish(result) }

    private fun execute(command: (YPayNavigator) -> Unit) {
        navigator?.let(command) ?: pending.addLast(command)
    }
}
