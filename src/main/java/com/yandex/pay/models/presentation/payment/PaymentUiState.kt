/*
 * Models the payment sheet: the avatar, bottom bar, content, connection flag, and the
 * fingerprinting fields from which the hidden web view's instruction is derived. Content is
 * Loading until it holds the summary, card, plus-points and billing-contact states, each a small
 * sealed set of cases. Errors go out as a one-off side effect with a message, icon and duration.
 */
package com.yandex.pay.models.presentation.payment

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.yandex.pay.CurrencyCode
import com.yandex.pay.models.domain.Cookie
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.domain.contact.BillingContact

/**
 * webViewState is computed on each read and never stored, so a copy() cannot leave it out of step
 * with the three fingerprinting fields.
 */
internal data class PaymentUiState(
    val userAvatar: Drawable? = null,
    val bottomBarState: BottomBarState = BottomBarState(),
    val contentState: PaymentContentState = PaymentContentState.Loading,
    val hasConnections: Boolean = true,
    val isFingerprinting: Boolean = false,
    val fingerprintingUrl: String? = null,
    val fingerprintingCookie: Cookie? = null,
) {
    /** The hidden page loads while fingerprinting, with the session cookie. */
    val webViewState: WebViewState
        get() = if (isFingerprinting && fingerprintingUrl != null && fingerprintingCookie != null) {
            // The null checks above smart-cast the url and cookie to non-null.
            WebViewState.LoadHiddenIframe(fingerprintingUrl, fingerprintingCookie)
        } else {
            // If any of the three is missing, the view is hidden: isFingerprinting true with a
            // null cookie gives Hide.
            WebViewState.Hide
        }
}

/**
 * The pay button starts DISABLED and the legal text hidden.
 */
internal data class BottomBarState(
    val payButtonState: PayButtonState = PayButtonState.DISABLED,
    val showLegal: Boolean = false,
) {
    enum class PayButtonState { ENABLED, DISABLED, LOADING, ERROR, REQUIRE_BILLING_CONTACT }
}

internal sealed class PaymentContentState {
    data class Content(
        val summaryState: SummaryState,
        val cardsState: CardsState,
        val pointsState: PlusPointsState,
        val billingContactState: BillingContactState,
    ) : PaymentContentState()

    object Loading : PaymentContentState()
}

/** orderSum is the backend's decimal string; isEnabled: plus points pay part of the sum. */
internal data class SummaryState(
    val merchantName: String,
    val orderSum: String,
    val currencyCode: CurrencyCode,
    val isEnabled: Boolean,
)

internal sealed class CardsState {
    /**
     * Holds one card, the one the sheet pays with.
     */
    data class Cards(val userCard: UserCard) : CardsState()
    object NoCards : CardsState()
}

internal sealed class PlusPointsState {
    object NoPoints : PlusPointsState()
    object PlusPointLimitReached : PlusPointsState()
    data class PlusPoints(val points: Int) : PlusPointsState()
}

/**
 * The cases are: no contact needed, none given, or one contact with its validation status and
 * selection flag.
 */
internal sealed class BillingContactState {
    object NotNeeds : BillingContactState()
    object Empty : BillingContactState()
    data class Contact(val contact: BillingContact) : BillingContactState()
}

internal sealed class PaymentSideEffect {
    /**
     * The constructor order is message, icon, duration, unlike the edit-contact Error, which takes
     * duration before icon.
     */
    data class Error(@StringRes val errorMessage: Int, @DrawableRes val icon: Int, val duration: Int) : PaymentSideEffect()
}

internal sealed class WebViewState {
    object Hide : WebViewState()
    /**
     * Carries the fingerprinting page and the session cookie to send with it.
     */
    data class LoadHiddenIframe(val url: String, val cookie: Cookie) : WebViewState()
}
