package com.yandex.pay.base.architecture.mvi

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.yandex.pay.base.architecture.mvi.components.observe

/**
 * A screen of one store: renders each state and handles each side effect while its view is started.
 */
internal abstract class BaseFragment<S : Any, E : Any>(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    abstract val viewModel: BaseViewModel<S, E>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.observe(viewLifecycleOwner, ::render, ::sideEffect)
    }

    open fun render(state: S) {}

    open fun sideEffect(sideEffect: E) {}
}
