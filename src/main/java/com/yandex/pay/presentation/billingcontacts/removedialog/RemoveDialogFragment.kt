/*
 * Shows a confirmation dialog for removing a contact and reports acceptance to the parent fragment
 * manager as a fragment result. onCreateView inflates the layout, wires accept to onAccept and
 * cancel to dismiss, and clears the window background. onResume then sizes the dialog window
 * before calling super. Cancel closes the dialog without posting any result.
 */
package com.yandex.pay.presentation.billingcontacts.removedialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.getDimension
import com.yandex.pay.core.utils.isLandscape
import com.yandex.pay.databinding.YpayDialogRemoveContactBinding
import com.yandex.pay.presentation.views.buttons.MainButton

class RemoveDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = YpayDialogRemoveContactBinding.inflate(inflater, container, false)
        // The accept button is put into the enabled state so it reacts to clicks from the start.
        binding.ypayAcceptButton.update(MainButton.State.ENABLED)
        binding.ypayAcceptButton.setOnClickListener { onAccept() }
        binding.ypayCancelButton.setOnClickListener { dismiss() }

        // A transparent window background lets the inflated layout show instead of the default
        // dialog window background.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return binding.root
    }


    override fun onResume() {
        // On API 30 and above, the width is the window bounds minus the left and right system bar
        // insets, counted even when the bars are hidden. For example, bounds 2400 wide with insets
        // of 0 and 120 give 2280.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val insetsIgnoringVisibility = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val dialogWidth = windowMetrics.bounds.width() -
                    insetsIgnoringVisibility.left - insetsIgnoringVisibility.right
            // In landscape the width is capped by the max landscape dimension, so 2280 with a
            // 1000px cap yields 1000. In portrait the full width is kept.
            val maxWidth = if (resources.isLandscape()) {
                minOf(
                    dialogWidth,
                    requireContext().getDimension(R.dimen.ypay_bottom_sheet_max_landscape_width)
                        .toInt()
                )
            } else dialogWidth
            val dialog = dialog!!
            dialog.window?.apply {
                // The window gets the computed width and a height that wraps the content, and it
                // is centered. This happens before super.onResume runs.
                setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
            }
            super.onResume()
        } else {
            // too early but still support
            val dialog = dialog!!
            // Below API 30 the full width of the deprecated default display size is used instead,
            // with the same landscape cap.
            dialog.window!!.apply {
                val size = Point()
                @Suppress("DEPRECATION")
                (windowManager.defaultDisplay).getSize(size)
                val dialogWidth = size.x
                val maxWidth = if (resources.isLandscape()) {
                    minOf(
                        dialogWidth,
                        requireContext().getDimension(R.dimen.ypay_bottom_sheet_max_landscape_width)
                            .toInt()
                    )
                } else dialogWidth
                setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
            }
            super.onResume()
        }
    }

    private fun onAccept() {
        // Listeners registered on the parent fragment manager for the result key receive a bundle
        // with the accepting key mapped to true.
        parentFragmentManager.setFragmentResult(
            REMOVE_DIALOG_RESULT_KEY,
            bundleOf(REMOVE_ACCEPTING_KEY to true)
        )
        dismiss()
    }

    companion object {
        const val REMOVE_ACCEPTING_KEY = "remove_accepting_key"
        const val REMOVE_DIALOG_RESULT_KEY = "remove_accepting_key"
    }
}
