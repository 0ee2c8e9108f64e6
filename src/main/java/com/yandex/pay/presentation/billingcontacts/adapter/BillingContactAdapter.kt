/*
 * Defines the two kinds of row in the billing contact list and the delegation adapter that draws
 * them. Each row item carries its own click callbacks, so the adapter needs no view model. The
 * adapter picks a delegate by the item's class.
 */
package com.yandex.pay.presentation.billingcontacts.adapter

import android.view.View
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.pay.databinding.YpayItemContactListScreenAddBinding
import com.yandex.pay.databinding.YpayItemContactListScreenContactBinding
import com.yandex.pay.models.domain.contact.BillingContact

/** The rows of the contact list, one adapter delegate each. */
internal sealed interface BillingContactAdapterContract {
    data class AddItem(val onClick: () -> Unit) : BillingContactAdapterContract
    data class ContactItem(
        val billingContact: BillingContact,
        val isMutable: Boolean,
        val onClick: (BillingContact) -> Unit,
        val onEditClick: (BillingContact) -> Unit,
    ) : BillingContactAdapterContract
}

/** The edit icon of a row: edits the contact the row shows when it is tapped. */
internal class EditClickAction(
    private val holder: AdapterDelegateViewBindingViewHolder<
        BillingContactAdapterContract.ContactItem,
        YpayItemContactListScreenContactBinding,
        >,
) : View.OnClickListener {
    /**
     * Reads holder.item at click time, so a recycled holder edits the contact it shows now and not
     * the one it was first bound to.
     */
    override fun onClick(view: View) = holder.item.onEditClick(holder.item.billingContact)
}

/**
 * AddItem rows use the add layout and ContactItem rows use the contact layout. Both layouts are
 * inflated without being attached to the parent, because the RecyclerView does the attaching.
 */
internal fun billingContactAdapter() = ListDelegationAdapter<List<BillingContactAdapterContract>>(
    adapterDelegateViewBinding<BillingContactAdapterContract.AddItem, BillingContactAdapterContract, YpayItemContactListScreenAddBinding>(
        { inflater, parent -> YpayItemContactListScreenAddBinding.inflate(inflater, parent, false) },
        block = AddItemDelegateBinder,
    ),
    adapterDelegateViewBinding<BillingContactAdapterContract.ContactItem, BillingContactAdapterContract, YpayItemContactListScreenContactBinding>(
        { inflater, parent -> YpayItemContactListScreenContactBinding.inflate(inflater, parent, false) },
    ) { bind(ContactItemDelegateBinder(this)) },
)
