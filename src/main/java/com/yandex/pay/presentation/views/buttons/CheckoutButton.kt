/*
 * A payment button that inflates its own layout into this ConstraintLayout and shows one of five
 * looks: a loading shimmer, the order sum, payment in progress, success, or an error message.
 * Callers pass a State to update(). It posts the matching switch method to the view's queue, so
 * every change runs on the UI thread in the order it was requested. Each switch method sets the
 * root background, the enabled flags, and the visibility of the shimmer, button container,
 * progress group and title. The constructor starts the button in Loading. onClick attaches the
 * caller's callback to this view.
 */
package com.yandex.pay.presentation.views.buttons

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.hide
import com.yandex.pay.core.utils.hideAnimated
import com.yandex.pay.core.utils.show
import com.yandex.pay.core.utils.showAnimated
import com.yandex.pay.databinding.YpayViewCheckoutButtonBinding

/**
 * Кнопка оплаты в ЯPay
 */
class CheckoutButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Loading, CheckingOut and CheckedOut are singletons matched by identity, while Normal and
     * Error carry data. State is a plain interface, so any other implementation matches no branch
     * in update() and leaves the view unchanged.
     */
    interface State {
        object Loading : State
        object CheckingOut : State
        data class Normal(
            val orderSum: String,
            val isEnabled: Boolean,
        ) : State

        object CheckedOut : State
        data class Error(
            @StringRes val msgRes: Int,
        ) : State
    }


    /**
     * Passing this as the parent attaches the inflated layout to this view, so the binding's
     * children live inside it.
     */
    private val binding =
        YpayViewCheckoutButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        // SRC_IN keeps the spinner's shape but paints it white, so the default tint does not clash
        // with the button background.
        binding.yandexpayProgressBar.indeterminateDrawable
            .setColorFilter(
                ResourcesCompat.getColor(resources, R.color.ypay_static_white, context.theme),
                PorterDuff.Mode.SRC_IN
            )

        // This background is loaded once here and applied to both the root and the shimmer below.
        val buttonNormalBg = ResourcesCompat.getDrawable(resources, R.drawable.ypay_bg_checkout_button, context.theme)

        binding.root.apply {
            background = buttonNormalBg
            foreground = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ypay_ripple_checkout_button,
                context.theme
            )
            // The ripple foreground needs the root to be clickable and focusable before it reacts
            // to touches.
            isClickable = true
            isFocusable = true
        }

        binding.ypayShimmer.background = buttonNormalBg

        // Because update() posts, the Loading look is applied only when the view's queue runs this
        // call, not during construction.
        update(State.Loading)
    }

    /**
     * The listener sits on this view, whose isEnabled is false in every state except Normal with
     * isEnabled true, so a disabled view does not deliver the click.
     */
    fun onClick(onClick: () -> Unit) {
        setOnClickListener {
            onClick.invoke()
        }
    }

    /**
     * Posting defers the change; if several calls are queued, they run in order and the last one
     * decides the final look.
     */
    fun update(state: State) {
        post {
            when (state) {
                State.Loading -> switchToLoading()
                State.CheckingOut -> switchToCheckingOut()
                State.CheckedOut -> switchToCheckedOut()
                is State.Error -> switchToError(state)
                is State.Normal -> switchToNormal(state)
            }
        }
    }

    /**
     * The title is shown with its icons cleared but its text left as the previous state set it.
     */
    private fun switchToLoading() {
        isEnabled = false

        binding.root.background =
            ResourcesCompat.getDrawable(resources, R.drawable.ypay_bg_checkout_button_progress, context.theme)

        binding.yandexpayCheckoutButtonPrice.isEnabled = false
        binding.yandexpayCheckoutProgressIndicationGroup.hideAnimated()
        binding.yandexpayButtonContainer.hideAnimated()

        binding.ypayShimmer.showAnimated()

        binding.yandexpayProgressIndicationTitle.apply {
            showAnimated()

            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Only this state re-enables the view, and only when state.isEnabled is true. For example,
     * Normal("1 000 ₽", false) shows the sum with both flags false.
     */
    private fun switchToNormal(state: State.Normal) {
        isEnabled = state.isEnabled
        val buttonNormalBg = ResourcesCompat.getDrawable(resources, R.drawable.ypay_bg_checkout_button, context.theme)
        binding.root.background = buttonNormalBg

        binding.yandexpayCheckoutButtonPrice.isEnabled = state.isEnabled

        binding.ypayShimmer.hideAnimated()
        binding.yandexpayCheckoutProgressIndicationGroup.hideAnimated()
        binding.yandexpayButtonContainer.showAnimated()
        binding.yandexpayProgressIndicationTitle.hideAnimated()

        binding.yandexpayCheckoutButtonPrice.text = state.orderSum
    }

    /**
     * Unlike the other states, this one uses instant hide and show rather than animations, so the
     * in-progress look appears at once.
     */
    private fun switchToCheckingOut() {
        isEnabled = false
        binding.root.background =
            ResourcesCompat.getDrawable(resources, R.drawable.ypay_bg_checkout_button_progress, context.theme)

        binding.yandexpayCheckoutButtonPrice.isEnabled = false
        binding.ypayShimmer.hide()
        binding.yandexpayButtonContainer.hide()
        binding.yandexpayCheckoutProgressIndicationGroup.show()
        binding.yandexpayProgressIndicationTitle.apply {
            show()
        }

        binding.yandexpayProgressIndicationTitle.apply {
            setTextColor(ResourcesCompat.getColor(resources, R.color.ypay_static_white, context.theme))
            setText(R.string.ypay_payment_in_progress)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * The relative drawable puts the checkmark at the end side, which is the right in
     * left-to-right layouts and the left in right-to-left ones.
     */
    private fun switchToCheckedOut() {
        isEnabled = false
        binding.root.background =
            ResourcesCompat.getDrawable(resources, R.drawable.ypay_bg_button_done, context.theme)

        binding.yandexpayCheckoutButtonPrice.isEnabled = false
        binding.ypayShimmer.hideAnimated()
        binding.yandexpayButtonContainer.hideAnimated()
        binding.yandexpayCheckoutProgressIndicationGroup.hideAnimated()

        binding.yandexpayProgressIndicationTitle.apply {
            showAnimated()

            setTextColor(ResourcesCompat.getColor(resources, R.color.ypay_static_white, context.theme))
            setText(R.string.ypay_payment_success)
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ypay_ic_done_checkmark,
                0
            )
        }
    }

    /**
     * msgRes must be a string resource id, because setText(Int) resolves it as one. The error mark
     * goes at the end side, like the success checkmark.
     */
    private fun switchToError(state: State.Error) {
        isEnabled = false
        binding.root.background =
            ResourcesCompat.getDrawable(resources, R.drawable.ypay_bg_checkout_button_error, context.theme)

        binding.yandexpayCheckoutButtonPrice.isEnabled = false
        binding.ypayShimmer.hideAnimated()
        binding.yandexpayButtonContainer.hideAnimated()
        binding.yandexpayCheckoutProgressIndicationGroup.hideAnimated()

        binding.yandexpayProgressIndicationTitle.apply {
            showAnimated()

            setTextColor(ResourcesCompat.getColor(resources, R.color.ypay_text_negative, context.theme))
            setText(state.msgRes)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ypay_ic_error_mark, 0)
        }
    }
}
