/*
 * Binds one billing contact to a list row. ContactState carries the contact, whether it is
 * selected and whether it may be edited. update turns that into texts, a colour and icon
 * visibility, using the ContactTexts helpers.
 */
package com.yandex.pay.presentation.views.contact

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.setTextOrHide
import com.yandex.pay.core.utils.setVisible
import com.yandex.pay.databinding.YpayViewContactListItemBinding
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.models.domain.contact.ValidationStatus

/** A row of the contact list: name, e-mail or the error line, the mark of the selected one and the edit icon. */
internal class ContactListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val binding = YpayViewContactListItemBinding.inflate(LayoutInflater.from(context), this, true)

    enum class AccessoryType { Selected, Unselected }

    enum class ContactEditState { Mutable, Locked }

    data class ContactState(
        val contact: BillingContact,
        val accessoryType: AccessoryType,
        val contactEditState: ContactEditState,
    )

    fun update(state: ContactState) {
        val error = state.contact.validationStatus as? ValidationStatus.Error
        binding.ypayTitle.setTextOrHide(getFullName(state.contact, context))
        /**
         * A validation error takes the subtitle in place of the e-mail; with no error and no
         * e-mail the text passed is null.
         */
        binding.ypaySubtitle.setTextOrHide(error?.let { getErrorTitle(it, context) } ?: getEmailInUIFormat(state.contact, context))
        /**
         * The colour is set on every update, so a row that showed an error turns tertiary again
         * once its contact is valid.
         */
        binding.ypaySubtitle.setTextColor(context.getColor(if (error != null) R.color.ypay_text_negative else R.color.ypay_text_tertiary))
        /**
         * INVISIBLE rather than hidden keeps the mark's space, so the row's text does not shift
         * when the selection moves.
         */
        binding.ypaySelectedImage.visibility = if (state.accessoryType == AccessoryType.Selected) VISIBLE else INVISIBLE
        binding.ypayEditIcon.setVisible(state.contactEditState == ContactEditState.Mutable)
    }

    /**
     * The listener sits on the edit icon only, which update shows just for Mutable contacts.
     */
    fun setOnEditClick(listener: OnClickListener) = binding.ypayEditIcon.setOnClickListener(listener)
}
