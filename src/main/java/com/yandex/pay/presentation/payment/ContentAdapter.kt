package com.yandex.pay.presentation.payment

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.yandex.pay.presentation.payment.adapter.AdapterContract
import com.yandex.pay.presentation.payment.adapter.billingContactHolderAdapterDelegate
import com.yandex.pay.presentation.payment.adapter.billingContactItemAdapterDelegate
import com.yandex.pay.presentation.payment.adapter.listItemAdapterDelegate
import com.yandex.pay.presentation.payment.adapter.summaryItemAdapterDelegate

/** A new adapter on every read, for the payment screen's rows. */
internal val contentAdapterFactory: ListDelegationAdapter<List<AdapterContract>>
    get() = ListDelegationAdapter(
        summaryItemAdapterDelegate(),
        listItemAdapterDelegate(),
        billingContactItemAdapterDelegate(),
        billingContactHolderAdapterDelegate(),
    )
