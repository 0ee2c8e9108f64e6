/*
 * Activity-result contract for the payment sheet: createIntent puts the session's config and the
 * payment data into extras for YPayActivity, and parseResult reads a YPayResult back from the
 * result intent.
 */
package com.yandex.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import com.yandex.pay.presentation.YPayActivity
import kotlinx.parcelize.Parcelize

public class YPayContractParams(
    public val paymentSession: PaymentSession,
    public val paymentData: PaymentData,
)

public sealed class YPayResult : Parcelable {
    @Parcelize
    public object Success : YPayResult()

    @Parcelize
    public data class Failure(val message: String, val metadata: Metadata?) : YPayResult()

    @Parcelize
    public object Cancelled : YPayResult()
}

/**
 * Opens the payment sheet; no result (the sheet closed without one) reads as Cancelled.
 */
public class YPayContract : ActivityResultContract<YPayContractParams, YPayResult>() {
    override fun createIntent(context: Context, input: YPayContractParams): Intent =
        Intent(context, YPayActivity::class.java)
            .putExtra(YPayActivity.CONFIG_EXTRA_KEY, input.paymentSession.config)
            .putExtra(YPayActivity.PAYMENT_DATA_EXTRA_KEY, input.paymentData)

    /**
     * Each of these gives Cancelled: a result code other than RESULT_OK, a null intent, or an
     * intent without the ypay_result extra.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): YPayResult =
        intent?.takeIf { resultCode == Activity.RESULT_OK }?.getParcelableExtra(RESULT_EXTRA_KEY)
            ?: YPayResult.Cancelled

    internal companion object {
        /**
         * The extra under which the result intent carries the YPayResult; it is internal, so only
         * SDK code writes it.
         */
        const val RESULT_EXTRA_KEY = "ypay_result"
    }
}
