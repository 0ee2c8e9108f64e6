package com.yandex.pay.base.architecture.dagger

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The activity's component, kept in its ViewModelStore: made once, it outlives configuration changes
 * and goes when the activity finishes.
 */
internal fun <T : Any> ComponentActivity.scopedComponent(create: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    val factory = object : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = modelClass.cast(ComponentHolder(create()))!!
    }
    @Suppress("UNCHECKED_CAST")
    (ViewModelProvider(this, factory)[ComponentHolder::class.java].component as T)
}

internal class ComponentHolder(val component: Any) : ViewModel()
