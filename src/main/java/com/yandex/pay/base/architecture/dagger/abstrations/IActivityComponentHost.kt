package com.yandex.pay.base.architecture.dagger.abstrations

import androidx.lifecycle.ViewModelProvider

/**
 * An activity that owns the component its screens are built from.
 */
internal interface IActivityComponentHost<T : Any> {
    val component: T
}

/**
 * A component that makes the view models of its screens.
 */
internal interface IViewModelComponent {
    val viewModeFactory: ViewModelProvider.Factory
}
