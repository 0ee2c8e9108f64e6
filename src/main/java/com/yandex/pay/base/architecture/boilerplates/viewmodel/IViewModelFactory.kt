package com.yandex.pay.base.architecture.boilerplates.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject

/**
 * A view model's own (assisted) factory; components bind each into a map by view model class.
 */
internal interface IViewModelFactory {
    interface IEmptyArgsViewModelFactory<VM : ViewModel> : IViewModelFactory {
        fun create(): VM
    }
}

/**
 * Makes each view model with its factory from the component's map.
 */
internal class ViewModelFactory @Inject constructor(
    private val factories: Map<Class<*>, @JvmSuppressWildcards IViewModelFactory>,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.cast((factories.getValue(modelClass) as IViewModelFactory.IEmptyArgsViewModelFactory<*>).create())!!
}
