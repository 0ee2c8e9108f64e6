package com.yandex.pay.presentation.result

import com.yandex.pay.R
import com.yandex.pay.base.architecture.boilerplates.injectedViewModel
import com.yandex.pay.base.architecture.mvi.BaseFragment

/** Tells the payer that the payment went through. */
internal class PaymentResultFragment : BaseFragment<Unit, Unit>(R.layout.ypay_fragment_payment_result) {
    override val viewModel: PaymentResultViewModel by injectedViewModel()
}
