/*
 * Loads the URL held in the view model's state into a JavaScript-enabled web view and watches the
 * page's navigations. A navigation whose path equals the challenge return path is not loaded; it
 * calls the view model's return handler instead.
 */
package com.yandex.pay.presentation.confirm3ds

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yandex.pay.R
import com.yandex.pay.base.architecture.boilerplates.injectedViewModel
import com.yandex.pay.base.architecture.boilerplates.viewBinding
import com.yandex.pay.base.architecture.mvi.BaseFragment
import com.yandex.pay.databinding.YpayFragmentConfirm3dsBinding
import com.yandex.pay.domain.transaction.PaymentInteractor

/**
 * Shows the challenge page in a web view; the page's move to the challenge return path ends the challenge.
 */
internal class Confirm3DSFragment : BaseFragment<String, Unit>(R.layout.ypay_fragment_confirm_3ds) {

    override val viewModel: Confirm3DSViewModel by injectedViewModel()

    private val binding by viewBinding(YpayFragmentConfirm3dsBinding::bind)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ypayChallenge.settings.javaScriptEnabled = true
        binding.ypayChallenge.webViewClient = object : WebViewClient() {
            @Deprecated("still called by the framework for every navigation")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                (Uri.parse(url).path == PaymentInteractor.CHALLENGE_RETURN_PATH).also { if (it) viewModel.onChallengeReturn() }
        }
    }

    override fun render(state: String) {
        // Loads only while the web view has no URL yet, so repeated renders of the same state do
        // not restart the page.
        if (binding.ypayChallenge.url == null) binding.ypayChallenge.loadUrl(state)
    }
}
