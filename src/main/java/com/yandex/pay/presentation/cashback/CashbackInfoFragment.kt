/*
 * Shows a cashback limits text built from the arguments that newInstance packs, or a fallback text
 * when no limits were given. The back button pops the parent fragment manager's back stack.
 */
package com.yandex.pay.presentation.cashback

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.yandex.pay.R
import com.yandex.pay.base.architecture.boilerplates.viewBinding
import com.yandex.pay.databinding.YpayFragmentCashbackInfoBinding
import com.yandex.pay.models.domain.CashbackLimits

/**
 * The user's cashback limits as the payment screen hands them over (or a note that there are none), and a way back.
 */
internal class CashbackInfoFragment : Fragment(R.layout.ypay_fragment_cashback_info) {

    private val binding by viewBinding(bindingInitializer = YpayFragmentCashbackInfoBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // percent, limit, earned
        val limits = arguments?.getIntArray(LIMITS_KEY)
        binding.ypayCashbackInfoText.text = if (limits == null) {
            getString(com.yandex.pay.base.R.string.ypay_cashback_info_none)
        } else {
            // The indexes must follow the order in which newInstance packs the values, and the
            // three numbers fill the format arguments in that order.
            getString(com.yandex.pay.base.R.string.ypay_cashback_info_limits, limits[0], limits[1], limits[2])
        }
        binding.ypayBackButton.setOnClickListener { parentFragmentManager.popBackStack() }
    }

    companion object {
        private const val LIMITS_KEY = "limits"

        fun newInstance(limits: CashbackLimits?): Fragment = CashbackInfoFragment().apply {
            // A null CashbackLimits stores a null array under the key, which onViewCreated reads
            // back as null.
            arguments = bundleOf(LIMITS_KEY to limits?.run { intArrayOf(percent, limit, earned) })
        }
    }
}
