/*
 * Hosts one MainButton inflated into this frame and forwards its clicks to a replaceable callback.
 * The listener is set once in init and reads onMainButtonClick only when a click happens, so
 * reassigning the callback works without registering again. updateButton sets state, title and
 * callback together, while updateButtonState changes only the state.
 */
package com.yandex.pay.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.yandex.pay.databinding.YpayViewBottomBarBinding
import com.yandex.pay.presentation.views.buttons.MainButton

internal class BottomBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * With attachToParent true, the inflated layout is added as a child of this frame, so no
     * separate addView call is needed.
     */
    private val binding: YpayViewBottomBarBinding = YpayViewBottomBarBinding
        .inflate(
            /* inflater = */ LayoutInflater.from(context),
            /* parent = */ this,
            /* attachToParent = */ true,
        )

    private val mainButton: MainButton = binding.ypayButton

    var mainButtonTitle: String
        get() = mainButton.title
        set(value) {
            mainButton.title = value
        }

    /**
     * When this is null, clicks on the button do nothing.
     */
    var onMainButtonClick: (() -> Unit)? = null

    init {
        binding.ypayButton.setOnClickListener {
            onMainButtonClick?.invoke()
        }
    }

    fun updateButton(
        state: MainButton.State,
        title: String,
        onClick: (() -> Unit)?,
    ) {
        binding.ypayButton.update(state)
        mainButtonTitle = title
        onMainButtonClick = onClick
    }

    fun updateButtonState(state: MainButton.State) {
        binding.ypayButton.update(state)
    }
}
