/*
 * Holds the account's billing contacts as its state and turns the screen's taps into navigation or
 * a backend selection. The state is filled from a contacts flow that is collected for as long as
 * the view model lives. Editing an existing contact and adding a new one open the same edit
 * screen; adding passes no contact.
 */
package com.yandex.pay.presentation.billingcontacts

import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.mvi.components.intent
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.core.domain.execute
import com.yandex.pay.domain.contact.billing.GetBillingContactsFlowUseCase
import com.yandex.pay.domain.contact.billing.SelectBillingContactUseCase
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.navigation.YPayScreen
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

/** The account's billing contacts: choosing one selects it for the payment. */
internal class BillingContactListViewModel @AssistedInject constructor(
    storeConfig: YPayStoreConfig,
    router: Router,
    getBillingContactsFlowUseCase: GetBillingContactsFlowUseCase,
    private val selectBillingContactUseCase: SelectBillingContactUseCase,
) : BaseViewModel<List<BillingContact>, Unit>(
    initialState = emptyList(),
    storeConfig = storeConfig,
    router = router,
) {
    init {
        // Each emission of the flow replaces the whole state; the empty initial list is shown
        // until the first emission arrives.
        intent { getBillingContactsFlowUseCase.execute().collect { contacts -> reducer { contacts } } }
    }

    /** Back to the payment once the backend has selected it. */
    fun onContactClick(contact: BillingContact) {
        intent {
            // The contact must carry an id, or this throws. getOrThrow turns a failed selection
            // into an exception, so the navigation below only runs after a successful one.
            selectBillingContactUseCase.execute(contact.contact.id!!).getOrThrow()
            router.navigateTo(YPayScreen.Back)
        }
    }

    fun onEditClick(contact: BillingContact) = router.navigateTo(YPayScreen.EditContact(contact.contact))

    fun onAddClick() = router.navigateTo(YPayScreen.EditContact(null))

    fun onBackClick() = router.navigateTo(YPayScreen.Back)

    @AssistedFactory
    interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<BillingContactListViewModel>
}
