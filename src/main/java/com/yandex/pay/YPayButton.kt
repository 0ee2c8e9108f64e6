/*
 * Shows a payment button that draws itself from states supplied by a store host and reports clicks
 * and lifecycle events back to that host. Until bindWithComponent runs there is no host, so the
 * view only reacts to its own setters and layout. Binding launches a state observer in the
 * button's coroutine scope, and each state goes through render, then setState, then the current
 * configurator. Type, color scheme and corner radius are read from XML attributes and can later be
 * changed through setters. Each setter replays the last stored state or rebuilds the ripple
 * background, so the view changes without waiting for a new state.
 */
package com.yandex.pay

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import com.yandex.pay.base.R
import com.yandex.pay.base.architecture.mvi.components.StoreHost
import com.yandex.pay.core.utils.getCompatDrawable
import com.yandex.pay.core.utils.getDp
import com.yandex.pay.core.utils.isDarkMode
import com.yandex.pay.core.utils.currentPayLocale
import com.yandex.pay.core.utils.lazyMutable
import com.yandex.pay.core.utils.subScope
import com.yandex.pay.databinding.YpayViewPayButtonBinding
import com.yandex.pay.di.ypaybutton.YPayButtonComponent
import com.yandex.pay.models.presentation.getCode
import com.yandex.pay.models.presentation.ypaybutton.YPayButtonSideEffect
import com.yandex.pay.presentation.ypaybutton.YPayButtonStoreHost
import com.yandex.pay.presentation.ypaybutton.YandexPayButtonSizeRange
import com.yandex.pay.presentation.ypaybutton.YandexPayButtonState
import com.yandex.pay.presentation.ypaybutton.configurator.YandexPayCheckoutConfigurator
import com.yandex.pay.presentation.ypaybutton.configurator.YandexPayClassicViewConfigurator
import com.yandex.pay.presentation.ypaybutton.configurator.YandexPayViewConfigurator
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Represents YandexPayButton component.
 */
public class YPayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as parent attaches the layout's children directly to the button.
     */
    private val binding = YpayViewPayButtonBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Width limit in pixels, rounded to a whole pixel; onMeasure enforces it.
     */
    private val minAllowedWidth = resources.getDimension(R.dimen.ypay_button_min_width).roundToInt()
    /**
     * SupervisorJob keeps a failing observer from cancelling its siblings, and Main.immediate runs
     * observers on the main thread without redispatching when already there.
     */
    private val buttonScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Stays null until bindWithComponent runs, and while it is null clicks only log an error.
     */
    private var storeHost: YPayButtonStoreHost? = null

    /**
     * Indicates which [YandexPayButtonSizeRange] is currently used
     */
    private var sizeRange: YandexPayButtonSizeRange = YandexPayButtonSizeRange.LARGE

    /**
     * Kept so that a type or color scheme change can redraw the current state without the host.
     */
    private var lastState: YandexPayButtonState = YandexPayButtonState.NoPersonalized(null, null)

    // Picks the view configurator for the current button type
    private var configurator: YandexPayViewConfigurator by lazyMutable(
        initializer = { getYandexPayViewConfigurator() },
        onChanged = { setState(lastState) },
    )

    /**
     * Allows to switch between CLASSIC and CHECKOUT button styles
     */
    public var yPayButtonType: YPayButtonType = extractButtonTypeAttributes(attrs)
        set(value) {
            // The equality guard skips rebuilding the configurator and background when the same
            // type is assigned again.
            if (field != value) {
                field = value
                // The configurator has to be replaced before setState, because setState renders
                // through whichever configurator is current.
                configurator = getYandexPayViewConfigurator()
                setState(lastState)
                applyBackground()
            }
        }

    /**
     * Allows you to set a color scheme type: light, dark or system.
     */
    public var colorScheme: ColorScheme = extractColorSchemeAttributes(attrs)
        set(value) {
            // Color scheme affects both the configurator output and the background drawable, so
            // both are refreshed.
            if (field != value) {
                field = value
                setState(lastState)
                applyBackground()
            }
        }

    /**
     * Determines the radius of the corners for the button background
     */
    public var cornerRadius: Float = extractCornerRadiusAttributes(attrs)
        set(value) {
            // Only the background depends on the radius, so no state re-render is needed.
            if (field != value) {
                field = value
                applyBackground()
            }
        }

    init {
        // Clips the avatar view to its outline, so it follows the shape its background defines.
        binding.ypayAvatar.clipToOutline = true
    }

    private fun applyBackground() {
        // The drawable must be a shape, because only GradientDrawable exposes cornerRadius; any
        // other type throws an IllegalStateException.
        val backgroundDrawable = getCompatDrawable(context, backgroundRes)
        if (backgroundDrawable !is GradientDrawable) {
            error(
                "Wrong drawable res for YandexPayButton. " +
                    "You should define in an XML file with the <shape> element "
            )
        }
        // Mutating first gives this view its own drawable state, so changing the radius does not
        // touch other users of the same resource.
        backgroundDrawable.mutate()
        backgroundDrawable.cornerRadius = cornerRadius
        val color = ColorStateList.valueOf(
            resources.getColor(
                R.color.ypay_payment_button_edge_effect,
                context.theme
            )
        )
        // With no mask layer, the ripple is bounded by the rounded shape drawable.
        background = RippleDrawable(color, backgroundDrawable, null)
    }

    private fun extractButtonTypeAttributes(attrs: AttributeSet?): YPayButtonType {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ypay_YandexPayButton, 0, 0)
        try {
            val buttonType = typedArray.getInt(R.styleable.ypay_YandexPayButton_ypay_button_type, 0)
            // The attribute is an index into the enum's declaration order; a missing attribute
            // gives 0, the first constant, and an out-of-range index throws.
            return YPayButtonType.values().getOrNull(buttonType)
                ?: error("Unsupported button type: $buttonType")
        } finally {
            // Recycling in finally releases the TypedArray even when the lookup throws.
            typedArray.recycle()
        }
    }

    private fun extractColorSchemeAttributes(attrs: AttributeSet?): ColorScheme {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ypay_YandexPayButton, 0, 0)
        try {
            val colorScheme = typedArray.getInt(R.styleable.ypay_YandexPayButton_ypay_color_scheme, 0)
            // For example, 0 gives SYSTEM, 2 gives DARK, and 3 throws, so the XML values must
            // match the order of ColorScheme.
            return ColorScheme.values().getOrNull(colorScheme)
                ?: error("Unsupported color scheme: $colorScheme")
        } finally {
            typedArray.recycle()
        }
    }

    private fun extractCornerRadiusAttributes(attrs: AttributeSet?): Float {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ypay_YandexPayButton, 0, 0)
        // Read before the try block; used as the radius in pixels when the attribute is absent.
        val defaultValue = resources.getDimension(R.dimen.ypay_corner_radius)
        try {
            return typedArray.getDimension(R.styleable.ypay_YandexPayButton_ypay_corner_radius, defaultValue)
        } finally {
            typedArray.recycle()
        }
    }

    private val backgroundRes: Int
        @DrawableRes
        get() = when (colorScheme) {
            // The when is exhaustive over ColorScheme, so adding a scheme requires a drawable
            // here.
            ColorScheme.LIGHT -> R.drawable.ypay_bg_checkout_button_light
            ColorScheme.DARK -> R.drawable.ypay_bg_checkout_button_dark
            ColorScheme.SYSTEM -> R.drawable.ypay_bg_checkout_button_system
        }

    private fun getYandexPayViewConfigurator(): YandexPayViewConfigurator =
        when (yPayButtonType) {
            YPayButtonType.PAY -> YandexPayClassicViewConfigurator(binding)
            YPayButtonType.CHECKOUT -> YandexPayCheckoutConfigurator(binding)
        }

    private fun observe(
        host: StoreHost<YandexPayButtonState, YPayButtonSideEffect>,
        state: ((YandexPayButtonState) -> Unit)? = null,
        sideEffect: ((YPayButtonSideEffect) -> Unit)? = null
    ) {
        // Each callback that is given gets its own coroutine in buttonScope, so cancelChildren on
        // that scope stops it.
        state?.let { buttonScope.launch { host.observeState(body = it) } }
        sideEffect?.let { buttonScope.launch { host.observeSideEffect(body = it) } }
    }

    private fun render(state: YandexPayButtonState) {
        // The view is updated first, then the host is told that personalization finished, with the
        // size range and scheme it was drawn with.
        setState(state)
        storeHost?.onPersonalizationFinished(
            colorScheme = colorScheme,
            sizeRange = sizeRange,
            state = state,
            isDark = resources.isDarkMode()
        )
    }

    private fun setState(state: YandexPayButtonState) {
        // Stored before rendering, so setters that replay lastState always use the newest state.
        lastState = state
        configurator.render(
            sizeRange = sizeRange,
            colorScheme = colorScheme,
            locale = currentPayLocale().getCode(),
            state = state
        )
    }

    /**
     * Binds the button with the store host created by [buttonComponentFactory].
     */
    internal fun bindWithComponent(buttonComponentFactory: YPayButtonComponent.Factory) {
        // Stops observers from any earlier binding, so only one host drives the view at a time.
        buttonScope.coroutineContext.job.cancelChildren()
        val buttonStoreHost = buttonComponentFactory.create(
            buttonScope.subScope()
        ).buttonStoreHost

        storeHost = buttonStoreHost
        // Starts loading on the new host; the state it produces reaches render through the
        // observer launched next.
        buttonStoreHost.loadPersonalizedData()
        observe(buttonStoreHost, ::render)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The background is rebuilt on every attach, so it uses the resources current at that
        // moment.
        applyBackground()
        storeHost?.onAttach(
            colorScheme = colorScheme,
            sizeRange = sizeRange,
            isDark = resources.isDarkMode()
        )
    }

    override fun onDetachedFromWindow() {
        // Cancels the scope's children, stopping every observer launched through it; the scope
        // stays active, so a later bind launches again.
        buttonScope.coroutineContext.job.cancelChildren()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // For example, with a 300 px minimum and 250 px offered, the button is measured as exactly
        // 300 px wide.
        if (widthSize < minAllowedWidth) {
            // Posted so the message is logged after the measure pass; every undersized pass posts
            // one message.
            post {
                Log.e(
                    TAG,
                    "YPayButton has incorrect width. Min width must be " +
                        "${minAllowedWidth.getDp().roundToInt()} dp"
                )
            }
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(minAllowedWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Only the stored range changes here; it takes effect on the next setState, render or host
        // call.
        sizeRange = YandexPayButtonSizeRange.calculate(w)

        doOnPreDraw {
        }
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // The platform listener is blocked so that clicks always go through the host-aware
        // overload below.
        error("Use setOnClickListener(YPayButton.OnClickListener) override for setting the listener")
    }

    /**
     * Represents a listener called when the button is clicked.
     */
    public fun interface OnClickListener {
        /**
         * Invoked when button is clicked.
         */
        public fun onClick()
    }

    /**
     * Sets a listener called when the button is clicked.
     */
    public fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener {
            // Logs the hint when the button is not bound or no listener is set
            storeHost?.let {
                // The host is notified before the caller's listener runs; without a host, the
                // caller's listener is not called at all.
                it.onButtonClick()
                listener?.onClick()
            } ?: Log.e(
                TAG,
                "Please, bind YPayButton with the payment session via paymentSession::bindTo function"
            )
        }
    }

    public enum class ColorScheme {
        /**
         * Declaration order maps the XML color scheme values 0, 1 and 2 to these constants.
         */
        SYSTEM,
        LIGHT,
        DARK
    }

    private companion object {
        private const val TAG = "YandexPayButton"
    }
}
