/*
 * Holds the state of the billing contact form. It starts from the contact stored under contact_arg
 * in the arguments, or from an empty form when there are no arguments or no contact. Field edits,
 * saving and removal all run as intents that rewrite this state. Save and remove both end in done,
 * which goes back on success, or restores the form and emits an error side effect on failure.
 * Fields are validated on save, and after a refused save they are validated again on every edit.
 */
package com.yandex.pay.presentation.billingcontacts.edit

import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import com.yandex.pay.base.R
import com.yandex.pay.base.architecture.boilerplates.viewmodel.IViewModelFactory
import com.yandex.pay.base.architecture.mvi.BaseViewModel
import com.yandex.pay.base.architecture.mvi.components.IntentContext
import com.yandex.pay.base.architecture.mvi.components.YPayStoreConfig
import com.yandex.pay.base.architecture.mvi.components.intent
import com.yandex.pay.base.architecture.mvi.components.reducer
import com.yandex.pay.base.architecture.mvi.components.sideEffect
import com.yandex.pay.base.architecture.navigation.Router
import com.yandex.pay.domain.contact.billing.RemoveBillingContactUseCase
import com.yandex.pay.domain.contact.billing.SaveBillingContactUseCase
import com.yandex.pay.metrica.Event
import com.yandex.pay.metrica.Metrica
import com.yandex.pay.models.presentation.editcontact.ContactArgument
import com.yandex.pay.models.presentation.editcontact.EditContactSideEffect
import com.yandex.pay.models.presentation.editcontact.EditContactUiState
import com.yandex.pay.models.presentation.editcontact.EditContactUiState.SavingState
import com.yandex.pay.navigation.YPayScreen
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

/** The form of one billing contact (its fragment's arguments hold it) or of a new one. */
internal class EditContactViewModel @AssistedInject constructor(
    @Assisted args: Bundle?,
    storeConfig: YPayStoreConfig,
    router: Router,
    private val metrica: Metrica,
    private val saveBillingContactUseCase: SaveBillingContactUseCase,
    private val removeBillingContactUseCase: RemoveBillingContactUseCase,
) : BaseViewModel<EditContactUiState, EditContactSideEffect>(
    initialState = EditContactUiState.of(args?.getParcelable<ContactArgument>("contact_arg")?.toContact()),
    storeConfig = storeConfig,
    router = router,
) {
    fun onNameChanged(text: String) = change { copy(name = text) }

    fun onSurnameChanged(text: String) = change { copy(surname = text) }

    fun onPhoneChanged(text: String) = change { copy(phone = text) }

    fun onEmailChanged(text: String) = change { copy(email = text) }

    /** Once saving was refused, each change checks the fields again. */
    private fun change(edit: EditContactUiState.() -> EditContactUiState) {
        // Example: a save refused for a failing field leaves savingState Unavailable, so typing
        // into any field then runs validated() on the edited state. Before any refusal, edits are
        // stored without checking.
        intent { reducer { state.edit().let { if (it.savingState == SavingState.Unavailable) it.validated() else it } } }
    }

    /** Refused while a field fails; back to the list once saved. */
    fun onSaveClick() {
        intent {
            val checked = state.validated()
            // A refused save stores the checked state and ends the intent without calling the
            // backend.
            if (checked.savingState == SavingState.Unavailable) return@intent reducer { checked }
            // InProgress is set before the suspending save call, so the state shows the pending
            // request until done replaces it.
            reducer { checked.copy(savingState = SavingState.InProgress) }
            done(saveBillingContactUseCase.execute(checked.toContact()))
        }
    }

    fun onBackClick() = router.navigateTo(YPayScreen.Back)

    fun onRemoveClick() {
        // Removal takes two steps: this only asks the view for a confirmation dialog, and
        // onRemoveAccept makes the backend call.
        intent { sideEffect(EditContactSideEffect.RemoveDialog) }
    }

    fun onRemoveAccept() {
        // Only a contact that already has an id can be removed; on a new form, checkNotNull throws
        // IllegalStateException.
        intent { done(removeBillingContactUseCase.execute(checkNotNull(state.id))) }
    }

    fun onCloseBottomSheet() = metrica.send(Event.BillingContactFormClosed)

    /**
     * Shared ending for save and remove. On failure, the error goes to metrica, savingState
     * returns to Available so the user can try again, and a short error snackbar with an icon is
     * requested.
     */
    private suspend fun IntentContext<EditContactUiState, EditContactSideEffect>.done(result: Result<Unit>) {
        result
            .onSuccess {
                reducer { state.copy(savingState = SavingState.Success) }
                router.navigateTo(YPayScreen.Back)
            }
            .onFailure {
                metrica.send(error = it)
                reducer { state.copy(savingState = SavingState.Available) }
                sideEffect(EditContactSideEffect.Error(R.string.ypay_edit_billing_contact_error, Snackbar.LENGTH_SHORT, R.drawable.ypay_ic_error))
            }
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.IArgsViewModelFactory<EditContactViewModel>
}
