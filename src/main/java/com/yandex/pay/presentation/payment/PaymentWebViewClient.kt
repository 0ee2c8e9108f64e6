package com.yandex.pay.presentation.payment

import android.webkit.WebViewClient

/**
 * The hidden fingerprinting page's client: its loads and redirects stay inside its web view.
 */
internal fun paymentWebViewClient(): WebViewClient = WebViewClient()
