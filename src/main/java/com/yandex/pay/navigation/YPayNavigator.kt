/*
 * Turns each YPayScreen from the router into a fragment transaction, an outside intent or a
 * sign-in launch; activity work goes to whatever hostActivityResolver returns at call time.
 * Fragment screens pass through show, which swaps the one container and stacks the previous
 * screen, while Payment and Back unwind that stack. The sign-in result comes back to onSignIn,
 * which gives a token to the activity component's AuthFacade or closes the flow, and finish hands
 * a YPayResult back to the caller of the sheet.
 */
package com.yandex.pay.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.yandex.pay.YPayContract
import com.yandex.pay.YPayResult
import com.yandex.pay.base.architecture.dagger.abstrations.IActivityComponentHost
import com.yandex.pay.core.utils.setUpFragmentAnimation
import com.yandex.pay.core.utils.startActivitySafe
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.di.activity.YPayActivityComponent
import com.yandex.pay.models.presentation.auth.AuthStartOption
import com.yandex.pay.presentation.cashback.CashbackInfoFragment
import com.yandex.pay.presentation.billingcontacts.BillingContactListFragment
import com.yandex.pay.presentation.billingcontacts.edit.EditContactFragment
import com.yandex.pay.presentation.confirm3ds.Confirm3DSFragment
import com.yandex.pay.presentation.addcard.AddCardFragment
import com.yandex.pay.presentation.cardlist.CardsListFragment
import com.yandex.pay.presentation.payment.PaymentFragment
import com.yandex.pay.presentation.result.PaymentResultFragment
import standin.SignInContract

/**
 * Shows the screens of the sheet in [fragmentContainerId], opens links and sign-in, and closes the sheet.
 */
internal class YPayNavigator(
    @IdRes private val fragmentContainerId: Int,
    private val transitionName: String,
    private val fragmentManager: FragmentManager,
    private val hostActivityResolver: () -> Activity,
) {
    /**
     * Registered straight on the activity's result registry under a fixed key rather than through
     * registerForActivityResult, so it can be created after the activity has started. It is made
     * on the first Auth navigation and then reused, and with NONE it is unsynchronised, so it must
     * first be read from one thread.
     */
    private val signIn by lazy(LazyThreadSafetyMode.NONE) {
        (hostActivityResolver() as ComponentActivity).activityResultRegistry
            .register(SIGN_IN_KEY, SignInContract(), ::onSignIn)
    }

    init {
        // each screen's root is the shared element that the transitions between screens animate
        fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // The false flag below leaves nested child fragments out, so only each screen's root
            // gets the name, not inner views.
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                v.transitionName = transitionName
            }
        }, false)
    }

    fun navigateTo(screen: YPayScreen) {
        // Payment with a non-empty back stack unwinds it. For example, with Payment as the first
        // screen and CardList then AddCard shown over it (entries 0 and 1), popping entry 0
        // inclusive removes both, and Payment returns.
        when (screen) {
            is YPayScreen.CashbackInfo -> show(CashbackInfoFragment.newInstance(screen.limits))
            YPayScreen.PaymentFlow.Confirm3DS -> show(Confirm3DSFragment())
            YPayScreen.PaymentFlow.PaymentResult -> show(PaymentResultFragment())
            // the payment screen under others is shown again, not made anew
            YPayScreen.Payment -> if (fragmentManager.backStackEntryCount == 0) show(PaymentFragment.newInstance()) else
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            is YPayScreen.CardList -> show(CardsListFragment.newInstance(screen.cardsSize))
            YPayScreen.AddCardFlow -> show(AddCardFragment.newInstance())
            is YPayScreen.ExternalLink ->
                hostActivityResolver().startActivitySafe(Intent(Intent.ACTION_VIEW, Uri.parse(screen.url)))
            is YPayScreen.Login.Auth -> signIn.launch(screen.option == AuthStartOption.SELECT_USER)
            is YPayScreen.BillingContactList -> show(BillingContactListFragment())
            is YPayScreen.EditContact -> show(EditContactFragment.newInstance(screen.contact))
            // The pop is asynchronous, and on an empty back stack nothing is popped, so the first
            // screen stays.
            YPayScreen.Back -> fragmentManager.popBackStack()
        }
    }

    /**
     * The result is set before finish(), because a result set after the activity finishes is not
     * delivered.
     */
    fun finish(result: YPayResult) = hostActivityResolver().run {
        setResult(Activity.RESULT_OK, Intent().putExtra(YPayContract.RESULT_EXTRA_KEY, result))
        finish()
    }

    /**
     * A new token replaces the old one; with none at all (sign-in dropped) the sheet closes.
     */
    private fun onSignIn(token: String?) {
        // The host activity must implement IActivityComponentHost with this component type, or the
        // cast throws.
        @Suppress("UNCHECKED_CAST")
        val component = (hostActivityResolver() as IActivityComponentHost<YPayActivityComponent>).component
        when {
            // A null token while a token is still held matches neither branch and changes nothing.
            token != null -> component.authFacade.updateToken(token)
            component.authFacade.tokenState.value == AuthFacade.TokenState.Empty -> component.finishPaymentHandler.finish()
        }
    }

    /**
     * The first fragment goes into an empty container without a back stack entry, so no pop
     * removes it; each later one records the swap. For example, Payment then CardList leaves one
     * entry, and popping it brings Payment back.
     */
    private fun show(fragment: Fragment) {
        val current = fragmentManager.findFragmentById(fragmentContainerId)
        fragmentManager.beginTransaction().apply {
            setUpFragmentAnimation(fragment, current?.view, current != null, transitionName, hostActivityResolver)
            replace(fragmentContainerId, fragment)
            if (current != null) addToBackStack(null)
        }.commit()
    }

    private companion object {
        const val SIGN_IN_KEY = "ypay_sign_in"
    }
}
