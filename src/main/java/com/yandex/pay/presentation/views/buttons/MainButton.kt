package com.yandex.pay.presentation.views.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.yandex.pay.base.R

/**
 * The sheet's main action button. Only ENABLED takes taps; LOADING is drawn apart from DISABLED
 * (activated), and the screen shows the progress in the title.
 */
internal class MainButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatButton(context, attrs) {

    enum class State { ENABLED, DISABLED, LOADING }

    var title: String
        get() = text.toString()
        set(value) {
            text = value
        }

    init {
        isAllCaps = false
        background = ContextCompat.getDrawable(context, R.drawable.ypay_bg_main_button)
        setTextColor(ContextCompat.getColorStateList(context, R.color.ypay_main_button_text))
    }

    fun update(state: State) {
        isEnabled = state == State.ENABLED
        isActivated = state == State.LOADING
    }
}
