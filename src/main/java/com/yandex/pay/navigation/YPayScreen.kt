package com.yandex.pay.navigation

import com.yandex.pay.models.domain.CashbackLimits
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.presentation.auth.AuthStartOption

/**
 * The places the sheet's view models navigate to.
 */
internal sealed class YPayScreen {
    object Payment : YPayScreen()

    sealed class PaymentFlow : YPayScreen() {
        object Confirm3DS : PaymentFlow()
        object PaymentResult : PaymentFlow()
    }

    data class CashbackInfo(val limits: CashbackLimits?) : YPayScreen()
    data class CardList(val cardsSize: Int) : YPayScreen()
    object AddCardFlow : YPayScreen()
    data class BillingContactList(val contactsSize: Int) : YPayScreen()

    /** The form of a billing contact; a new one without [contact]. */
    data class EditContact(val contact: Contact?) : YPayScreen()

    /** The screen before this one. */
    object Back : YPayScreen()

    /** A page opened in the browser. */
    data class ExternalLink(val url: String) : YPayScreen()

    sealed class Login : YPayScreen() {
        data class Auth(val option: AuthStartOption) : Login()
    }
}
