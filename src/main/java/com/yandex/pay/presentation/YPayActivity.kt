/*
 * Hosts the payment bottom sheet: it builds its DI component from the intent extras, gets its view
 * model from that component, and owns a navigator for the fragment container. Lifecycle events are
 * forwarded to the view model: create, pause, and resume, where the navigator is passed in. Each
 * state the view model emits shows or dismisses a network-error snackbar. When the sheet becomes
 * hidden, the top fragment is told first if it implements BottomSheetCloseInterceptor, and then
 * the view model. attachBaseContext applies the locale chosen in YaPay before any resources load.
 */
package com.yandex.pay.presentation

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.Locale.EN
import com.yandex.pay.Locale.RU
import com.yandex.pay.Locale.SYSTEM
import com.yandex.pay.PaymentData
import com.yandex.pay.R
import com.yandex.pay.YPayConfig
import com.yandex.pay.YaPay
import com.yandex.pay.base.architecture.dagger.abstrations.IActivityComponentHost
import com.yandex.pay.base.architecture.dagger.scopedComponent
import com.yandex.pay.base.architecture.mvi.components.observe
import com.yandex.pay.base.ui.views.YPayBottomSheetBehavior
import com.yandex.pay.base.ui.views.YPayBottomSheetCallback
import com.yandex.pay.core.utils.createErrorSnackbar
import com.yandex.pay.core.utils.lazyUnsafe
import com.yandex.pay.databinding.YpayActivityBinding
import com.yandex.pay.di.activity.YPayActivityComponent
import com.yandex.pay.di.sdk.SdkComponentHolder
import com.yandex.pay.models.presentation.LanguageCode
import com.yandex.pay.models.presentation.YPayActivityState
import com.yandex.pay.navigation.YPayNavigator
import java.util.Locale

/**
 * Major screen for bottom sheet view.
 *
 * Operates with all possible fragments.
 */
internal class YPayActivity : AppCompatActivity(), IActivityComponentHost<YPayActivityComponent> {

    /**
     * Building the component reads payConfig and paymentData from the intent, so either missing
     * extra throws IllegalStateException on first access.
     */
    override val component: YPayActivityComponent by scopedComponent {
        SdkComponentHolder.getInstance(this@YPayActivity)
            .paymentSessionFacade
            .sessionComponent(payConfig)
            .activityComponentFactory().create(paymentData)
    }

    /**
     * The factory comes from the component, so the first viewModel access also builds the
     * component.
     */
    private val viewModel by viewModels<YPayActivityViewModel> { component.viewModeFactory }

    /**
     * The resolver lambda returns this activity on demand rather than capturing it at
     * construction; the navigator is handed to the view model on every resume.
     */
    private val navigator = YPayNavigator(
        fragmentContainerId = R.id.ypay_container,
        transitionName = TRANSITION_NAME,
        fragmentManager = supportFragmentManager,
        hostActivityResolver = { this@YPayActivity }
    )

    /**
     * Re-read from the intent on every access; checkNotNull throws IllegalStateException with the
     * given message when the extra is absent.
     */
    private val payConfig: YPayConfig
        get() = checkNotNull(intent.getParcelableExtra<YPayConfig>(CONFIG_EXTRA_KEY)) { "no config provided" }

    private val paymentData: PaymentData
        get() = checkNotNull(intent.getParcelableExtra<PaymentData>(PAYMENT_DATA_EXTRA_KEY)) { "no payment data provided" }

    /**
     * Binding for main activity.
     */
    private lateinit var binding: YpayActivityBinding

    /**
     * Error bar [Snackbar] shown while there is no network connection.
     */
    private val errorSnackbar: Snackbar by lazyUnsafe {
        // Created lazily on the first render, after onCreate has set binding; the indefinite
        // length keeps it visible until render dismisses it.
        createErrorSnackbar(
            activity = this,
            contentView = binding.root,
            message = getString(com.yandex.pay.base.R.string.ypay_payment_error_network),
            length = Snackbar.LENGTH_INDEFINITE,
            iconResId = com.yandex.pay.base.R.drawable.ypay_ic_no_signal
        )
    }

    /**
     * Create a binding instance, initialize bottom view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = YpayActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Here we add handler for "Yandex Pay" bottom sheet.
        attachBottomSheetBehaviour(binding.yandexpayWindowWithHandle as ViewGroup)

        // Here, it is also necessary to add a handler to the part above the bottom sheet.
        // Clicking on it closes the bottom sheet.
        binding.ypayCoordinator.setOnClickListener { viewModel.onCloseBottomSheet() }
        // Only state is rendered; side effects are ignored.
        viewModel.observe(
            this,
            state = ::render,
            sideEffect = {}
        )
        viewModel.onActivityCreate()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    /**
     * Runs once the fragments have resumed, so the navigator is passed on only after they are
     * active; it pairs with onPause.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        viewModel.onResume(navigator)
    }

    /**
     * The sheet opens expanded, and a click outside it hides the sheet, which the callback turns
     * into close events through sendCloseEventIfHidden.
     */
    private fun <T : ViewGroup> attachBottomSheetBehaviour(view: T) = view.let {
        val behaviour = YPayBottomSheetBehavior.from(it)

        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        behaviour.setOnClickOutsideFromBottomSheet { behaviour.state = BottomSheetBehavior.STATE_HIDDEN }
        behaviour.addBottomSheetCallback(
            YPayBottomSheetCallback(
                onStateChanged = { _, state -> sendCloseEventIfHidden(state) },
            )
        )
        behaviour
    }

    /**
     * Locale.setDefault changes the process-wide default locale, so formatting elsewhere in the
     * app follows it; the returned context resolves resources in the chosen language.
     */
    private fun createConfigWithLocale(context: Context, languageCode: LanguageCode): Context {
        val locale = Locale(languageCode.code)
        Locale.setDefault(locale)

        val configurationOverride = Configuration(context.resources.configuration)
        configurationOverride.setLocale(locale)

        return context.createConfigurationContext(configurationOverride)
    }

    private fun createOverrideConfigurationContext(context: Context): Context =
        when (YaPay.locale) {
            // The system locale leaves the base context untouched.
            SYSTEM -> context
            RU -> createConfigWithLocale(context, LanguageCode.RU)
            EN -> createConfigWithLocale(context, LanguageCode.EN)
        }

    /**
     * The interceptor runs before the view model, and only the last fragment in the manager's list
     * is checked; any other state is ignored.
     */
    private fun sendCloseEventIfHidden(newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            (supportFragmentManager.fragments.lastOrNull() as? BottomSheetCloseInterceptor)
                ?.onCloseBottomSheet()
            viewModel.onCloseBottomSheet()
        }
    }

    private fun render(yPayActivityState: YPayActivityState) {
        if (yPayActivityState.hasConnections) {
            errorSnackbar.dismiss()
        } else {
            errorSnackbar.show()
        }
    }

    /**
     * Fragments implement this to be told the sheet was hidden before the view model handles the
     * close.
     */
    interface BottomSheetCloseInterceptor {
        fun onCloseBottomSheet()
    }

    companion object {
        /**
         * Extra keys under which callers must put the config and payment data in the launching
         * intent.
         */
        const val CONFIG_EXTRA_KEY = "config_extra_key"
        const val PAYMENT_DATA_EXTRA_KEY = "payment_data_extra_key"

        private const val TRANSITION_NAME = "paymentTransition"
    }

    /**
     * attachBaseContext runs before onCreate, so every resource this activity loads uses the
     * overridden locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(createOverrideConfigurationContext(newBase))
    }
}
