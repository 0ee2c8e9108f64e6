package com.yandex.pay

import android.app.Activity
import com.yandex.pay.di.sdk.SdkComponentHolder

/**
 * Language of the payment sheet; SYSTEM follows the device.
 */
public enum class Locale { SYSTEM, RU, EN }

public object YaPay {
    @JvmStatic
    public var locale: Locale = Locale.SYSTEM

    /**
     * Opens (or reuses) the SDK session for this merchant config.
     */
    @JvmStatic
    public fun getPaymentSession(activity: Activity, config: YPayConfig): PaymentSession {
        SdkComponentHolder.getInstance(activity).paymentSessionFacade.sessionComponent(config)
        return PaymentSession(config)
    }
}

public class PaymentSession internal constructor(internal val config: YPayConfig)
