package com.yandex.pay.metrica

import android.util.Log
import com.yandex.pay.di.sdk.SdkScope
import javax.inject.Inject

internal enum class Event { PaymentStart, PaymentErrorTechnical, PaymentTransactionFailureScreenShown, BillingContactFormClosed }

/** Analytics of the payment sheet; events and errors go to the log. */
@SdkScope
internal class Metrica @Inject constructor() {
    fun send(event: Event) {
        Log.i(TAG, event.name)
    }

    fun send(error: Throwable) {
        Log.w(TAG, "error", error)
    }

    private companion object {
        const val TAG = "YPayMetrica"
    }
}
