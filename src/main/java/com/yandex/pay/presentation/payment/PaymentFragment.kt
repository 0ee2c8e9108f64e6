/*
 * Drives the payment screen by turning each PaymentUiState into the avatar, a recycler list, the
 * bottom bar and a hidden WebView, and by passing user taps to PaymentViewModel. render hands each
 * part of the state to its own update method; sideEffect turns error effects into snackbars. On
 * every Content or Loading state the list is rebuilt from scratch: the insert helpers append rows
 * to one mutable list in a fixed order. The WebView is configured in onViewCreated, and a page is
 * loaded only after its cookie has been stored.
 */
package com.yandex.pay.presentation.payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.yandex.pay.R
import com.yandex.pay.base.architecture.boilerplates.injectedViewModel
import com.yandex.pay.base.architecture.boilerplates.viewBinding
import com.yandex.pay.base.architecture.mvi.BaseFragment
import com.yandex.pay.core.utils.addIfNotNull
import com.yandex.pay.core.utils.isDebugBuild
import com.yandex.pay.core.utils.lazyUnsafe
import com.yandex.pay.core.utils.setLocked
import com.yandex.pay.core.utils.showErrorSnackbar
import com.yandex.pay.databinding.YpayFragmentPaymentBinding
import com.yandex.pay.models.presentation.payment.BillingContactState
import com.yandex.pay.models.presentation.payment.BottomBarState
import com.yandex.pay.models.presentation.payment.BottomBarState.PayButtonState
import com.yandex.pay.models.presentation.payment.CardsState
import com.yandex.pay.models.presentation.payment.PaymentContentState
import com.yandex.pay.models.presentation.payment.PaymentSideEffect
import com.yandex.pay.models.presentation.payment.PaymentUiState
import com.yandex.pay.models.presentation.payment.PlusPointsState
import com.yandex.pay.models.presentation.payment.SummaryState
import com.yandex.pay.models.presentation.payment.WebViewState
import com.yandex.pay.presentation.payment.adapter.AdapterContract
import com.yandex.pay.presentation.payment.adapter.ListItemType
import com.yandex.pay.presentation.payment.adapter.SummaryItemType
import com.yandex.pay.presentation.views.BottomBarWithAgreementView
import com.yandex.pay.presentation.views.buttons.MainButton
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The layout id passed to BaseFragment provides the views that binding reads, so binding is only
 * usable while the view exists.
 */
internal class PaymentFragment :
    BaseFragment<PaymentUiState, PaymentSideEffect>(R.layout.ypay_fragment_payment) {

    override val viewModel: PaymentViewModel by injectedViewModel()

    private val binding by viewBinding(YpayFragmentPaymentBinding::bind)
    /**
     * Created on first access, which is initViews attaching it to the recycler, so every later
     * setItems goes to that same instance.
     */
    private val contentAdapter: ListDelegationAdapter<List<AdapterContract>> by lazyUnsafe { contentAdapterFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        setupWebView()
    }

    /**
     * Avatar, locking, list, bottom bar and web view each read a separate part of the state, so a
     * single render call refreshes the whole screen.
     */
    override fun render(state: PaymentUiState) {
        updateAvatar(state)
        updateLockedStateByCheckout(state.bottomBarState)
        updateContentState(state.contentState)
        updateBottomBar(state.bottomBarState, state.hasConnections)
        updateWebView(state.webViewState)
    }

    override fun sideEffect(sideEffect: PaymentSideEffect) {
        when (sideEffect) {
            is PaymentSideEffect.Error -> {
                // errorMessage is a string resource id, resolved here; the snackbar is anchored to
                // the root view with the effect's own duration and icon.
                showErrorSnackbar(
                    binding.root,
                    getString(sideEffect.errorMessage),
                    sideEffect.duration,
                    sideEffect.icon
                )
            }
        }
    }

    private fun initViews() {
        binding.ypayAvatar.setOnClickListener {
            viewModel.selectUser()
        }
        binding.ypayBottomBar.onMainButtonClick = {
            viewModel.onCheckoutClick()
        }
        binding.ypayBottomBar.onLicenseAgreementTextClick = {
            viewModel.openLicenseAgreement()
        }
        binding.ypayRecycler.adapter = contentAdapter
    }

    /**
     * Locks the list and the lockable views while a checkout is loading or has failed. For
     * example, LOADING gives true and ENABLED gives false. The when has no else branch, so a new
     * PayButtonState value will not compile until it is sorted here.
     */
    private fun updateLockedStateByCheckout(bottomBarState: BottomBarState) {
        val isLocked = when (bottomBarState.payButtonState) {
            PayButtonState.ERROR, PayButtonState.LOADING -> true
            PayButtonState.DISABLED, PayButtonState.ENABLED, PayButtonState.REQUIRE_BILLING_CONTACT -> false
        }

        binding.lockableItems.setLocked(isLocked)
        binding.ypayRecycler.setLocked(isLocked)
    }

    /**
     * States other than Content and Loading leave the previous rows in place, but
     * notifyDataSetChanged below still redraws them.
     */
    private fun updateContentState(state: PaymentContentState) {
        if (state is PaymentContentState.Content) {
            // The row order is summary first, then the card row, the optional cashback row and the
            // optional contact row, which gives between two and four rows.
            val items = mutableListOf<AdapterContract>()
            insertSummary(items, state.summaryState)
            insertUserCard(items, state)
            insertPlusPoints(items, state)
            insertContact(items, state)
            contentAdapter.setItems(items)
        } else if (state is PaymentContentState.Loading) {
            // Skeleton shown while loading: one summary placeholder followed by three loading
            // rows.
            contentAdapter.setItems(
                listOf(
                    AdapterContract.SummaryItem(summaryItem = SummaryItemType.LoadingSummaryItem),
                    AdapterContract.ListItem(listItemType = ListItemType.LoadingItem),
                    AdapterContract.ListItem(listItemType = ListItemType.LoadingItem),
                    AdapterContract.ListItem(listItemType = ListItemType.LoadingItem),
                )
            )
        }
        // setItems on ListDelegationAdapter only replaces the backing list, so the whole list has
        // to be redrawn here.
        contentAdapter.notifyDataSetChanged()
    }

    private fun insertSummary(
        items: MutableList<AdapterContract>,
        summaryState: SummaryState
    ) {
        items.add(
            AdapterContract.SummaryItem(
                summaryItem = SummaryItemType.SummaryItem(
                    summaryState.merchantName,
                    summaryState.orderSum,
                    summaryState.currencyCode,
                    summaryState.isEnabled
                )
            )
        )
    }

    private fun insertUserCard(
        items: MutableList<AdapterContract>,
        state: PaymentContentState.Content
    ) {
        // Always adds exactly one row: the user's card when cards exist, otherwise an add-card
        // prompt. Each lambda sends the tap to its own view model handler.
        val item: ListItemType = when (val cardsState = state.cardsState) {
            is CardsState.Cards -> ListItemType.CardItem(cardsState.userCard) { viewModel.onCardClick() }
            is CardsState.NoCards -> ListItemType.AddCardItem { viewModel.onAddCardClick() }
        }
        items.add(AdapterContract.ListItem(listItemType = item))
    }

    private fun insertPlusPoints(
        items: MutableList<AdapterContract>,
        state: PaymentContentState.Content
    ) {
        // NoPoints gives null, which addIfNotNull skips, so no cashback row is shown. The
        // limit-reached case and the points case share the same click handler.
        val item = when (val pointsState = state.pointsState) {
            is PlusPointsState.NoPoints -> null
            is PlusPointsState.PlusPointLimitReached -> {
                AdapterContract.ListItem(
                    listItemType = ListItemType.CashBackItem(
                        ListItemType.CashBackItem.CashBackItemState.PlusPointLimitReached
                    ) { viewModel.onPlusPointsButtonClick() }
                )
            }
            is PlusPointsState.PlusPoints -> {
                AdapterContract.ListItem(
                    listItemType = ListItemType.CashBackItem(
                        ListItemType.CashBackItem.CashBackItemState.PlusPoints(pointsState.points)
                    ) { viewModel.onPlusPointsButtonClick() }
                )
            }
        }
        items.addIfNotNull(item)
    }

    private fun insertContact(
        items: MutableList<AdapterContract>,
        state: PaymentContentState.Content
    ) {
        // Contact and Empty both open the billing contacts on tap, and NotNeeds adds no row. For
        // example, a content state with a card, NoPoints and NotNeeds produces two rows: the
        // summary and the card.
        when (val contactState = state.billingContactState) {
            is BillingContactState.Contact -> items.add(
                AdapterContract.ContactItem(contactState.contact) {
                    viewModel.onOpenBillingContacts()
                }
            )
            BillingContactState.Empty -> items.add(AdapterContract.ContactHolder { viewModel.onOpenBillingContacts() })
            BillingContactState.NotNeeds -> {}
        }
    }

    private fun updateAvatar(paymentUiState: PaymentUiState) {
        // A null avatar falls back to the placeholder drawable, resolved with the current theme.
        val avatar = paymentUiState.userAvatar
        binding.ypayAvatar.setImageDrawable(
            avatar ?: ResourcesCompat.getDrawable(
                resources,
                com.yandex.pay.base.R.drawable.ypay_ic_avatar_placeholder,
                requireContext().theme
            )
        )
        // Clips the image to the view's outline; it is set again on every render.
        binding.ypayAvatar.clipToOutline = true
    }

    private fun updateBottomBar(checkoutButtonState: BottomBarState, hasConnections: Boolean) {
        // Only the title is chosen here. LOADING and REQUIRE_BILLING_CONTACT each have their own
        // text, and ERROR, ENABLED and DISABLED share the standard pay title.
        when (checkoutButtonState.payButtonState) {
            BottomBarState.PayButtonState.LOADING -> {
                binding.ypayBottomBar.mainButtonTitle = getString(com.yandex.pay.base.R.string.payment_button_title_loading)
            }
            BottomBarState.PayButtonState.ERROR,
            BottomBarState.PayButtonState.ENABLED,
            BottomBarState.PayButtonState.DISABLED -> {
                binding.ypayBottomBar.mainButtonTitle = getString(com.yandex.pay.base.R.string.ypay_payment_button_title)
            }
            BottomBarState.PayButtonState.REQUIRE_BILLING_CONTACT -> {
                binding.ypayBottomBar.mainButtonTitle = getString(com.yandex.pay.base.R.string.ypay_require_billing_contact_button_title)
            }
        }
        // showLegal decides whether the agreement text is shown; the button's enabled state comes
        // from buttonState.
        binding.ypayBottomBar.updateState(
            BottomBarWithAgreementView.State(
                showLicenseAgreement = checkoutButtonState.showLegal,
                mainButtonState = buttonState(
                    checkoutButtonState,
                    hasConnections
                )
            )
        )
    }

    /**
     * REQUIRE_BILLING_CONTACT gets its own title in updateBottomBar, yet the button is still
     * disabled. ENABLED becomes clickable only when hasConnections is true, so ENABLED with
     * hasConnections false gives DISABLED.
     */
    private fun buttonState(
        bottomBarState: BottomBarState,
        hasConnections: Boolean
    ): MainButton.State {
        return when (bottomBarState.payButtonState) {
            BottomBarState.PayButtonState.ERROR,
            BottomBarState.PayButtonState.DISABLED,
            BottomBarState.PayButtonState.REQUIRE_BILLING_CONTACT -> MainButton.State.DISABLED
            BottomBarState.PayButtonState.LOADING -> MainButton.State.LOADING
            BottomBarState.PayButtonState.ENABLED -> {
                when (hasConnections) {
                    true -> MainButton.State.ENABLED
                    false -> MainButton.State.DISABLED
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // JavaScript is on, file and content access are off, and the cache is bypassed, so each
        // load fetches the page again.
        binding.ypayWebview.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        binding.ypayWebview.webViewClient = paymentWebViewClient()
        // This setting is static and applies to every WebView in the process; it is enabled only
        // in debug builds.
        WebView.setWebContentsDebuggingEnabled(isDebugBuild())
    }

    private fun updateWebView(state: WebViewState) {
        when (state) {
            is WebViewState.Hide -> {
            }
            is WebViewState.LoadHiddenIframe -> {
                // The coroutine is tied to the view lifecycle, so destroying the view cancels a
                // pending cookie wait before loadUrl can run on a released binding.
                viewLifecycleOwner.lifecycleScope.launch {
                    // Wait until the cookie is stored before loading the page
                    suspendCancellableCoroutine<Unit> { continuation ->
                        CookieManager.getInstance().setCookie(
                            state.url,
                            state.cookie.value
                        ) { continuation.resume(Unit) }
                    }

                    // Runs only after the setCookie callback has resumed the coroutine, so the
                    // request carries the cookie from state.cookie.
                    binding.ypayWebview.loadUrl(state.url)
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; all screen data comes from the injected view model.
         */
        fun newInstance(): Fragment {
            return PaymentFragment()
        }
    }
}
