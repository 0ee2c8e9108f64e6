/*
 * Shows the billing contacts that the view model publishes as a list, with an add row at the end.
 * Taps on rows, edit icons, the add row and the back button are all passed to the view model.
 */
package com.yandex.pay.presentation.billingcontacts

import android.os.Bundle
import android.view.View
import com.yandex.pay.R
import com.yandex.pay.base.architecture.boilerplates.injectedViewModel
import com.yandex.pay.base.architecture.boilerplates.viewBinding
import com.yandex.pay.base.architecture.mvi.BaseFragment
import com.yandex.pay.databinding.YpayFragmentBillingContactListBinding
import com.yandex.pay.models.domain.contact.BillingContact
import com.yandex.pay.presentation.billingcontacts.adapter.BillingContactAdapterContract
import com.yandex.pay.presentation.billingcontacts.adapter.billingContactAdapter

internal class BillingContactListFragment :
    BaseFragment<List<BillingContact>, Unit>(R.layout.ypay_fragment_billing_contact_list) {

    private val binding by viewBinding(YpayFragmentBillingContactListBinding::bind)

    override val viewModel: BillingContactListViewModel by injectedViewModel()

    /**
     * Created once per fragment instance and attached to the recycler again each time the view is
     * created.
     */
    private val adapter = billingContactAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ypayRecycler.adapter = adapter
        binding.ypayBackButton.setOnClickListener { viewModel.onBackClick() }
    }

    /** Every contact, then the add row. */
    override fun render(state: List<BillingContact>) {
        adapter.items = state.map {
            // Every contact is offered as editable, and the view model's method references become
            // the row's click and edit handlers.
            BillingContactAdapterContract.ContactItem(it, isMutable = true, viewModel::onContactClick, viewModel::onEditClick)
        } + BillingContactAdapterContract.AddItem(viewModel::onAddClick)
        // The item list is replaced as a whole on each state, so the whole adapter is redrawn
        // instead of single rows.
        adapter.notifyDataSetChanged()
    }
}
