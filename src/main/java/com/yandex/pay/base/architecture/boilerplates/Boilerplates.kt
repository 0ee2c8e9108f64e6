package com.yandex.pay.base.architecture.boilerplates

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import com.yandex.pay.base.architecture.dagger.abstrations.IActivityComponentHost
import com.yandex.pay.base.architecture.boilerplates.viewmodel.ViewModelFactory
import com.yandex.pay.base.architecture.dagger.abstrations.IViewModelComponent
import kotlin.properties.ReadOnlyProperty

/**
 * The fragment's view model, made from the fragment's arguments by the view model factory of its activity's component.
 */
internal inline fun <reified VM : ViewModel> Fragment.injectedViewModel(): Lazy<VM> = viewModels {
    ((requireActivity() as IActivityComponentHost<*>).component as IViewModelComponent).viewModeFactory
        .also { (it as? ViewModelFactory)?.args = arguments }
}

/**
 * The binding of the fragment's current view, bound again when the view is recreated.
 */
internal fun <T : ViewBinding> Fragment.viewBinding(bindingInitializer: (View) -> T): ReadOnlyProperty<Fragment, T> {
    var binding: T? = null
    return ReadOnlyProperty { fragment, _ ->
        binding?.takeIf { it.root === fragment.view } ?: bindingInitializer(fragment.requireView()).also { binding = it }
    }
}
