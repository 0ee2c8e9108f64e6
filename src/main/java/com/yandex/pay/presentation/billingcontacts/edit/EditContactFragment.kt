/*
 * Creates or edits a billing contact as an MVI fragment. Clicks, field edits and bottom-sheet
 * closing are forwarded to EditContactViewModel. render and sideEffect override BaseFragment hooks
 * and turn UI states and one-off events into views. render redraws the title, button label and
 * remove icon for edit or create mode, then the main button's saving state, then every field with
 * its validation message. Removal takes two steps: a RemoveDialog side effect shows a confirmation
 * dialog, and only a true result under the shared key calls onRemoveAccept.
 */
package com.yandex.pay.presentation.billingcontacts.edit

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.yandex.pay.base.R
import com.yandex.pay.base.architecture.boilerplates.injectedViewModel
import com.yandex.pay.base.architecture.boilerplates.viewBinding
import com.yandex.pay.base.architecture.mvi.BaseFragment
import com.yandex.pay.core.utils.setVisible
import com.yandex.pay.core.utils.showErrorSnackbar
import com.yandex.pay.databinding.YpayFragmentEditBillingContactBinding
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.domain.contact.FailedReason
import com.yandex.pay.models.domain.contact.FieldValidationStatus
import com.yandex.pay.models.presentation.editcontact.ContactArgument
import com.yandex.pay.models.presentation.editcontact.EditContactSideEffect
import com.yandex.pay.models.presentation.editcontact.EditContactUiState
import com.yandex.pay.presentation.YPayActivity
import com.yandex.pay.presentation.billingcontacts.removedialog.RemoveDialogFragment
import com.yandex.pay.presentation.views.buttons.MainButton
import com.yandex.pay.presentation.views.contact.ContactEditText

internal class EditContactFragment :

    BaseFragment<EditContactUiState, EditContactSideEffect>(com.yandex.pay.R.layout.ypay_fragment_edit_billing_contact),
    YPayActivity.BottomSheetCloseInterceptor {

    companion object {

        /**
         * With a null contact no arguments bundle is set at all. Otherwise the contact is wrapped
         * as a ContactArgument under contact_arg.
         */
        fun newInstance(contact: Contact?): Fragment = EditContactFragment().apply {
            contact?.let {
                arguments = bundleOf("contact_arg" to ContactArgument.fromContact(contact))
            }
        }
    }

    private val binding: YpayFragmentEditBillingContactBinding by viewBinding(YpayFragmentEditBillingContactBinding::bind)

    override val viewModel: EditContactViewModel by injectedViewModel()

    /**
     * getString needs an attached context, so titles and button texts are resolved lazily on first
     * use rather than at construction.
     */
    private val editTitle by lazy {
        getString(R.string.ypay_edit_billing_contact_edit_title)
    }

    private val editButtonText by lazy {
        getString(R.string.ypay_edit_billing_contact_edit_button_text)
    }

    private val createTitle by lazy {
        getString(R.string.ypay_edit_billing_contact_create_title)
    }

    private val createButtonText by lazy {
        getString(R.string.ypay_edit_billing_contact_create_button_text)
    }

    /**
     * Hands the bottom-sheet close request to the view model and returns its result unchanged.
     */
    override fun onCloseBottomSheet() = viewModel.onCloseBottomSheet()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and field handlers only forward to the view model. Field text and errors are
        // then redrawn by render from state.
        binding.ypayMainButton.setOnClickListener { viewModel.onSaveClick() }
        binding.ypayBackButton.setOnClickListener { viewModel.onBackClick() }
        binding.ypayRemoveIcon.setOnClickListener { viewModel.onRemoveClick() }
        binding.name.setFieldHandler(NameFieldHandler(viewModel))
        binding.surname.setFieldHandler(SurnameFieldHandler(viewModel))
        binding.phone.setFieldHandler(PhoneFieldHandler(viewModel))
        binding.email.setFieldHandler(EmailFieldHandler(viewModel))

        // It is registered with this fragment as lifecycle owner, so results arrive only while it
        // is started. A missing flag defaults to false, so only an explicit true triggers removal.
        childFragmentManager.setFragmentResultListener("remove_accepting_key", this) { _, result ->
            if (result.getBoolean("remove_accepting_key", false)) {
                viewModel.onRemoveAccept()
            }
        }
    }

    override fun render(state: EditContactUiState) {
        super.render(state)
        renderEditMode(state)
        renderSavingState(state)
        renderFields(state)
    }

    override fun sideEffect(sideEffect: EditContactSideEffect) {
        when (sideEffect) {
            is EditContactSideEffect.Error -> {
                // errorMessage is a string resource id resolved here. Duration and icon pass
                // straight through.
                showErrorSnackbar(
                    binding.root,
                    getString(sideEffect.errorMessage),
                    sideEffect.duration,
                    sideEffect.icon,
                )
            }
            EditContactSideEffect.RemoveDialog -> {
                // The dialog is shown on the child fragment manager, the same one the removal
                // result listener uses. The tag passed is the dialog title string.
                RemoveDialogFragment().show(
                    childFragmentManager,
                    getString(R.string.ypay_edit_billing_contact_dialog_remove_title)
                )
            }
        }
    }

    private fun renderEditMode(state: EditContactUiState) {
        // setTextIfNew skips assigning an unchanged title on every render.
        binding.ypayTitle.setTextIfNew(if (state.isEditMode) editTitle else createTitle)
        binding.ypayMainButton.title = (
            if (state.isEditMode) editButtonText else createButtonText
        )
        // The remove icon is visible only in edit mode.
        binding.ypayRemoveIcon.setVisible(state.isEditMode)
    }

    private fun renderFields(state: EditContactUiState) {
        // Name and surname carry no error state here. Only phone and email map validation results
        // to messages.
        binding.name.update(ContactEditText.EditTextState(text = state.name))
        binding.surname.update(ContactEditText.EditTextState(text = state.surname))
        binding.phone.update(
            ContactEditText.EditTextState(
                text = state.phone,
                error = when (val validation = state.phoneValidation) {

                    is FieldValidationStatus.Error -> {
                        // EMPTY and INVALID get different texts. An empty phone shows the
                        // empty-phone message and an invalid one shows the validation message,
                        // while Success maps to Valid.
                        ContactEditText.ErrorState.Error(
                            when (validation.failedValidation.reason) {
                                FailedReason.EMPTY -> getString(R.string.ypay_edit_billing_contact_empty_phone_error)
                                FailedReason.INVALID -> getString(R.string.ypay_edit_billing_contact_validation_phone_error)
                            }
                        )
                    }
                    is FieldValidationStatus.Success -> {
                        ContactEditText.ErrorState.Valid
                    }
                }
            )
        )
        binding.email.update(
            ContactEditText.EditTextState(
                text = state.email,
                error = when (val validation = state.emailValidation) {
                    is FieldValidationStatus.Error -> {
                        // This uses the same mapping as phone, with the email message resources.
                        ContactEditText.ErrorState.Error(
                            when (validation.failedValidation.reason) {
                                FailedReason.EMPTY -> getString(R.string.ypay_edit_billing_contact_empty_email_error)
                                FailedReason.INVALID -> getString(R.string.ypay_edit_billing_contact_validation_email_error)
                            }
                        )
                    }
                    is FieldValidationStatus.Success -> {
                        ContactEditText.ErrorState.Valid
                    }
                }
            )
        )
    }

    /**
     * Success and Available both enable the button, so it is clickable again after a save. Only
     * InProgress shows loading, and only Unavailable disables it.
     */
    private fun renderSavingState(state: EditContactUiState) {
        when (state.savingState) {
            EditContactUiState.SavingState.Available -> {
                binding.ypayMainButton.update(MainButton.State.ENABLED)
            }
            EditContactUiState.SavingState.InProgress -> {
                binding.ypayMainButton.update(MainButton.State.LOADING)
            }
            EditContactUiState.SavingState.Success -> {
                binding.ypayMainButton.update(MainButton.State.ENABLED)
            }
            EditContactUiState.SavingState.Unavailable -> {
                binding.ypayMainButton.update(MainButton.State.DISABLED)
            }
        }
    }

    /**
     * Compares the current CharSequence with the new String and assigns only when they differ,
     * avoiding redundant text updates.
     */
    private fun TextView.setTextIfNew(value: String) {
        if (text != value) {
            text = value
        }
    }
}
