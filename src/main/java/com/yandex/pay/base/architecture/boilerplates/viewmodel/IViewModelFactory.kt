package com.yandex.pay.base.architecture.boilerplates.viewmodel

import android.os.Bundle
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

    /** Makes the view model from its screen's arguments. */
    interface IArgsViewModelFactory<VM : ViewModel> : IViewModelFactory {
        fun create(args: Bundle?): VM
    }
}

/**
 * Makes each view model with its factory from the component's map.
 */
internal class ViewModelFactory @Inject constructor(
    private val factories: Map<Class<*>, @JvmSuppressWildcards IViewModelFactory>,
) : ViewModelProvider.Factory {
    /** The arguments of the screen the view model is made for. */
    var args: Bundle? = null

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.cast(
            when (val factory = factories.getValue(modelClass)) {
                is IViewModelFactory.IArgsViewModelFactory<*> -> factory.create(args)
                else -> (factory as IViewModelFactory.IEmptyArgsViewModelFactory<*>).create()
            }
        )!!
}
