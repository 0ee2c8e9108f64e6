/*
 * Binds the add-contact row of the billing contact list so that its whole root view forwards
 * clicks to the bound item's callback.
 */
package com.yandex.pay.presentation.billingcontacts.adapter

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.yandex.pay.databinding.YpayItemContactListScreenAddBinding

internal object AddItemDelegateBinder : (
    AdapterDelegateViewBindingViewHolder<BillingContactAdapterContract.AddItem, YpayItemContactListScreenAddBinding>
) -> Unit {

    override fun invoke(
        holder: AdapterDelegateViewBindingViewHolder<
            BillingContactAdapterContract.AddItem,
            YpayItemContactListScreenAddBinding,
            >,
    ) {
        // holder.item is read when the click fires, so the callback of whichever item is bound at
        // that moment runs.
        holder.binding.root.setOnClickListener { holder.item.onClick() }
    }
}
