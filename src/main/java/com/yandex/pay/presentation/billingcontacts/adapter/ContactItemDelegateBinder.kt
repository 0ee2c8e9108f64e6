/*
 * Renders one billing contact row from the holder fixed at construction. Each call ignores the
 * payloads, rebuilds the row's full state from the holder's current item, and reattaches the row
 * and edit-click handlers.
 */
package com.yandex.pay.presentation.billingcontacts.adapter

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.yandex.pay.databinding.YpayItemContactListScreenContactBinding
import com.yandex.pay.presentation.views.contact.ContactListItemView

internal class ContactItemDelegateBinder(
    private val holder: AdapterDelegateViewBindingViewHolder<
        BillingContactAdapterContract.ContactItem,
        YpayItemContactListScreenContactBinding
        >,
) : (List<Any>) -> Unit {

    override fun invoke(payloads: List<Any>) {
        holder.binding.root.update(
            ContactListItemView.ContactState(
                contact = holder.item.billingContact,
                accessoryType = if (holder.item.billingContact.isSelected) {
                    ContactListItemView.AccessoryType.Selected
                } else {
                    ContactListItemView.AccessoryType.Unselected
                },
                contactEditState = if (holder.item.isMutable) {
                    ContactListItemView.ContactEditState.Mutable
                } else {
                    ContactListItemView.ContactEditState.Locked
                }
            )
        )

        holder.binding.root.setOnClickListener { holder.item.onClick(holder.item.billingContact) }
        // The edit action receives the holder rather than the item, so it can read the current
        // item when clicked.
        holder.binding.root.setOnEditClick(EditClickAction(holder))
    }
}
