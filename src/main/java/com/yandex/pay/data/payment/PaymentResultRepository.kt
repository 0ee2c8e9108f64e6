package com.yandex.pay.data.payment

import com.yandex.pay.YPayResult
import com.yandex.pay.di.activity.ActivityScope
import javax.inject.Inject

/** The result the sheet hands back to the merchant when it closes. */
@ActivityScope
internal class PaymentResultRepository @Inject constructor() {
    var result: YPayResult? = null
        private set

    fun save(result: YPayResult) {
        this.result = result
    }
}
